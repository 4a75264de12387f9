/*
 * Routes SDK user events to the managers that handle them and reports results back through
 * MiGameSdk: privacy consent, init, login, visitor linking and user-center clicks. Login starts in
 * onLoginUserStart, which checks privacy and calls UserProxy.acquireChannelUser. It completes in
 * onLoginUserFinished, which stores the user and runs real-name verification before reporting
 * success. Visitor linking pairs onAcquireUserStart, which stops the visitor tick and heartbeat,
 * with onAcquireUserFinished, which restarts them when the link fails or the game rejects it.
 */
package com.xiaomi.mgp.sdk.plugins.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.OnVisitorLinkCallback;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.listener.OnRequestPrivacyCallback;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.model.CenterModel;
import com.xiaomi.mgp.sdk.plugins.CnConfigsManager;
import com.xiaomi.mgp.sdk.plugins.SDKApplyUtils;
import com.xiaomi.mgp.sdk.plugins.VisitorManager;
import com.xiaomi.mgp.sdk.plugins.listener.OnApplyPrivacyCallback;
import com.xiaomi.mgp.sdk.plugins.login.IUserListener;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.mobile.bind.BindPNActivity;
import com.xiaomi.mgp.sdk.plugins.protection.OnRealnameCallback;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameManager;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameProxy;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.HeartbeatService;
import com.xiaomi.mgp.sdk.presenter.UserProxy;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 国内SDK用户程序（登陆)的中控路由
 */
public class CnUserRouter implements IUserListener {

    /**
     * Seeded by the constructor with phone sign-in and visitor; setupRouter appends other channel
     * ids once each.
     */
    private List<Integer> supportChannel = new CopyOnWriteArrayList<>();
    private static CnUserRouter mInstance;

    public CnUserRouter() {
        supportChannel.add(Constants.USER_SIGN_IN_PHONE);
        supportChannel.add(Constants.USER_VISITOR);
    }

    /**
     * The outer lock wraps the whole method, so every call is serialized and only the first call
     * creates the instance.
     */
    public static CnUserRouter getInstance() {
        synchronized (CnUserRouter.class) {
            if (null == mInstance) {
                synchronized (CnUserRouter.class) {
                    if (null == mInstance) {
                        mInstance = new CnUserRouter();
                    }
                }
            }

            return mInstance;
        }
    }

    public void setupRouter(int channel) {
        if (!supportChannel.contains(channel)) {
            supportChannel.add(channel);
        }
    }

    @Override
    public void onRequestPrivacy(final Context context, final OnRequestPrivacyCallback callback) {
        // A null context is rejected before any preference is read, even when privacy was already
        // accepted.
        if (null == context) {
            throw new IllegalArgumentException("onRequestPrivacy context can not be null");
        }
        boolean accepted = SharedPreferencesUtil.getInstance().getBoolean("privacy_accept_state", false);
        // When privacy is already accepted, the callback gets true at once and no dialog is shown.
        // A null callback is simply skipped.
        if (accepted) {
            if (null != callback) {
                callback.onFinished(accepted);
            }
            return;
        }

        // The accept path stores the state through updatePrivacyStatus before notifying. The
        // decline path stores nothing here, so a later call reads the preference again.
        SDKApplyUtils.applyPrivacy(context, new OnApplyPrivacyCallback() {
            @Override
            public void onApplyPrivacyAccepted() {
                CnConfigsManager.getInstance().updatePrivacyStatus(true);
                if (null != callback) {
                    callback.onFinished(true);
                }
            }

            @Override
            public void onApplyPrivacyDeclined() {
                Log.e("MiGameSDK", "user decline privacy request");
                if (null != callback) {
                    callback.onFinished(false);
                }
            }

            @Override
            public void onApplyBrowsePrivacyDetails() {
                // Browsing the details opens the H5 page without calling the callback.
                CnConfigsManager.getInstance().browsePrivacyH5(context);
            }
        });
    }

    @Override
    public void onInit() {
        Log.i("MiGameSDK", "CnUserRouter invoke onInit");
        // Loads the general configs first, then the real-name config.
        CnConfigsManager.getInstance().initConfigs();
        RealnameProxy.getInstance().initConfig();
    }

    @Override
    public void onLoginVisitor(Activity context, int channelId, String extra) {
        Log.i("MiGameSDK", " CnUserRouter onLoginVisitor");
        VisitorManager.getInstance().loginVisitor(context, channelId, extra);
    }

    @Override
    public void onLoginUserStart(Activity context, int channelId, UserProxy.OnUserLoginListener listener) {
        Log.i("MiGameSDK", " CnUserRouter onLoginUserStart");
        // Without privacy consent, login ends with 51002 and a null user, and no channel login is
        // started.
        if (!CnConfigsManager.getInstance().isPrivacyAccepted()) {
            Log.e("MiGameSDK", "不同意隐私的情况下,无法登录哦");
            MiGameSdk.getInstance().onLoginCompleted(51002, null);
            return;
        }
        UserProxy.getInstance().acquireChannelUser(context, channelId, listener);
    }

    @Override
    public void onLoginUserFinished(int code, int channelId, final MiGameUser user) {
        Log.i("MiGameSDK", " CnUserRouter onLoginUserFinished");
        // Any code other than 51001 is passed through unchanged with a null user.
        if (code != 51001) {
            MiGameSdk.getInstance().onLoginCompleted(code, null);
            return;
        }
        // User data is stored before verification, so it stays stored even when real-name
        // verification then fails and login reports 51002.
        UserDataManager.getInstance().updateUserData(user, "");
        RealnameProxy.getInstance().verifyUserRealname(MiGameSdk.getInstance().getContext(), 1, user, new OnRealnameCallback() {
            @Override
            public void onRealnameSuccess() {
                MiGameSdk.getInstance().onLoginCompleted(51001, user);
                // Writes back the privacy state it just read, so the stored value is refreshed,
                // not changed.
                boolean accepted = CnConfigsManager.getInstance().isPrivacyAccepted();
                CnConfigsManager.getInstance().updatePrivacyStatus(accepted);
            }

            @Override
            public void onRealnameFailed(boolean mustRealname) {
                MiGameSdk.getInstance().onLoginCompleted(51002, null);
            }
        });
    }

    @Override
    public void onAcquireUserStart(Activity context) {
        Log.i("MiGameSDK", " CnUserRouter onAcquireUserStart");

        //弹出游客关联对话框,停止游客心跳及游客唤醒规则
        VisitorManager.getInstance().stopTick();
        HeartbeatService.get().stop();

    }

    @Override
    public void onAcquireUserFinished(int errorCode, int channelId, final MiGameUser user) {
        Log.i("MiGameSDK", " CnUserRouter onAcquireUserFinished");
        // On any code other than 50001, the game gets that code with no user and no callback, and
        // visitor tick and heartbeat resume.
        if (errorCode != 50001) {
            MiGameSdk.getInstance().onLinkVisitorCompleted(errorCode, null, null);
            //游客关联失败,继续唤醒游客心跳及游客唤醒触发规则
            VisitorManager.getInstance().startTick();
            HeartbeatService.get().updateStatus();
            return;
        }
        // On 50001 the game decides: it answers through this callback with a result and its own
        // user id.
        MiGameSdk.getInstance().onLinkVisitorCompleted(50001, user, new OnVisitorLinkCallback() {

            @Override
            public void onVisitorLinkFinished(boolean result, String cpUserId) {
                Log.e("MiGameSDK", "onLinkVisitorCompleted callback result-->" + (result ? "成功" : "失败"));
                Log.e("MiGameSDK", "onLinkVisitorCompleted callback cpUserId-->" + cpUserId);
                if (!result) {
                    //继续唤醒游客心跳及游客唤醒触发规则
                    VisitorManager.getInstance().startTick();
                    HeartbeatService.get().updateStatus();
                    return;
                }
                // The confirmed link stores the user under the game's user id and closes the
                // visitor dialog; tick and heartbeat are not restarted on this path.
                UserDataManager.getInstance().updateUserData(user, cpUserId);
                VisitorManager.getInstance().dismissVisitorDialog();

                // Only linked users flagged by isVisitorAcquire are verified. A failed
                // verification logs the user out with 51013, and success needs no further action.
                if(null != user && user.isVisitorAcquire()){

                    RealnameProxy.getInstance().verifyUserRealname(MiGameSdk.getInstance().getContext(),
                            1, user, new OnRealnameCallback() {
                                @Override
                                public void onRealnameSuccess() {
                                }

                                @Override
                                public void onRealnameFailed(boolean mustRealname) {
                                    MiGamePlatform.getInstance().logout(51013,"user realname failed");
                                }
                            });
                }

            }
        });

    }

    @Override
    public void onCenterModuleClicked(Activity context, CenterModel model) {
        Log.i("MiGameSDK", "CnUserRouter onCenterModuleClicked");
        // For the bind module, a current module of LINK opens the phone binding screen. Otherwise
        // it starts a user link with ACQUIRE_USER_REQUEST. Real-name opens its management page,
        // and other module ids are ignored.
        switch (model.getModelId()) {
            case Constants.CenterModuleCode.CENTER_MODULE_BIND:
                if (model.getCurrentModuleId() == Constants.CenterModuleCode.CENTER_MODULE_LINK) {
                    Analytics.track(BeanFactory.createClick(model.isBind() ? "165.56.0.1.10728" : "165.56.0.1.10727"));
                    BindPNActivity.startActivityForResult(context, model);
                    break;
                }
                Analytics.track(BeanFactory.createClick("165.56.0.1.2532"));
                UserProxy.getInstance().linkUser(context, Constants.RequestCode.ACQUIRE_USER_REQUEST, null);
                break;

            case Constants.CenterModuleCode.CENTER_MODULE_REALNAME:
                Analytics.track(BeanFactory.createClick("165.56.0.1.2530"));
                RealnameManager.getInstance().openRealnameManagementPage(context);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestory() {
        Log.i("MiGameSDK", "CnUserRouter call onDestory");
    }


}

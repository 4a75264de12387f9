/*
 * Runs the real-name age check for login (type 1) and for payment (any other type). initConfig
 * fetches a strategy on a pool thread into mConfigs, and verifyUserRealname later posts the user's
 * appid, userId and token to a verify URL on a pool thread. parseVerifyData moves back to the main
 * thread and routes the server's api code either straight to onUserDataApproved or
 * onUserDataDenied, or through startRealnameProcess and an AuthDialog that ends in those same two
 * methods. The singleton holds only one pending callback and one Activity at a time, so a second
 * check started before the first finishes replaces them.
 */
package com.xiaomi.mgp.sdk.plugins.protection;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.CnConfigsManager;
import com.xiaomi.mgp.sdk.plugins.SDKApplyUtils;
import com.xiaomi.mgp.sdk.plugins.listener.OnApplyRealnameCallback;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.protection.dialog.AuthDialog;
import com.xiaomi.mgp.sdk.plugins.protection.hb.HbLifecycleCallback;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.HeartbeatService;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.MinorReportService;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.SdkUtils;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.net.RequestResult;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class RealnameProxy {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile RealnameProxy mInstance;
    /**
     * Set only when a check is actually sent to the server, and read by every later handler, so it
     * always belongs to the most recent check.
     */
    private OnRealnameCallback mCallback;
    /**
     * Held weakly across the network call; get() can return null by the time the reply arrives,
     * and startRealnameProcess treats that as a denial.
     */
    private WeakReference<Activity> mWeakReferenceContext;
    /**
     * Stays null until initConfig's background fetch parses a reply; while null, verification
     * reports success without any network call.
     */
    private RealnameConfigs mConfigs = null;
    /**
     * Overwritten on every approval with !isAdult, so a forgiven denial (passed as adult) switches
     * it back off.
     */
    private boolean minorReportEnable = false;

    // type 1 is the login check, any other value the pay check
    private void onUserDataApproved(int type, boolean isAdult) {
        if (this.mConfigs == null) {
            Log.e("MiGameSDK", "onUserDataApproved configs data is null callback success default");
            this.mCallback.onRealnameSuccess();
            return;
        }
        this.minorReportEnable = !isAdult;
        boolean heartbeatEnable = false;
        if (type == 1) {
            if (this.mConfigs.isHeartbeatEnable() && this.mConfigs.isLoginCheckMust()) {
                heartbeatEnable = true;
            }
        } else if (this.mConfigs.isHeartbeatEnable() && this.mConfigs.isPayCheckMust()) {
            heartbeatEnable = true;
        }
        // The local copy guards against a null callback; the null-config branch above has no such
        // guard.
        OnRealnameCallback onRealnameCallback = this.mCallback;
        if (onRealnameCallback != null) {
            onRealnameCallback.onRealnameSuccess();
        }
        if (this.minorReportEnable) {
            Log.e("MiGameSDK", "开启未成年人在线长统计");
            MinorReportService.get().updateStatus();
        }
        if (heartbeatEnable) {
            Log.e("MiGameSDK", "开启用户在线时长数据上报");
            HeartbeatService.get().updateStatus();
        }
    }

    /**
     * A denial is forgiven when the check for this type is not mandatory; the caller then gets
     * success as an adult, so no minor reporting starts.
     */
    private void onUserDataDenied(int type) {
        if (this.mConfigs == null) {
            Log.e("MiGameSDK", "onUserDataDenied configs data is null callback success default");
            this.mCallback.onRealnameFailed(false);
            return;
        }
        // Example: type 1 with isLoginCheckMust() false gives forgive true and calls
        // onUserDataApproved(1, true).
        boolean forgive = type == 1 ? !this.mConfigs.isLoginCheckMust() : !this.mConfigs.isPayCheckMust();
        Analytics.track(BeanFactory.createLogin("165.1.0.1.19696", forgive ? 1 : 0, ""));
        if (forgive) {
            onUserDataApproved(type, true);
            return;
        }
        OnRealnameCallback onRealnameCallback = this.mCallback;
        if (onRealnameCallback != null) {
            onRealnameCallback.onRealnameFailed(false);
        }
    }

    public RealnameProxy() {
        // Each construction registers another lifecycle callback, and MiGameSdk must already hold
        // a context when the first instance is built.
        HbLifecycleCallback callback = new HbLifecycleCallback();
        MiGameSdk.getInstance().getContext().getApplication().registerActivityLifecycleCallbacks(callback);
    }

    public static RealnameProxy getInstance() {
        if (mInstance == null) {
            synchronized (RealnameProxy.class) {
                if (mInstance == null) {
                    mInstance = new RealnameProxy();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns at once; mConfigs is filled in later, so checks made before the fetch completes take
     * the no-config success path. A JSONException on appid is only logged and the request is still
     * sent.
     */
    public void initConfig() {
        final JSONObject params = new JSONObject();
        try {
            params.put("appid", MiGameSdk.getInstance().getAppId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SdkUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                String response = HttpSender.httpSyncPost(UrlPath.getInstance().fetchRealnameStratgy(), params);
                Log.e("MiGameSDK", "RealnameProxy fetch result ->" + response);
                // An empty or unparsable reply leaves any earlier mConfigs in place.
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                if (json == null) {
                    return;
                }
                RealnameProxy.this.mConfigs = new RealnameConfigs(json);
                Log.e("MiGameSDK", "RealnameProxy init mConfigs ->" + RealnameProxy.this.mConfigs.toString());
                // Persists the bizId and the heartbeat flag as 1 or 0 so they outlive this
                // process.
                SharedPreferencesUtil.getInstance().saveString("realname_bizId", RealnameProxy.this.mConfigs.getBizId());
                SharedPreferencesUtil.getInstance().saveInt("realname_heartStatus", RealnameProxy.this.mConfigs.isHeartbeatEnable() ? 1 : 0);
            }
        });
    }

    public boolean isMinorReportEnable() {
        return this.minorReportEnable;
    }

    /**
     * Broader than the per-type rule in onUserDataApproved: true when heartbeat is on and either
     * check is mandatory.
     */
    public boolean isHeartbeatEnable() {
        RealnameConfigs realnameConfigs = this.mConfigs;
        if (realnameConfigs == null) {
            return false;
        }
        return realnameConfigs.isHeartbeatEnable() && (this.mConfigs.isLoginCheckMust() || this.mConfigs.isPayCheckMust());
    }

    public void verifyUserRealname(Activity context, int type, MiGameUser user, OnRealnameCallback callback) {
        verifyUserRealnameNew(context, type, user, callback);
    }

    /**
     * Fetches nothing and ignores type; it only reports whether mConfigs is already loaded.
     */
    public void requestConfigs(int type, OnConfigsCallback callback) {
        if (this.mConfigs == null) {
            if (callback != null) {
                callback.onConfigCompleted(false);
            }
        } else if (callback != null) {
            callback.onConfigCompleted(true);
        }
    }

    /**
     * When the check for this type is disabled, success is reported without storing the callback
     * or sending a request.
     */
    private void verifyUserRealnameNew(Activity context, final int type, final MiGameUser user, OnRealnameCallback callback) {
        Log.e("MiGameSDK", "RealnameProxy call verifyUserRealnameNew");
        if (this.mConfigs == null) {
            Log.e("MiGameSDK", "verifyUserRealnameNew configs data is null callback success default");
            Analytics.track(BeanFactory.createLogin("165.1.0.1.19695", 1, "no configs"));
            callback.onRealnameSuccess();
            return;
        }
        Analytics.track(BeanFactory.createLogin("165.1.0.1.19695", 0, ""));
        if (type == 1 ? this.mConfigs.isLoginCheckEnable() : this.mConfigs.isPayCheckEnable()) {
            // Both are stored before the task is submitted so parseVerifyData can find them when
            // the reply arrives.
            this.mCallback = callback;
            this.mWeakReferenceContext = new WeakReference<>(context);
            SdkUtils.getThreadPool().submit(new Runnable() {
                @Override
                public void run() {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("appid", user.getAppId());
                        params.put("userId", user.getUserId());
                        params.put("token", user.getToken());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Analytics.track(BeanFactory.createLogin("165.1.0.1.19697"));
                    RequestResult result = HttpSender.synHttpPost(UrlPath.getInstance().verifyRealnameUrl(), params);
                    Log.e("MiGameSDK", "synHttpPost result->" + result);
                    RealnameProxy.this.parseVerifyData(type, user, result);
                }
            });
        } else {
            callback.onRealnameSuccess();
        }
    }

    /**
     * Runs on the main thread because the result may show a dialog and invokes the caller's
     * callback.
     */
    private void parseVerifyData(final int type, final MiGameUser user, final RequestResult result) {
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A null result always fails, without the forgiveness that onUserDataDenied
                // applies for non-mandatory checks.
                if (result == null) {
                    Analytics.track(BeanFactory.createLogin("165.1.0.1.19698", 1, ""));
                    if (RealnameProxy.this.mCallback != null) {
                        RealnameProxy.this.mCallback.onRealnameFailed(false);
                        return;
                    }
                    return;
                }
                Analytics.track(BeanFactory.createLogin("165.1.0.1.19698", 0, result.getmApiCode()));
                // Code 1 is a pass: test users succeed without saving data or starting services.
                // Otherwise age, regStatus and pi are saved, and age 18 or more counts as adult; a
                // missing age reads as 0, so age 17 or none starts minor reporting.
                if (result.getmApiCode() == 1) {
                    JSONObject json = result.getmResponseJson();
                    if (json.optBoolean("isTestUser")) {
                        if (RealnameProxy.this.mCallback != null) {
                            RealnameProxy.this.mCallback.onRealnameSuccess();
                            return;
                        }
                        return;
                    }
                    int age = json.optInt("age");
                    int status = json.optInt("regStatus");
                    String pi = json.optString("pi");
                    UserDataManager.getInstance().saveRealnameData("", status, pi);
                    RealnameProxy.this.onUserDataApproved(type, age >= 18);
                } else if (result.getmApiCode() == 5501) {
                    RealnameProxy.this.startRealnameProcess(RealnameProxy.this.mWeakReferenceContext.get(), user, 0, type);
                } else if (result.getmApiCode() == 5503) {
                    RealnameProxy.this.startRealnameProcess(RealnameProxy.this.mWeakReferenceContext.get(), user, 1, type);
                } else if (result.getmApiCode() == 5504) {
                    RealnameProxy.this.onUserDataApproved(type, true);
                } else {
                    RealnameProxy.this.onUserDataDenied(type);
                }
            }
        });
    }

    /**
     * Checks run in order: a missing context or user denies, a disabled dialog for this type
     * denies, then the dialog opens directly when isRealnameNeeded() is false, or only after
     * applyRealnameAuth is accepted when it is true.
     */
    private void startRealnameProcess(final Context context, final MiGameUser user, final int dialogStyle, final int type) {
        if (context != null && user != null) {
            // Reads mConfigs without a null check; it is reached only from parseVerifyData, after
            // verifyUserRealnameNew has found mConfigs set.
            boolean enable = type == 1 ? this.mConfigs.isLoginCheckDialogEnable() : this.mConfigs.isPayCheckDialogEnable();
            Analytics.track(BeanFactory.createLogin("165.1.0.1.19702", !enable ? 1 : 0, ""));
            if (!enable) {
                onUserDataDenied(type);
                return;
            }
            boolean realnameNeeded = CnConfigsManager.getInstance().isRealnameNeeded();
            Analytics.track(BeanFactory.createLogin("165.1.0.1.19703", realnameNeeded ? 0 : 1, ""));
            if (!realnameNeeded) {
                showRealnameDialog(context, user, dialogStyle, type);
            } else {
                SDKApplyUtils.applyRealnameAuth(context, new OnApplyRealnameCallback() {
                    @Override
                    public void onApplyRealnameAccepted() {
                        RealnameProxy.this.showRealnameDialog(context, user, dialogStyle, type);
                    }

                    @Override
                    public void onApplyRealnameDeclined() {
                        RealnameProxy.this.onUserDataDenied(type);
                    }
                });
            }
        } else {
            Log.e("MiGameSDK", "context or user can not be null within realname process");
            onUserDataDenied(type);
        }
    }

    /**
     * Every dialog outcome ends in approval or denial; closing the dialog counts the same as a
     * failed auth, so it is still forgiven when the check is not mandatory.
     */
    private void showRealnameDialog(Context context, MiGameUser user, int dialogStyle, final int type) {
        AuthDialog dialog = new AuthDialog(context, dialogStyle, user, new AuthDialog.OnAuthListener() {
            @Override
            public void onAuthSuccess(boolean isAdult) {
                RealnameProxy.this.onUserDataApproved(type, isAdult);
            }

            @Override
            public void onAuthFailed() {
                RealnameProxy.this.onUserDataDenied(type);
            }

            @Override
            public void onAuthClose() {
                RealnameProxy.this.onUserDataDenied(type);
            }
        });
        dialog.show();
    }

    /**
     * Receives true when configs were already loaded at the time of requestConfigs, false
     * otherwise.
     */
    public interface OnConfigsCallback {
        void onConfigCompleted(boolean success);
    }
}

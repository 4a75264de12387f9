/*
 * Runs the account-binding screen: it builds the list of channels the user can bind, starts a
 * login on the channel the user picks, and reports each outcome to the view. The current channel
 * id, read from SharedPreferences under "channelId", picks one of two paths throughout. Visitor
 * accounts get every eligible plugin channel listed as unbound, and their logins go through
 * UserProxy with BindVisitorHandler, which reports success straight away. Other accounts get their
 * list from a server bind query, and their logins go through ConnectUserHandler, which then sends
 * a bind request via UserDataManager and updates MiGameUser and MiToken state. Every handler
 * outcome and a user cancel end in mView.onAcquireUserResult with a numeric result code.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.listener.BindDataListener;
import com.xiaomi.mgp.sdk.listener.BindDataQueryListener;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.model.UserAcquireModel;
import com.xiaomi.mgp.sdk.optimize.LoginManager;
import com.xiaomi.mgp.sdk.plugins.login.IUser;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.plugins.login.OnLoginUserCallback;
import com.xiaomi.mgp.sdk.plugins.login.VisitorID;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;
import com.xiaomi.mgp.sdk.view.IUserAcquireView;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAcquirePresenter extends BasePresenter<IUserAcquireView> implements IUserAcquirePresenter {

    public UserAcquirePresenter(IUserAcquireView view) {
        super(view);
    }

    @Override
    public void onFetchUserAcquireConfigs() {
        // Missing preference yields -1. The variable is final because the anonymous query listener
        // below reads it.
        final int currentChannelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        // A visitor account needs no server query: each plugin channel that passes the filter is
        // listed as STATUS_NOT_BIND.
        if (Constants.isVisitor(currentChannelId)) {
            // The TreeMap copy makes the list follow ascending channel ids, e.g. plugin keys 3, 1,
            // 2 become rows 1, 2, 3.
            Map<Integer, IUser> userPlugins = sortMapByKey(MiGameSdk.getInstance().getPluginParams().getUserPlugins());
            List<UserAcquireModel> acquireChannels = new ArrayList<>();
            for(int key:userPlugins.keySet()) {
                // Visitor channels and the faster sign-in channel are never offered as bind
                // targets.
                if (!Constants.isVisitor(key) && key != Constants.USER_SIGN_IN_FASTER) {
                    acquireChannels.add(new UserAcquireModel(key, UserAcquireModel.STATUS_NOT_BIND));
                }
            }
            mView.refresh(acquireChannels);
        } else {
            UserDataManager.getInstance().queryBindData(false, new BindDataQueryListener() {

                @Override
                public void onBindDataQuerySuccess(int code, JSONObject bindInfo, String msg) {
                    // Login types are channel ids held as strings, so every lookup and remove
                    // below converts the int id with String.valueOf.
                    List<String> loginChannelIds = MiGameSdk.getInstance().getLoginTypes();
                    List<UserAcquireModel> modelList = new ArrayList<>();
                    try {
                        // First pass: each bindlist entry that is not the current channel and is
                        // an offered login type becomes STATUS_HAS_BIND and is removed from
                        // loginChannelIds, so the second pass does not add it twice. Example:
                        // current 5, login types ["2","3","5"], bindlist [2,7]; 2 is added as
                        // bound, 7 is skipped because it is not offered, and the list becomes
                        // ["3","5"].
                        JSONArray jsonArray = bindInfo.getJSONArray("bindlist");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            int channelId = obj.getInt("channelId");
                            if (channelId == currentChannelId || !loginChannelIds.contains(String.valueOf(channelId))) {
                                continue;
                            }
                            modelList.add(new UserAcquireModel(channelId, UserAcquireModel.STATUS_HAS_BIND));
                            loginChannelIds.remove(String.valueOf(channelId));
                        }
                        // Second pass over the ids left after the first pass, skipping the current
                        // channel and faster sign-in. Continuing the example, 5 is skipped and 3
                        // becomes a row, giving [2 bound, 3 not bound].
                        for (String loginIdStr : loginChannelIds) {
                            int loginId = Integer.parseInt(loginIdStr);
                            if (loginId == currentChannelId || loginId == Constants.USER_SIGN_IN_FASTER) {
                                continue;
                            }
                            UserAcquireModel model = null;
                            // Marks the id STATUS_HAS_BIND if bindlist has an entry with the same
                            // channelId; otherwise the model stays null and falls through to
                            // STATUS_NOT_BIND.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                int channelId = obj.getInt("channelId");
                                if (loginId == channelId) {
                                    model = new UserAcquireModel(channelId, UserAcquireModel.STATUS_HAS_BIND);
                                    break;
                                }
                            }
                            if (model == null) {
                                model = new UserAcquireModel(loginId, UserAcquireModel.STATUS_NOT_BIND);
                            }
                            modelList.add(model);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Even an empty list is passed to refresh after the toast, so the view is told
                    // there are no rows.
                    if (modelList.isEmpty()) {
                        String noChannel = ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_bind_no_channel");
                        mView.showToast(noChannel);
                    }
                    mView.refresh(modelList);
                }

                @Override
                public void onBindDataQueryFailed(int code, String msg) {
                    String message = ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_bind_query_failed");
                    mView.showToast(message);
                }
            });
        }
    }

    @Override
    public void onAcquireCancel() {
        Analytics.track(BeanFactory.createClick("165.57.0.1.2533"));
        int IDChannel = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        String message = ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_bind_failed");
        // Faster sign-in or visitor accounts get code 50003, any other account 50004; no user is
        // passed.
        int code = IDChannel == Constants.USER_SIGN_IN_FASTER || Constants.isVisitor(IDChannel) ? 50003 : 50004;
        mView.showToast(message);
        mView.onAcquireUserResult(code, null, message);
    }

    @Override
    public void onAcquireUser(Activity context, int loginChannelId, boolean isAutoExc) {
        Analytics.track(BeanFactory.createBind("165.0.0.0.19780", loginChannelId));
        final int IDChannel = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        // Visitor accounts use BindVisitorHandler, which reports the login result as is. Other
        // accounts use ConnectUserHandler, which sends a separate bind request after the channel
        // login. Phone login is routed separately on both paths.
        if (Constants.isVisitor(IDChannel)) {
            if (loginChannelId == Constants.USER_SIGN_IN_PHONE) {
                UserProxy.getInstance().loginMobileUser(context, new BindVisitorHandler(context));
            } else {
                UserProxy.getInstance().acquireChannelUser(context, loginChannelId, new BindVisitorHandler(context));
            }
        } else {
            if (loginChannelId == Constants.USER_SIGN_IN_PHONE) {
                LoginManager.getInstance().loginMobileUser(context, new ConnectUserHandler(context));
            } else {
                UserProxy.getInstance().getChannelResult(context, loginChannelId, new ConnectUserHandler(context));
            }
        }
    }

    /**
     * Login callback for non-visitor accounts. On success it binds the newly logged-in channel to
     * the current account. Each callback re-reads "channelId" so the result code reflects the
     * account stored at that moment.
     */
    private class ConnectUserHandler implements OnLoginUserCallback {
        private final Activity context;

        public ConnectUserHandler(Activity context) {
            this.context = context;
        }

        @Override
        public void onLoginUserSuccess(int bindChannelId, int accountState, JSONObject extension) {
            Analytics.track(BeanFactory.createLogin("165.63.4.1.2484", 0, accountState, bindChannelId));
            // appid comes from the SDK configuration and userId defaults to 0 when not stored.
            // channelId in the request is the channel being bound, not the current one.
            final long appid = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
            final long userId = SharedPreferencesUtil.getInstance().getLong("userId",0L);
            final int currentChannel = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
            String userName = SharedPreferencesUtil.getInstance().getString("channelUsername");
            JSONObject params = new JSONObject();
            try {
                params.put("appid",appid);
                params.put("userId",userId);
                params.put("userName",userName);
                params.put("channelId",bindChannelId);
                params.put("timestamp", StampUtils.timestamp());
                // The nonce is derived from the platform bind URL path.
                params.put("nonce",StampUtils.randstamp(UrlPath.getInstance().platformAccountBind()));
                params.put("extension", extension);
                // encStr runs after every field is put, so it sees the complete params object.
                SignUtils.encStr(params);
            }catch (Exception e) {
                e.printStackTrace();
            }

            UserDataManager.getInstance().bindLoginUser(bindChannelId, params, new BindDataListener() {

                @Override
                public void onBindDataSuccess(int code, JSONObject result, String msg) {
                    // Binding from a faster sign-in account clears the stored visitor state for
                    // the current visitor ID.
                    if (currentChannel == Constants.USER_SIGN_IN_FASTER) {
                        VisitorID.get().updateVisitorState(VisitorID.get().getID(),false);
                    }
                    // optBoolean and optString fall back to false and an empty string when the
                    // server omits the field.
                    boolean isTouristAccount = result.optBoolean("isTouristAccount");
                    MiToken.updateAccountStatus(isTouristAccount);
                    String bindUserName = result.optString("channelUsername");
                    // 更新当前登录渠道状态
                    MiGameUser.updateChannel(bindChannelId, bindUserName);
                    MiGameUser miGameUser = MiGameUser.get();
                    miGameUser.setType(MiGameUser.UserType.bind);
                    miGameUser.setTouristAccount(isTouristAccount);
                    String message = ResourceHelper.getString(context, "migame_bind_success");
                    // Success code 50001 applies when the current channel is faster sign-in and
                    // 50006 otherwise. The failure branch below mirrors this with 50002 and 50005.
                    final int code_result = currentChannel == Constants.USER_SIGN_IN_FASTER ? 50001 : 50006;
                    mView.showToast(message);
                    mView.onAcquireUserResult(code_result, miGameUser, message);
                }

                @Override
                public void onBindDataFailed(int code, String msg) {
                    String message;
                    // Server code 2002 shows the already-bound text; 2008, 2009 and 2010 show the
                    // refresh-token-expired text; any other code shows the generic bind failure.
                    if (code == 2002) {
                        message = ResourceHelper.getString(context, "migame_has_bind_success");
                    } else if (code == 2009 || code == 2008 || code == 2010) {
                        message = ResourceHelper.getString(context, "migame_refreshtoken_expire");
                    } else {
                        message = ResourceHelper.getString(context, "migame_bind_failed");
                    }
                    final int code_result = currentChannel == Constants.USER_SIGN_IN_FASTER ? 50002 : 50005;
                    mView.showToast(message);
                    mView.onAcquireUserResult(code_result, null, message);
                }
            });
        }

        @Override
        public void onLoginUserCancel(int loginChannelId, int code) {
            Analytics.track(BeanFactory.createLogin("165.63.4.1.2484",2, code, loginChannelId));
            int IDChannel = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
            String message;
            // The unsupported-channel code gets its own message. Only faster sign-in maps to 50003
            // here, unlike onAcquireCancel, which also maps visitor accounts to 50003.
            if (code == Constants.LoginUserCode.CODE_LOGIN_CHANNEL_UNSUPPORT) {
                message = ResourceHelper.getString(context, "migame_login_unsupport_channel");
            } else {
                message = ResourceHelper.getString(context, "migame_bind_failed");
            }
            int resultcode = IDChannel == Constants.USER_SIGN_IN_FASTER ? 50003 : 50004;
            mView.showToast(message);
            mView.onAcquireUserResult(resultcode, null, message);
        }

        @Override
        public void onLoginUserFailed(int loginChannelId, int error) {
            Analytics.track(BeanFactory.createLogin("165.63.4.1.2484", 1, error, loginChannelId));
            int IDChannel = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
            String message = ResourceHelper.getString(context, "migame_bind_failed");
            // Faster sign-in maps to 50002 and any other channel to 50005, with the generic
            // bind-failed text.
            int code = IDChannel == Constants.USER_SIGN_IN_FASTER ? 50002 : 50005;
            mView.showToast(message);
            mView.onAcquireUserResult(code, null, message);
        }
    }

    /**
     * Login callback for visitor accounts. It sends no bind request of its own, and the results
     * use fixed codes: 50001 success, 50002 failure and 50003 cancel.
     */
    private class BindVisitorHandler implements UserProxy.OnUserLoginListener {
        private final Activity context;

        public BindVisitorHandler(Activity context){
            this.context = context;
        }

        @Override
        public void onUserLoginSuccess(int channelId, int loginType, int flag, MiGameUser user) {
            // The user is flagged as acquired from a visitor before being reported. Success shows
            // no toast.
            user.setVisitorAcquire(true);
            mView.onAcquireUserResult(50001, user, "success");
        }

        @Override
        public void onUserLoginCancel(int channelId, int flag, int errCode) {
            String message;
            if (errCode == Constants.LoginUserCode.CODE_LOGIN_CHANNEL_UNSUPPORT) {
                message = ResourceHelper.getString(context, "migame_login_unsupport_channel");
            } else {
                message = ResourceHelper.getString(context, "migame_bind_failed");
            }
            mView.showToast(message);
            // The toast shows localized text, while the result carries the fixed string "cancel".
            mView.onAcquireUserResult(50003, null, "cancel");
        }

        @Override
        public void onUserLoginFailed(int channelId, int flag, int errCode) {
            String message = ResourceHelper.getString(context, "migame_bind_failed");
            mView.showToast(message);
            // The toast shows localized text, while the result carries the fixed string "failed".
            mView.onAcquireUserResult(50002, null, "failed");
        }
    }

    private Map<Integer, IUser> sortMapByKey(Map<Integer, IUser> map) {
        // Returns null for a null or empty map instead of an empty one.
        if (map == null || map.isEmpty()) {
            return null;
        }
        // The comparator gives plain ascending Integer order, the same as the TreeMap natural
        // order.
        Map<Integer, IUser> sortMap = new TreeMap<Integer, IUser>(
                new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        return o1.compareTo(o2);
                    }
                });
        sortMap.putAll(map);
        return sortMap;
    }
}

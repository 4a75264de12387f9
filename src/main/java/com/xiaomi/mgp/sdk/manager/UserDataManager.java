/*
 * Handles the SDK's account requests (protection config, login, token refresh, account binding and
 * bind query) as async JSON POSTs and keeps the logged-in user's state in SharedPreferences. Login
 * and refresh errors from the server are turned into the SDK's login codes before they reach
 * LoginDataListener, and code 2011 also shows a logged-out toast on the main thread.
 * updateUserData writes a full login state and clearUserData resets it; both end by clearing the
 * real-name fields that saveRealnameData sets, so each login or logout starts with empty real-name
 * data.
 */
package com.xiaomi.mgp.sdk.manager;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.listener.BindDataListener;
import com.xiaomi.mgp.sdk.listener.BindDataQueryListener;
import com.xiaomi.mgp.sdk.listener.LoginDataListener;
import com.xiaomi.mgp.sdk.listener.ProtectionConfigsListener;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.PluginsUtil;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataManager {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static UserDataManager mInstance;

    public static UserDataManager getInstance() {
        if (mInstance == null) {
            synchronized (UserDataManager.class) {
                if (mInstance == null) {
                    mInstance = new UserDataManager();
                }
            }
        }
        return mInstance;
    }


    /**
     * The body holds only appid and is passed through SignUtils.encStr before it is sent.
     */
    public void fetchProtectionConfigsData(final ProtectionConfigsListener configsListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", MiGameSdk.getInstance().getAppId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SignUtils.encStr(jsonObject);
        HttpSender.sendAsyncPost(UrlPath.getInstance().fetchRealnameStratgy(), jsonObject, new HttpListener() {
            @Override
            public void onSuccess(int resultCode, JSONObject jsonData, String jsonStr) {
                // The listener runs before bizId and heartStatus are saved, so a listener reading
                // those preferences still sees the previous values. Missing keys are saved as ""
                // and 0.
                configsListener.onFetchProtectionConfigsSuccess(jsonData, jsonStr);
                String bizId = jsonData.optString("bizId");
                int heartStatus = jsonData.optInt("heartStatus");
                SharedPreferencesUtil.getInstance().saveString("realname_bizId", bizId);
                SharedPreferencesUtil.getInstance().saveInt("realname_heartStatus", heartStatus);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                configsListener.onFetchProtectionConfigsFailed(errorCode, errorMsg);
            }
        });
    }


    /**
     * The caller builds the whole request body; it is sent as given, without SignUtils.encStr.
     */
    public void fetchLoginData(JSONObject jsonObject, final LoginDataListener dataListener) {

        HttpSender.sendAsyncPost(UrlPath.getInstance().login(), jsonObject, new HttpListener() {
            @Override
            public void onSuccess(int resultCode, JSONObject jsonData, String jsonStr) {
                dataListener.onLoginDataSuccess(Constants.LoginUserCode.CODE_LOGIN_OAUTH_SUCCESS, jsonData, jsonStr);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // Mapping: 2004 gives 510016, 2013 gives CODE_LOGIN_OAUTH_IS_BIND, and every other
                // code, 2011 included, gives CODE_LOGIN_OAUTH_FAILED.
                if (errorCode == 2004) {
                    dataListener.onLoginDataFailed(510016, errorMsg);
                } else if (errorCode == 2013) {
                    dataListener.onLoginDataFailed(Constants.LoginUserCode.CODE_LOGIN_OAUTH_IS_BIND, errorMsg);
                } else {
                    // 2011: user logged out
                    if (errorCode == 2011) {
                        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MiGameSdk.getInstance().getContext(),
                                        ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_login_logged_out"),
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
                    }
                    dataListener.onLoginDataFailed(Constants.LoginUserCode.CODE_LOGIN_OAUTH_FAILED, errorMsg);
                }
            }
        });
    }


    public void refreshToken(JSONObject jsonObject, final LoginDataListener dataListener) {
        // Success reports the same CODE_LOGIN_OAUTH_SUCCESS as login, so one LoginDataListener can
        // handle both paths.
        HttpSender.sendAsyncPost(UrlPath.getInstance().refreshToken(), jsonObject, new HttpListener() {
            @Override
            public void onSuccess(int resultCode, JSONObject jsonData, String jsonStr) {
                dataListener.onLoginDataSuccess(Constants.LoginUserCode.CODE_LOGIN_OAUTH_SUCCESS, jsonData, jsonStr);
            }

            @Override
            public void onFailed(int errorCode, final String errorMsg) {
                // Same mapping as login, except that 2008, 2009 and 2010 give the refresh token's
                // own expiry code instead of 2013's 510017.
                if (errorCode == 2004) {
                    dataListener.onLoginDataFailed(510016, errorMsg);
                } else if (errorCode == 2009
                        || errorCode == 2008
                        || errorCode == 2010) {
                    dataListener.onLoginDataFailed(Constants.LoginUserCode.CODE_LOGIN_REFRESHTOKEN_EXPIRED, errorMsg);
                    Log.e("MiGameSDK", "------[refreshToken expired!!!]------");
                } else {
                    // 2011: user logged out
                    if (errorCode == 2011) {
                        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MiGameSdk.getInstance().getContext(),
                                        ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_login_logged_out"),
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
                    }
                    dataListener.onLoginDataFailed(Constants.LoginUserCode.CODE_LOGIN_OAUTH_FAILED, errorMsg);
                }
            }
        });
    }

    public void bindLoginUser(final int channelId, JSONObject jsonObject, final BindDataListener listener) {
        // The server's result and error codes are passed to the listener without mapping;
        // channelId is not sent.
        HttpSender.sendAsyncPost(UrlPath.getInstance().platformAccountBind(), jsonObject, new HttpListener() {
            @Override
            public void onSuccess(int resultCode, JSONObject jsonData, String jsonStr) {
                listener.onBindDataSuccess(resultCode, jsonData, jsonStr);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                listener.onBindDataFailed(errorCode, errorMsg);
            }
        });
    }


    /**
     * Sends appid with the saved userId (0 when none) and token; isBindV3 chooses the V3 query URL
     * over the default one.
     */
    public void queryBindData(final boolean isBindV3, final BindDataQueryListener listener) {
        long appId = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);
        String token = SharedPreferencesUtil.getInstance().getString("token");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", appId);
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SignUtils.encStr(jsonObject);
        String bindUrl = UrlPath.getInstance().queryAccountBind();
        HttpSender.sendAsyncPost(isBindV3 ? UrlPath.getInstance().queryAccountBindV3() : bindUrl, jsonObject, new HttpListener() {
            @Override
            public void onSuccess(int resultCode, JSONObject jsonData, String jsonStr) {
                listener.onBindDataQuerySuccess(resultCode, jsonData, jsonStr);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                listener.onBindDataQueryFailed(errorCode, errorMsg);
            }
        });
    }

    public void updateUserData(int channelId, long userId, String token, String userName, String channelName, String cpUserId) {
        // Display name from the channel's string resource, used as the fallback for both stored
        // names below.
        String localUserName = MiGameSdk.getInstance().getContext().getString(PluginsUtil.getName(channelId));

        SharedPreferencesUtil.getInstance().saveBoolean("isLogin", true);
        SharedPreferencesUtil.getInstance().saveInt("channelId", channelId);
        SharedPreferencesUtil.getInstance().saveLong("userId", userId);
        SharedPreferencesUtil.getInstance().saveString("token", token);
        // The visitor flag comes from the channel id, not from the server data.
        SharedPreferencesUtil.getInstance().saveBoolean("isVisitor", Constants.isVisitor(channelId));
        SharedPreferencesUtil.getInstance().saveString("cpUserId", cpUserId);
        // The literal text "null" counts as empty, so either it or an empty name falls back to the
        // channel's display name.
        SharedPreferencesUtil.getInstance().saveString("username",
                TextUtils.equals("null", userName) || TextUtils.isEmpty(userName) ? localUserName : userName);
        SharedPreferencesUtil.getInstance().saveString("channelUsername",
                channelName == null || TextUtils.isEmpty(channelName) ? localUserName : channelName);

        MiGameUser.saveLastLoginType(channelId);

        // Real-name status is wiped so the new login does not carry over the previous user's
        // values.
        clearRealnameData();
    }

    public void updateUserData(MiGameUser miGameUser, String cpUserId) {
        // A null user changes nothing.
        if (miGameUser == null) {
            return;
        }
        updateUserData(miGameUser.getChannelId(), miGameUser.getUserId(), miGameUser.getToken(), miGameUser.getUserName(), miGameUser.getChannelName(), cpUserId);
    }

    public void clearUserData() {
        // Resets to the logged-out values: channelId -1, userId 0 and empty strings, and also
        // clears "mobile", which updateUserData never writes.
        SharedPreferencesUtil.getInstance().saveBoolean("isLogin", false);
        SharedPreferencesUtil.getInstance().saveInt("channelId", -1);
        SharedPreferencesUtil.getInstance().saveString("channelUsername", "");
        SharedPreferencesUtil.getInstance().saveLong("userId", 0);
        SharedPreferencesUtil.getInstance().saveString("token", "");
        SharedPreferencesUtil.getInstance().saveString("username", "");
        SharedPreferencesUtil.getInstance().saveBoolean("isVisitor", false);
        SharedPreferencesUtil.getInstance().saveString("cpUserId", "");
        SharedPreferencesUtil.getInstance().saveString("mobile", "");

        MiToken.reset();

        clearRealnameData();
    }

    public void saveRealnameData(String ageRange, int regStatus, String pi) {
        // A new random UUID is made on every call, so each save starts a new open session;
        // ageRange is not stored.
        String openSessionStr = UUID.randomUUID().toString();

        SharedPreferencesUtil.getInstance().saveInt("realname_reg_status", regStatus);
        SharedPreferencesUtil.getInstance().saveString("realname_pi", pi);
        SharedPreferencesUtil.getInstance().saveString("realname_open_session", openSessionStr);
    }

    public void clearRealnameData() {
        // -1 and empty strings are the cleared values that both updateUserData and clearUserData
        // leave behind.
        SharedPreferencesUtil.getInstance().saveInt("realname_reg_status", -1);
        SharedPreferencesUtil.getInstance().saveString("realname_pi", "");
        SharedPreferencesUtil.getInstance().saveString("realname_open_session", "");
    }

}

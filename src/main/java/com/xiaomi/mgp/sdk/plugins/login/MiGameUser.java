/*
 * Holds one game-user login result: a success code and flag, app and channel ids, user id, names,
 * token, and the visitor and tourist flags. The four constructors fill these fields from different
 * sources: a JSON response, explicit arguments, or values saved in SharedPreferences together with
 * the SDK configuration. get() lazily builds one shared instance purely from the saved values.
 * updateChannel writes the channel id, the channel user name and the last login type to
 * SharedPreferences, and the stored-value constructors read those keys back later.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.text.TextUtils;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.utils.PluginsUtil;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class MiGameUser implements Serializable {
    /** 登录类型 */
    private UserType type = UserType.login;
    /**
     * A value of 1 means success; every constructor that sets code to 1 also sets suc to true.
     */
    private int code;
    private boolean suc;
    private int appId;
    private int channelId;
    private long userId;
    private String userName;
    private String token;
    private String channelName;
    /** 是否是游客登录 */
    private boolean isVisitorAcquire = false;
    /** 是否是游客帐号 */
    private boolean isTouristAccount = false;

    private static MiGameUser sInstance;
    /**
     * 用户类型
     */
    public enum UserType {
        login, bind
    }
    public UserType getType() {return type;}
    public void setType(UserType type) {this.type = type;}

    /**
     * Reached only through get(). A channel id that was never saved reads as -1 and a missing user
     * id as 0, and token stays null. appId comes from the "appid" entry of the SDK configuration,
     * so MiGameSdk must already hold its configuration.
     */
    private MiGameUser() {
        code = 1;
        suc = true;
        channelId = SharedPreferencesUtil.getInstance().getInt(
                "channelId", -1);
        appId = MiGameSdk.getInstance()
                .getSdkConfigurations().getInt("appid");
        userId = SharedPreferencesUtil.getInstance().getLong("userId", 0L);
        userName = SharedPreferencesUtil.getInstance().getString("username");
        channelName = SharedPreferencesUtil.getInstance().getString("channelUsername");
    }

    /**
     * Carries only a status, so suc follows the code: code 1 gives true, while any other code,
     * such as 0, gives false. All other fields keep their Java defaults.
     */
    public MiGameUser(int channelId, int code) {
        this.code = code;
        this.channelId = channelId;
        suc = code == 1;
    }

    public MiGameUser(int appId, int channelId, long userId, String userName, String token, String channelName) {
        this.code = 1;
        this.suc = true;
        this.appId = appId;
        this.channelId = channelId;
        this.userId = userId;
        this.userName = userName;
        this.token = token;
        this.channelName = channelName;
    }

    public MiGameUser(int channelId, JSONObject userObj) {
        // A null object returns before code is set, so the user keeps code 0 and suc false and
        // reads as unsuccessful. For a non-null object, missing keys give 0, an empty string or
        // false through the opt getters.
        if (userObj == null) return;
        code = 1;
        suc = true;
        this.channelId = channelId;
        appId = userObj.optInt("appid");
        userId = userObj.optLong("userId");
        userName = userObj.optString("username");
        token = userObj.optString("accessToken");
        channelName = userObj.optString("channelUsername");
        isTouristAccount = userObj.optBoolean("isTouristAccount");
    }

    /**
     * Takes the token, user id and tourist flag from the response. The channel, app id and names
     * come from the stored preferences and configuration, as in the private constructor. A null
     * object leaves code 0 and suc false.
     */
    public MiGameUser(JSONObject userObj) {
        if (userObj == null) return;
        code = 1;
        suc = true;

        token = userObj.optString("accessToken");
        userId = userObj.optLong("userId");
        isTouristAccount = userObj.optBoolean("isTouristAccount");

        channelId = SharedPreferencesUtil.getInstance().getInt(
                "channelId", -1);
        appId = MiGameSdk.getInstance()
                .getSdkConfigurations().getInt("appid");
        userName = SharedPreferencesUtil.getInstance().getString("username");
        channelName = SharedPreferencesUtil.getInstance().getString("channelUsername");
    }

    public static void updateChannel(int channelId, String channelUserName) {
        String name = null;
        // An empty name, or one that is the literal text "null", is replaced by the string
        // resource that PluginsUtil.getName gives for the channel id.
        if (TextUtils.isEmpty(channelUserName) || "null".equals(channelUserName)) {
            name = MiGameSdk.getInstance().getContext().getString(PluginsUtil.getName(channelId));
        } else {
            name = channelUserName;
        }
        SharedPreferencesUtil.getInstance().saveInt(
                "channelId", channelId);
        SharedPreferencesUtil.getInstance().saveString(
                "channelUsername",name);

        // The channel id doubles as the last login type, so getLastLoginType afterwards returns
        // this same channel id.
        saveLastLoginType(channelId);
    }

    /**
     * 返回上一次登录类型
     */
    public static int getLastLoginType() {
        // Returns -1 when no login type has been saved yet.
        return SharedPreferencesUtil.getInstance().getInt("migame_pref_last_login_type", -1);
    }

    /**
     * 保存本次登录类型
     */
    public static void saveLastLoginType(int loginType) {
        SharedPreferencesUtil.getInstance().saveInt("migame_pref_last_login_type", loginType);
    }

    public int getCode() {
        return code;
    }

    public boolean isSuc() {
        return suc;
    }

    public int getAppId() {
        return appId;
    }

    public int getChannelId() {
        return channelId;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setTouristAccount(boolean touristAccount) {
        this.isTouristAccount = touristAccount;
    }

    public boolean isVisitorAcquire() {
        return isVisitorAcquire;
    }

    public void setVisitorAcquire(boolean visitorAcquire) {
        isVisitorAcquire = visitorAcquire;
    }

    public boolean isTouristAccount() {
        return isTouristAccount;
    }

    /**
     * The instance is built once from the values saved at that moment. Later writes by
     * updateChannel change only the preferences, not the fields of this cached object.
     */
    public static MiGameUser get() {
        if (sInstance == null) {
            synchronized (MiGameUser.class) {
                if (sInstance == null) {
                    sInstance = new MiGameUser();
                }
            }
        }
        return sInstance;
    }

    @Override
    public String toString() {
        return "MiGameUser{" +
                "type=" + type +
                ", code=" + code +
                ", suc=" + suc +
                ", appId=" + appId +
                ", channelId=" + channelId +
                ", userId=" + userId +
                ", userName='" + userName + '\'' +
                ", token='" + token + '\'' +
                ", channelName='" + channelName + '\'' +
                ", isVisitorAcquire=" + isVisitorAcquire +
                ", isTouristAccount=" + isTouristAccount +
                '}';
    }
}

/*
 * Builds the JSON bodies for the phone-binding flow and sends them: requesting an SMS code for a
 * number, binding the stored user to a mobile number, requesting a code by user id and server
 * token, verifying that code, and switching to a new number. It also maps bind result codes to
 * toast text. Each request reads the app id from MiGameSdk and, apart from the first, the stored
 * userId. It then fills a JSONObject and hands it to HttpSender or UserDataManager, whose
 * listeners get the reply asynchronously. No state is kept between calls.
 */
package com.xiaomi.mgp.sdk.plugins.mobile.bind;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.listener.BindDataListener;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BindRequestUtils {

    /**
     * Builds the object nested under "extension" in the bind request, holding the number, the
     * code, empty token fields and area code 86. A JSONException is only printed, so the caller
     * still gets the fields set before it.
     */
    private static JSONObject createBindExtension(String mobile, String verifyCode){
    	
    	JSONObject extensionJson = new JSONObject();
    	
    	try {
    		extensionJson.put("loginType", "mgpmobile");
            extensionJson.put("token", "");
            extensionJson.put("accessToken", "");
			extensionJson.put("mobile", mobile);
            extensionJson.put("verifyCode", verifyCode);
            extensionJson.put("areaCode", "86");

		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	return extensionJson;
    }

    /**
     * Asks the server to text a code to mobile, and the reply goes to listener. Only the app id,
     * the number, area code 86 and a StampUtils nonce are sent; no user id is read and no encStr
     * step runs.
     */
    public static void sendVerifyCodeRequest(String mobile, HttpListener listener) {
        long appId = MiGameSdk.getInstance().getAppId();
        JSONObject paramObj = new JSONObject();
        try {
            paramObj.put("appid", appId);
            paramObj.put("mobile", mobile);
            paramObj.put("areaCode", "86");
            paramObj.put("nonce", StampUtils.randstamp(UrlPath.getInstance().login()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = UrlPath.getInstance().getVerifyCode();
        HttpSender.sendAsyncPost(url, paramObj, listener);
    }

    /**
     * Binds the stored user to mobile with the typed code. userId falls back to 0 when nothing is
     * saved under "userId". The number and code travel inside the nested extension object, not at
     * the top level. The result arrives through bindDataListener via UserDataManager.bindLoginUser
     * rather than a direct HTTP call.
     */
    public static void sendBindRequest(String mobile, String verifyCode,
                                          final BindDataListener bindDataListener) {
        long appId = MiGameSdk.getInstance().getAppId();
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);
        int channelId = Constants.USER_SIGN_IN_PHONE;
        String userName = "";
        JSONObject paramObj = new JSONObject();
        try {
            paramObj.put("appid", appId);
            paramObj.put("userId", userId);
            paramObj.put("userName", userName);
            paramObj.put("channelId", channelId);
            paramObj.put("timestamp", StampUtils.timestamp());
            paramObj.put("nonce", StampUtils.randstamp(UrlPath.getInstance().platformAccountBind()));
            paramObj.put("extension", BindRequestUtils.createBindExtension(mobile,verifyCode));
            // encStr runs on the finished object after every field is put, so new fields belong
            // above this call.
            SignUtils.encStr(paramObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UserDataManager.getInstance().bindLoginUser(channelId, paramObj, bindDataListener);
    }

    /**
     * Requests a code for the current user, not for a typed number: the body carries userId, the
     * phone channel and MiToken's server token. When MiToken.getInstance returns null, the token
     * is sent as an empty string.
     */
    public static void sendVerifyCodeV3Request(HttpListener listener) {
        long appId = MiGameSdk.getInstance().getAppId();
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);
        int channelId = Constants.USER_SIGN_IN_PHONE;
        String refreshToken = "";

        MiToken miToken = MiToken.getInstance();
        if(miToken != null){
            refreshToken = miToken.getServerToken();
        }
        JSONObject paramObj = new JSONObject();
        try {
            paramObj.put("appid", appId);
            paramObj.put("userId", userId);
            paramObj.put("channelId", channelId);
            paramObj.put("nonce", StampUtils.randstamp(UrlPath.getInstance().login()));
            paramObj.put("token", refreshToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = UrlPath.getInstance().getVerifyCodeV3();
        HttpSender.sendAsyncPost(url, paramObj, listener);
    }

    /**
     * Sends the typed code for the current account to the verify endpoint, with area code 86 and
     * the encStr step, and reports through listener.
     */
    public static void sendVerifyBindInfoRequest(String verifyCode, HttpListener listener) {
        long appId = MiGameSdk.getInstance().getAppId();
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);

        int channelId = Constants.USER_SIGN_IN_PHONE;
        String userName = "";

        JSONObject paramObj = new JSONObject();
        try {
            paramObj.put("appid", appId);
            paramObj.put("userId", userId);
            paramObj.put("userName", userName);
            paramObj.put("channelId", channelId);

            paramObj.put("verifyCode", verifyCode);//验证码
            paramObj.put("areaCode", "86");
            SignUtils.encStr(paramObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = UrlPath.getInstance().verifyBindInfoV3();
        HttpSender.sendAsyncPost(url, paramObj, listener);
    }

    /**
     * Submits the new number, its code and the given transId, which is passed through unchanged.
     * As with the verify request, the body goes through encStr before sending.
     */
    public static void sendModifyBindInfoRequest(String mobile, String verifyCode, String transId, HttpListener listener) {
        long appId = MiGameSdk.getInstance().getAppId();
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);
        int channelId = Constants.USER_SIGN_IN_PHONE;
        String userName = "";

        JSONObject paramObj = new JSONObject();
        try {
            paramObj.put("appid", appId);
            paramObj.put("userId", userId);
            paramObj.put("userName", userName);
            paramObj.put("channelId", channelId);

            paramObj.put("transId", transId);//修改绑定的key
            paramObj.put("mobile", mobile);//新手机号
            paramObj.put("verifyCode", verifyCode);//验证码
            paramObj.put("areaCode", "86");
            SignUtils.encStr(paramObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = UrlPath.getInstance().modifyBindInfoV3();
        HttpSender.sendAsyncPost(url, paramObj, listener);
    }

    /**
     * A non-empty errmsg becomes the toast text, except the literal string "null", which counts as
     * empty. Only then is code mapped: 1 to success, 2002 to already bound, 2008, 2009 or 2010 to
     * expired token, anything else to failure. For example, code 2009 with errmsg "null" shows the
     * expired-token string. No toast appears if the text ends up empty.
     */
    public static void showBindRequesTip(Context context,int code, String errmsg) {

        String text = "";
        if (TextUtils.isEmpty(errmsg) || TextUtils.equals(errmsg, "null")) {
            if (code == 1) {
                text = ResourceHelper.getString(context, "migame_bind_success");
            } else if (code == 2002) {
                text = ResourceHelper.getString(context, "migame_has_bind_success");
            } else if (code == 2009 || code == 2008 || code == 2010) {
                text = ResourceHelper.getString(context, "migame_refreshtoken_expire");
            }else {
                text = ResourceHelper.getString(context, "migame_bind_failed");
            }
        }else {
            text = errmsg;
        }
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Uses the same code-to-string mapping as showBindRequesTip, but with no errmsg override and
     * no toast; the caller displays the returned text.
     */
    public static String getBindRequestTipText(Context context,int code) {

        String text = "";
        if (code == 1) {
            text = ResourceHelper.getString(context, "migame_bind_success");
        } else if (code == 2002) {
            text = ResourceHelper.getString(context, "migame_has_bind_success");
        } else if (code == 2009 || code == 2008 || code == 2010) {
            text = ResourceHelper.getString(context, "migame_refreshtoken_expire");

        }else {
            text = ResourceHelper.getString(context, "migame_bind_failed");
        }
        return text;
    }
}

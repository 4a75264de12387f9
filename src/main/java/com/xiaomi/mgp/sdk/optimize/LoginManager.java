/*
 * Singleton front end for the SDK's phone login flows: it fetches the device's one-tap login info,
 * opens the terms page that info names, requests SMS verification codes and starts channel,
 * one-tap or phone-plus-code login, handing the work to MobileUtils or UserProxy. The only state
 * is the MobileBean from the latest getMobile call, which openProtocol reads, so getMobile must
 * run first or openProtocol does nothing.
 */
package com.xiaomi.mgp.sdk.optimize;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.activity.WebviewActivity;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.optimize.annotations.LoginChannel;
import com.xiaomi.mgp.sdk.optimize.bean.MobileBean;
import com.xiaomi.mgp.sdk.plugins.login.OnLoginUserCallback;
import com.xiaomi.mgp.sdk.presenter.UserProxy;

public class LoginManager {

    /**
     * Null until getMobile is called, and replaced by each later call.
     */
    private MobileBean preInfo = null;

    /**
     * Holder is initialized on the first getInstance call, so the single instance is created then,
     * by class initialization.
     */
    private static class Holder {
        public static final LoginManager mInstance = new LoginManager();
    }

    public static LoginManager getInstance() {
        return LoginManager.Holder.mInstance;
    }
    /**
     * 尝试获取设备是否支持登录模块
     */
    public MobileBean getMobile() {
        preInfo = MobileUtils.acquireMobile();
        return preInfo;
    }

    /**
     * 打开协议链接。
     */
    public void openProtocol(Activity activity) {
        if (preInfo != null && preInfo.isAvaliable()) {
            String protocolUrl = preInfo.getProtocolUrl();
            // An available bean with a null or empty URL opens nothing.
            if (TextUtils.isEmpty(protocolUrl)) {
                return;
            }

            Intent it = new Intent(activity, WebviewActivity.class);
            it.putExtra("url", protocolUrl);
            activity.startActivity(it);
        }
    }

    /**
     * 获取验证码接口
     */
    public void getVerifyCode(String mobile, OnAcquireListener listener) {
        // A null or empty number stops here and the listener is never called, so the caller gets
        // no result at all.
        if (TextUtils.isEmpty(mobile)) {
            Log.i("MiGameSDK", "please input mobile number before acquire verify code!!!");
            return;
        }
        MobileUtils.requestVerifyCode(mobile, listener);
    }

    /**
     * 登录平台接口
     */
    public void loginUser(Activity activity, @LoginChannel int channel) {
        UserProxy.getInstance().loginChannelUser(activity, channel);
    }

    /**
     * 登录平台接口
     */
    public void loginMobileUser(Activity activity, OnLoginUserCallback listener) {
        MobileUtils.requestMobileUser(activity, listener);
    }

    /**
     * 登录平台接口
     */
    public void loginPhoneNumber(Activity activity, String mobile, String query, OnAuthListener listener) {
        if (activity == null || TextUtils.isEmpty(mobile)) {
            Log.e("MiGameSDK", "context or mobile error");
            return;
        }

        // A null or empty code falls back to the UserProxy channel login with the phone sign-in
        // constant; otherwise the number and code go to the server login in MobileUtils.
        if (TextUtils.isEmpty(query)) {
            UserProxy.getInstance().loginChannelUser(activity, Constants.USER_SIGN_IN_PHONE);
        } else {
            MobileUtils.requestMobileUser(activity, mobile, query, listener);
        }
    }

    public interface OnAuthListener {
        void onResult(boolean success, String message);
    }

    public interface OnAcquireListener {
        void onResult(boolean success, int code, String message);
    }

}

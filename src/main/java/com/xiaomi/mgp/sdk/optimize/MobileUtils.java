/*
 * Helpers behind LoginManager for one-tap and SMS-code phone login. One-tap calls reach a mobile
 * plugin manager only by reflection, found by class name at run time, so when it cannot be loaded
 * or invoked they fall back to an unavailable MobileBean or a CODE_LOGIN_CHANNEL_UNSUPPORT
 * failure; one-tap results come back through a dynamic proxy that ProxyHandler maps onto
 * OnLoginUserCallback. The SMS path posts JSON through HttpSender: requestVerifyCode asks for a
 * code, then requestMobileUser with number and code sends them through getMobileUserData to the
 * login URL. Both requests carry the configured appid and the fixed area code.
 */
package com.xiaomi.mgp.sdk.optimize;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.optimize.bean.MobileBean;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.plugins.login.OnLoginUserCallback;
import com.xiaomi.mgp.sdk.presenter.UserProxy;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.StampUtils;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.json.JSONObject;

public class MobileUtils {

    /**
     * Put into both the verify-code request and the login extension.
     */
    public static final String AREA_CODE_DEF = "86";

    public static final int mobile_sy = 23002;
    /**
     * mobile_vc is passed to the analytics events for the SMS-code login result.
     */
    public static final int mobile_vc = 23003;

    /**
     * 尝试获取当前设备是否支持一键登录
     */
    public static MobileBean acquireMobile() {
        try {
            // A missing class or method, or an exception thrown inside getMobile (wrapped in
            // InvocationTargetException), is caught below and turned into the fallback bean.
            Class<?> clazz = Class.forName("com.xiaomi.mgp.sdk.plugins.mobile.MobileManager");
            Method getInstanceMethod = clazz.getDeclaredMethod("getInstance");
            // getInstance is static, so the receiver argument given to invoke is ignored.
            Object manager = getInstanceMethod.invoke(clazz);
            Method getMobileMethod = clazz.getDeclaredMethod("getMobile");
            return (MobileBean) getMobileMethod.invoke(manager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Built from a type alone, so isAvaliable is false and every string is empty;
        // LoginManager.openProtocol then opens nothing.
        return new MobileBean(-999);
    }

    /**
     * 一键登录主流程
     */
    public static void requestMobileUser(Activity activity, OnLoginUserCallback listener) {
        try {
            Class<?> clazz = Class.forName("com.xiaomi.mgp.sdk.plugins.mobile.MobileManager");
            Method getInstanceMethod = clazz.getDeclaredMethod("getInstance");
            Object manager = getInstanceMethod.invoke(clazz);
            // OnMobileListener is only known by name, so a dynamic proxy implements it and
            // forwards each of its calls to ProxyHandler, which wraps the caller's callback.
            Class<?> mclazz = Class.forName("com.xiaomi.mgp.sdk.plugins.mobile.OnMobileListener");
            Method loginMethod = clazz.getDeclaredMethod("login", Activity.class, mclazz);
            Object object = Proxy.newProxyInstance(mclazz.getClassLoader(), new Class[]{mclazz}, new ProxyHandler(listener));
            loginMethod.invoke(manager, activity, object);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onLoginUserFailed(Constants.USER_SIGN_IN_PHONE, Constants.LoginUserCode.CODE_LOGIN_CHANNEL_UNSUPPORT);
            }
            Log.e("MiGameSDK", "Mobile login failed for unsupport");
        }
    }

    /**
     * 获取验证码接口
     */
    public static void requestVerifyCode(String mobile, final LoginManager.OnAcquireListener listener) {
        final long appId = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
        JSONObject param = new JSONObject();
        try {
            param.put("appid", appId);
            param.put("mobile", mobile);
            param.put("areaCode", AREA_CODE_DEF);
            param.put("nonce", StampUtils.randstamp(UrlPath.getInstance().login()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The post is asynchronous: this method returns at once and the result reaches the
        // listener through the callbacks below.
        HttpSender.sendAsyncPost(UrlPath.getInstance().getVerifyCode(), param, new HttpListener() {
            @Override
            public void onSuccess(int result, JSONObject data, String msg) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // If data has no verifyCode, getString throws before anything is put, the
                    // exception is caught, and success is still reported with the message "{}";
                    // otherwise the message is JSON holding isSuc, mobile and verifyCode.
                    String verifyCode = data.getString("verifyCode");
                    jsonObject.put("isSuc", true);
                    jsonObject.put("mobile", mobile);
                    jsonObject.put("verifyCode", verifyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i("MiGameSDK", "acquire verify code success");
                if (listener != null) {
                    listener.onResult(true, result, "" + jsonObject.toString());
                }
            }

            @Override
            public void onFailed(int reason, String msg) {
                Log.i("MiGameSDK", "acquire verify code failed");
                if (listener != null) {
                    // A failure passes the server reason as the code, with an empty message.
                    listener.onResult(false, reason, "");
                }
            }
        });
    }

    /**
     * 使用手机号+验证码的方式登录
     */
    public static void requestMobileUser(final Activity context, final String mobile, final String verify, final LoginManager.OnAuthListener listener) {
        Log.i("MiGameSDK", "start acquire user with mobile and verify code");

        // One analytics event marks the start; the result events are tracked in the callbacks
        // below.
        Analytics.track(BeanFactory.createLogin("165.63.3.1.2485", Constants.USER_SIGN_IN_PHONE));

        JSONObject ext = new JSONObject();
        try {
            ext.put("areaCode", AREA_CODE_DEF);
            ext.put("mobile", mobile);
            ext.put("verifyCode", verify);
            ext.put("loginType", "mgpmobile");
            ext.put("token", "");
            ext.put("accessToken", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On failure the error is tracked and shown as a toast, and the listener is told.
        getMobileUserData(Constants.USER_SIGN_IN_PHONE, ext, new HttpListener() {
            @Override
            public void onSuccess(int result, JSONObject data, String msg) {
                Analytics.track(BeanFactory.createLogin("165.63.7.1.7846", 0, "", Constants.USER_SIGN_IN_PHONE, mobile_vc));

                // The number is stored under the key "mobile" only after a successful login.
                SharedPreferencesUtil.getInstance().saveString("mobile", mobile);

                MiGameUser user = new MiGameUser(Constants.USER_SIGN_IN_PHONE, data);
                // MiToken.parse reads the same response data the user was just built from.
                MiToken.parse(data);

                if (listener != null) {
                    listener.onResult(true, data.toString());
                }

                // The OnAuthListener hears of the success first; only then does UserProxy receive
                // the built user with the success code.
                UserProxy.getInstance().deliverUserResult(51001, Constants.LoginUserCode.CODE_LOGIN_CHANNEL_SUCCESS, user);
            }

            @Override
            public void onFailed(int reason, String msg) {
                Analytics.track(BeanFactory.createLogin("165.63.7.1.7846", 1, "", Constants.USER_SIGN_IN_PHONE, mobile_vc));

                Analytics.track(BeanFactory.createLogin("165.63.3.1.2486", 1, 51002, Constants.USER_SIGN_IN_PHONE));

                showErrorTips(context, reason);

                if (listener != null) {
                    // The listener gets the server message, while the toast shown above is chosen
                    // from the numeric reason.
                    listener.onResult(false, msg);
                }
            }
        });
    }

    /**
     * Builds the shared login body (appid, channel, empty userName, timestamp, a nonce derived
     * from the login URL, and the caller's object nested under "extension") and posts it to the
     * login URL with the caller's listener.
     */
    private static void getMobileUserData(int channelCode, JSONObject extension, HttpListener listener) {
        final long appId = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
        JSONObject param = new JSONObject();
        try {
            param.put("appid", appId);
            param.put("channelId", channelCode);
            param.put("userName", "");
            param.put("timestamp", StampUtils.timestamp());
            param.put("nonce", StampUtils.randstamp(UrlPath.getInstance().login()));
            param.put("extension", extension);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpSender.sendAsyncPost(UrlPath.getInstance().login(), param, listener);
    }

    private static void showErrorTips(final Activity context, final int code) {
        // Posted through runOnMainThread so the toast is shown from the main thread whatever
        // thread calls this method.
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Reason 2005 shows the expired-code message, 2006 the code-or-number mismatch
                // message, and any other reason the generic retry message.
                if (code == 2005) {
                    Toast.makeText(context, "验证码已过期,请重新获取", Toast.LENGTH_SHORT).show();
                } else if (code == 2006) {
                    Toast.makeText(context, "验证码不匹配,请输入正确的验证码或手机号", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "验证码输入错误,请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Backs the dynamic OnMobileListener proxy: only onMobileResult calls are acted on, and every
     * call, of any method, is logged and returns null.
     */
    private static class ProxyHandler implements InvocationHandler {

        private final OnLoginUserCallback callback;

        public ProxyHandler(OnLoginUserCallback callback) {
            this.callback = callback;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Log.e("MiGameSDK", "invoke method->" + method.getName());
            Log.e("MiGameSDK", "invoke method args->" + Arrays.toString(args));

            if (method.getName().equals("onMobileResult")) {
                // Expects onMobileResult's arguments as (int, JSONObject, String) in that order;
                // the int arrives boxed as an Integer.
                parseResult((Integer) args[0], (JSONObject) args[1], (String) args[2]);
            }
            return null;
        }

        /**
         * The cancel code becomes onLoginUserCancel and the failed code onLoginUserFailed; any
         * other code counts as success and is passed on with its data, but a success with null
         * data reaches no callback.
         */
        private void parseResult(int code, JSONObject data, String msg) {
            if (code == Constants.LoginUserCode.CODE_LOGIN_CHANNEL_CANCEL) {
                if (callback != null) {
                    callback.onLoginUserCancel(Constants.USER_SIGN_IN_PHONE, code);
                }
            } else if (code == Constants.LoginUserCode.CODE_LOGIN_CHANNEL_FAILED) {
                if (callback != null) {
                    callback.onLoginUserFailed(Constants.USER_SIGN_IN_PHONE, code);
                }
            } else {
                if (callback != null && data != null) {
                    callback.onLoginUserSuccess(Constants.USER_SIGN_IN_PHONE, code, data);
                }
            }
        }

    }

}

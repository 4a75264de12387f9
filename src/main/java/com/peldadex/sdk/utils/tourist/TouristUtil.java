/*
 * Runs guest login. The public entry points record the tourist type, check the network, then ask
 * PeldaDexLoginController whether guest login is allowed. The answer arrives in canlogin_listener,
 * which falls back to the platform's standard login, fails with code 18, or branches on the stored
 * type. DEFAULT tries standard login first when the MiToken is not a tourist account, and
 * otherwise requests a guest token. DEVICE first needs a usable Android id and treats result code
 * 1002 as a cue for standard login. Along these paths, status ends at 2 when the result goes back
 * through onAuthResult and at 1 when control passes to standard login.
 */
package com.peldadex.sdk.utils.tourist;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.CanTouristLoginListener;
import com.peldadex.sdk.ReportSDK;
import com.peldadex.sdk.PeldaDexLoginController;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.platform.PeldaDexPlatform;
import com.peldadex.sdk.plugin.PeldaDexUser;
import com.peldadex.sdk.task.TouristLoginTask;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.plugins.login.VisitorID;

import java.lang.ref.WeakReference;

/**
 * 游客模式工具类
 * 封装判断，API操作使用
 */


public class TouristUtil {
    /**
     * 初始化状态
     **/
    private static final int STATUS_INIT = 1;
    /**
     * 失败状态
     **/
    private static final int STATUS_FAILEED = 2;
    /**
     * Starts at STATUS_INIT, and checkLoginStatus can reset it to that value; outside callers read
     * it through getStatus.
     */
    private int status = STATUS_INIT;
    private static TouristUtil mInstance;
    /**
     * 上下文
     **/
    private WeakReference<Activity> mWrfActivity;
    /**
     * 当前走了游客接口，默认为false
     **/
    private boolean isTouristApi = false;
    public static final String TAG = "PeldaDexSDK_TOURIST";

    private static final String PLUGIN_METHOD_GENERATEVISITOR = "generateVisitor";
    private static final String PLUGIN_METHOD_LOGIN = "login";

    private TouristUtil() {
    }

    /**
     * Lazily creates the single shared instance on first call.
     */
    public static TouristUtil get() {
        if (mInstance == null) {
            mInstance = new TouristUtil();
        }
        return mInstance;
    }

    /**
     * 游客登录入口
     * 默认类型走这里，当前接口默认类型为DEFAULT，
     */
    public void touristLogin(Activity context) {
        Log.i(TAG, "touristLogin: begin");
        init(context, TouristType.DEFAULT);

    }

    /**
     * 设备类型游客登录入口
     */
    public void touristLoginForDevice(Activity context) {
        Log.i(TAG, "touristLoginForDevice: begin");
        init(context, TouristType.DEVICE);
    }

    /**
     * 初始化
     */
    private void init(Activity context, TouristType touristType) {
        // A null context returns before isTouristApi is set, so no callback of any kind fires.
        if (context == null) {
            Log.i(TAG, "TouristUtil init context is null");
            return;
        }
        // This is set before the network check, so isTouristApi reads true even when the attempt
        // stops for lack of network.
        isTouristApi = true;
        //刷新session
        ReportSDK.getInstance().updateASession();
        // With no network, code 5 goes out through onResult rather than onAuthResult, and status
        // is left unchanged.
        if (!PeldaDexSDK.getInstance().checkNetworkAvailableNotify(context)) {
            PeldaDexSDK.getInstance().onResult(5, "network is not available");
            Log.i(TAG, "TouristUtil init network is not available");
            return;
        }
        // Later callbacks call mWrfActivity.get(), which yields null if the activity has been
        // collected in the meantime.
        mWrfActivity = new WeakReference<>(context);
        //上报初始化
        Analytics.track(BeanFactory.createLogin("165.63.1.1.6656"));
        // canlogin_listener reads the type back from the SDK when the answer arrives, so it must
        // be stored before checkTouristLogin is called.
        PeldaDexSDK.getInstance().setTouristType(touristType);
        //执行游客模式
        PeldaDexLoginController.getInstance().checkTouristLogin(canlogin_listener);
        //上报登录 -2，进行登录input
        Analytics.track(BeanFactory.createLogin("165.1.0.1.19685"));
    }

    /**
     * 默认类别 -登录逻辑
     */
    private void defaultTouristLogin() {
        Log.i(TAG, "TouristUtil defaultTouristLogin");

        // Marking status 2 before the request means every outcome of this request, success
        // included, leaves status at 2.
        track(true);
        PeldaDexLoginController.getInstance().touristLogin(mWrfActivity.get(),new TouristLoginTask.OnLoginFinishedListener() {
            @Override
            public void onResult(UToken token) {
                // A missing token is reported as an auth failure built with code -1.
                if (token == null) {
                    Log.i(TAG, "defaultTouristLogin request token is null");
                    track(true);
                    PeldaDexSDK.getInstance().onAuthResult(new UToken(-1));
                    return;
                }
                int code = token.getCode();
                //上报输出 -2，进行登录output
                Analytics.track(BeanFactory.createLogin("165.1.0.1.19691", (code == 1 ? 0 : 1), code));
                //请求Token回调
                PeldaDexSDK.getInstance().onAuthResult(token);
                // generateVisitor runs only after the auth callback, and only when the token
                // reports success and the channel plugin implements that method.
                if (token.isSuc() && isSupport(PLUGIN_METHOD_GENERATEVISITOR)){
                    Log.i(TAG, "touristLogin generateVisitor");
                    PeldaDexUser.getInstance().generateVisitor();
                }
            }
        });
        //发送登录 -1，进行登录主流程
        Analytics.track(BeanFactory.createLogin("165.1.0.1.19690"));
    }

    /**
     * 默认类别，检查游客登录的条件1、是否是游客账号模式  2、是否渠道中有“普通登录接口”
     *
     * @return true 已转到普通登录
     */
    private boolean defaultLoginCheck() {
        MiToken xmToken = MiToken.getInstance();
        // For example, no MiToken gives false, a tourist-account MiToken gives false, and a
        // non-tourist account whose plugin lacks login also gives false.
        boolean canLogin = xmToken != null && !xmToken.isTouristAccount() && isSupport(PLUGIN_METHOD_LOGIN);
        // The reported flag is inverted: it is 1 when standard login is not possible.
        Analytics.track(BeanFactory.createLogin("165.1.0.1.19688", !canLogin ? 1 : 0,""));
        if (canLogin) {
            Log.i(TAG, "TouristUtil defaultLoginCheck true");
            track(false);
            PeldaDexPlatform.getInstance().login(mWrfActivity.get());
            return true;
        } else {
            Log.i(TAG, "TouristUtil defaultLoginCheck false");
            return false;
        }
    }

    /**
     * 是否有设备信息
     */
    private boolean hasDeviceInfo() {
        // Reads VisitorID.sAndroidId each time it is called, so both checks in the device flow see
        // its current value.
        return checkDeviceCanUse(VisitorID.sAndroidId);
    }
    /**
     * 是否是渠道标准接口
     */
    private boolean isSupport(String method) {
        return PeldaDexUser.getInstance().isSupport(method);
    }

    /**
     * 默认游客模式
     */
    private void touristLogin() {
        Log.i(TAG, "TouristUtil touristLogin");
        //如果需要走登录，则直接登录
        if (defaultLoginCheck()) {
            return;
        }
        defaultTouristLogin();
    }

    /**
     * 设备类别
     */
    private void touristLoginForDevice() {
        Log.i(TAG, "TouristUtil touristLoginForDevice");
        //检查设备信息
        Analytics.track(BeanFactory.createLogin("165.1.0.1.19689",!hasDeviceInfo() ? 1 : 0,""));
        if (hasDeviceInfo()) {
            if (defaultLoginCheck()) {
                return;
            }
            PeldaDexLoginController.getInstance().touristLogin(mWrfActivity.get(),new TouristLoginTask.OnLoginFinishedListener() {
                @Override
                public void onResult(UToken token) {
                    if (token == null) {
                        Log.i(TAG, "touristLoginForDevice request token is null");
                        track(true);
                        PeldaDexSDK.getInstance().onAuthResult(new UToken(-1));
                        return;
                    }
                    int code = token.getCode();
                    //上报输出 -2，进行登录output
                    Analytics.track(BeanFactory.createLogin("165.1.0.1.19691", (code == 1 ? 0 : 1), code));

                    // Any code other than 1002 goes straight to the auth callback. Code 1002
                    // switches to standard login when the plugin supports it; otherwise the token
                    // goes to the callback without generateVisitor.
                    if (code!= 1002) {
                        track(true);
                        //请求Token回调
                        PeldaDexSDK.getInstance().onAuthResult(token);
                        if (token.isSuc() && isSupport(PLUGIN_METHOD_GENERATEVISITOR)){
                            Log.i(TAG, "touristLoginForDevice generateVisitor 2");
                            PeldaDexUser.getInstance().generateVisitor();
                        }
                    } else {
                        if(isSupport(PLUGIN_METHOD_LOGIN)){
                            Log.i(TAG, "touristLoginForDevice login 2");
                            track(false);
                            PeldaDexPlatform.getInstance().login(mWrfActivity.get());
                            // The return skips the result log below, because no auth result is
                            // delivered on this path.
                            return;
                        }else{
                            track(true);
                            //请求Token回调
                            PeldaDexSDK.getInstance().onAuthResult(token);
                        }
                    }
                    Log.i(TAG, "touristLoginForDevice onAuthResult:"+code);
                }
            });
            //发送登录 -1，进行登录主流程
            Analytics.track(BeanFactory.createLogin("165.1.0.1.19690"));
        } else {
            // Without a usable device id, standard login is used if available; otherwise the flow
            // fails with code 31004.
            if(isSupport(PLUGIN_METHOD_LOGIN)){
                Log.i(TAG, "TouristUtil no device id:login");
                track(false);
                PeldaDexPlatform.getInstance().login(mWrfActivity.get());
            }else{
                Log.i(TAG, "TouristUtil no device id:callback");
                status = STATUS_FAILEED;
                PeldaDexSDK.getInstance().onAuthResult(new UToken(31004));
            }
        }
    }

    /**
     * @param isSdkCallback 是否是sdk的回调
     */
    private void track(boolean isSdkCallback) {
        // true gives STATUS_FAILEED (2) and false gives STATUS_INIT (1); the new status is
        // reported each time.
        status = isSdkCallback ? STATUS_FAILEED : STATUS_INIT;
        Analytics.track(BeanFactory.createLogin("165.63.2.1.18932", status));
    }

    /**
     * 对向外暴露登录登录失败的状态
     */
    public int getStatus() {
        return status;
    }

    /**
     * 将状态对外置回初始化状态
     */
    public void checkLoginStatus() {
        // The guard has no effect on the outcome: status always ends as STATUS_INIT.
        if (status != STATUS_INIT) {
            status = STATUS_INIT;
        }
    }

    public boolean isTouristApi() {
        return isTouristApi;
    }

    /**
     * 检查设备是否可以使用
     *
     * @param android_id
     * @return true 可以; false 不可以使用设备模式
     */
    private boolean checkDeviceCanUse(String android_id) {
        // Null, empty and one-character ids are rejected. For example, "a" is false, "aaaa" is
        // false and "ab" is true.
        if (TextUtils.isEmpty(android_id) || android_id.length() < 2) return false;
        char[] rst = android_id.toCharArray();
        //如果所有字符都相同，则该值无效
        //取第一个字符
        char tmp = rst[0];
        // Returns true at the first character that differs from the first one; reaching the end
        // means all characters are identical.
        for (int i = 1; i < rst.length; i++) {
            if (tmp != rst[i])
                return true;
        }
        return false;
    }


    /**
     * Created as a field initializer with the singleton and passed to checkTouristLogin on every
     * init call.
     */
    private CanTouristLoginListener canlogin_listener = new CanTouristLoginListener() {
        @Override
        public void onTouristResult(int type, boolean canLogin) {
            Log.i(TAG, "CanTouristLogin call back:" + canLogin);
            //判断结果，是否走标准，还是XM游客模式

            //上报输出 -2，进行登录output
            Analytics.track(BeanFactory.createLogin("165.1.0.1.19686", (type == 1 ? 0 : 1), type, canLogin ? 0 : 1));//失败了为1
            // Refused guest login falls back to standard login, or fails with code 18 when the
            // plugin has no login method.
            if (!canLogin) {
                //检查渠道插入登录接口
                boolean can = isSupport(PLUGIN_METHOD_LOGIN);
                //上报不可登录 -2，进行登录cf input
                Analytics.track(BeanFactory.createLogin("165.1.0.1.19687", !can ? 1 : 0, ""));//失败了为1
                if (can) {
                    track(false);
                    PeldaDexPlatform.getInstance().login(mWrfActivity.get());
                } else {
                    status = STATUS_FAILEED;
                    PeldaDexSDK.getInstance().onAuthResult(new UToken(18));
                }
                return;
            }
            // The type is read from the SDK when the callback runs, not captured at init.
            if (PeldaDexSDK.getInstance().getTouristType() == TouristType.DEFAULT) {
                touristLogin();
            } else {
                touristLoginForDevice();
            }
        }

    };
}

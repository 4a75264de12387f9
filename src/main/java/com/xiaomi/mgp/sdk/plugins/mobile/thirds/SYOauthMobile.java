/*
 * Wraps the one-key login SDK: init starts it, two fetch paths read the device's phone number, and
 * login obtains a login token. The fetches turn the SDK's asynchronous phone-info callback into a
 * blocking call. A CountDownLatch is stored in the shared countDownLatch field, prefetchMobile
 * starts the request, and sy_get_listener fills mBean and releases the latch, so the caller waits
 * at most a few seconds. A MobileBean built with -999 is returned when no number is available.
 * init or login must run first, because prefetchMobile reads the stored context.
 */
package com.xiaomi.mgp.sdk.plugins.mobile.thirds;

import android.content.Context;
import android.util.Log;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.LoginAuthListener;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.optimize.bean.MobileBean;
import com.xiaomi.mgp.sdk.plugins.mobile.OnMobileListener;
import com.xiaomi.mgp.sdk.plugins.mobile.constant.MobileType;
import com.xiaomi.mgp.sdk.utils.SdkUtils;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SYOauthMobile {
    /**
     * Shared between the fetch paths and sy_get_listener. The callback counts it down and sets it
     * to null, so the next fetch creates a fresh one.
     */
    private CountDownLatch countDownLatch;
    private static final int CODE_INIT_SUC = 1022;
    private static final int CODE_AUTH_SUC = 1000;
    /**
     * Same value as CODE_INIT_SUC, but checked against phone-info results.
     */
    private static final int CODE_PREF_SUC = 1022;
    private static final int TypeCode = 23002;
    private WeakReference<Context> mContextWeakRef;
    /**
     * Holds the last parsed number and is never reset to null, so a later failed or timed-out
     * fetch still returns it.
     */
    private MobileBean mBean;
    /**
     * Set only by the init callback on code 1022. getMobile refuses to fetch until then, while
     * getMobileInfo does not check it.
     */
    private boolean isInit = false;

    private static class Holder {
        private static final SYOauthMobile mInstance = new SYOauthMobile();
    }

    public static SYOauthMobile getInstance() {
        return Holder.mInstance;
    }

    /**
     * Blocks the calling thread for up to 5 seconds; an interrupt ends the wait early and falls
     * through to the same mBean check.
     */
    public MobileBean getMobile() {
        if (!isInit){
            return new MobileBean(-999);
        }
        // The latch exists before prefetchMobile starts, so the callback can count it down even if
        // it fires at once. The wait holds its own reference, since the callback clears the field.
        CountDownLatch latch = countDownLatch = new CountDownLatch(1);
        prefetchMobile();
        try {
            Log.e("MiGameSDK","sy get phone info wait");
            latch.await(5, TimeUnit.SECONDS);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (mBean != null) {
            return mBean;
        }
        return new MobileBean(-999);
    }

    /**
     * Runs InfoHandler on the SDK thread pool and blocks on future.get until it returns, including
     * its wait of up to 3 seconds. Any exception from the task yields the -999 bean.
     */
    public MobileBean getMobileInfo() {
        Future<MobileBean> future = SdkUtils.getThreadPool().submit(new InfoHandler());
        MobileBean ret = null;
        try {
            ret = future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (null != ret) ? ret : new MobileBean(-999);
    }

    /**
     * Keeps only a weak reference to ctx and starts SDK init. isInit turns true later, when
     * sy_init_listener gets code 1022, so a getMobile call right after init still returns the -999
     * bean.
     */
    public void init(Context ctx, String appId, String appKey) {
        mContextWeakRef = new WeakReference<>(ctx);
        OneKeyLoginManager.getInstance().init(ctx, appId,
                sy_init_listener);
    }

    private final InitListener sy_init_listener = new InitListener() {
        @Override
        public void getInitStatus(int code, String result) {
            Log.i("MiGameSDK", "sy get init result code:" +
                    code + "  mesg:" + result);
            switch (code) {
                case CODE_INIT_SUC: {
                    isInit = true;
                    break;
                }
            }
        }
    };

    /**
     * On any code other than CODE_PREF_SUC, only an analytics event with status 1 is tracked and
     * mBean stays as it was. On success, the result JSON's number, telecom and protocolUrl fill a
     * new bean, with the telecom code turned into display text by OauthUtils. Status 0 is tracked
     * even if parsing threw.
     */
    private final GetPhoneInfoListener sy_get_listener = new GetPhoneInfoListener() {

        @Override
        public void getPhoneInfoStatus(int code, String result) {
            Log.i("MiGameSDK","prefetch phone info code->"+code);
            if (code != CODE_PREF_SUC) {
                Analytics.track(BeanFactory.createLogin(
                            "165.63.7.1.7844",
                            1,
                            "",
                            Constants.USER_SIGN_IN_PHONE,
                            TypeCode
                    ));
            } else {
                try {
                    JSONObject resultObj = new JSONObject(result);
                    mBean = new MobileBean
                            .Builder(MobileType.shanyanAuth.getCode())
                            .setAvaliable(true)
                            .setMobile(resultObj.optString("number"))
                            .setTelecom(OauthUtils.getTelecom(resultObj.optString("telecom")))
                            .setProtocolName(OauthUtils.getProtocol(resultObj.optString("telecom")))
                            .setProtocolUrl(resultObj.optString("protocolUrl"))
                            .build();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Analytics.track(BeanFactory.createLogin(
                            "165.63.7.1.7844",
                            0,
                            "",
                            Constants.USER_SIGN_IN_PHONE,
                            TypeCode
                    ));
            }

            // Runs for every result, so a waiting fetch is released on failure too rather than
            // sitting out its timeout.
            if (countDownLatch != null) {
                countDownLatch.countDown();
                countDownLatch = null;
            }
        }
    };

    private class InfoHandler
            implements Callable<MobileBean> {

        @Override
        public MobileBean call() throws Exception {
            // A latch is created only if none is pending, before the fetch starts so its callback
            // cannot be missed, and the wait is capped at 3 seconds.
            CountDownLatch latch = countDownLatch;
            if (latch == null){
                latch = countDownLatch = new CountDownLatch(1);
            }
            prefetchMobile();
            latch.await(3000, TimeUnit.MILLISECONDS);
            // Stores the -999 bean in mBean, so later calls see a non-null mBean holding it.
            if (mBean == null) {
                mBean = new MobileBean(-999);
            }
            return mBean;
        }
    }

    /**
     * Clears the SDK's cached scrip through the application context, then requests phone info with
     * sy_get_listener as the callback.
     */
    private void prefetchMobile() {
        OneKeyLoginManager.getInstance()
                .clearScripCache(mContextWeakRef.get().getApplicationContext());
        OneKeyLoginManager.getInstance().getPhoneInfo(sy_get_listener);
    }

    /**
     * Replaces the stored context, then runs the SDK login. On code 1000, the result JSON is
     * tagged as a flashMobile login with empty accessToken, mobile, verifyCode and areaCode
     * fields, and passed to listener as a channel success. If result is not valid JSON, the
     * listener gets null data. Any other code reports failure with null data and an empty message,
     * and only the success path tracks an analytics event.
     */
    public void login(Context context, final OnMobileListener listener) {
        mContextWeakRef = new WeakReference<>(context);
        OneKeyLoginManager.getInstance().loginAuth(new LoginAuthListener() {
            @Override
            public void getLoginTokenStatus(int code, String result) {
                if (code == CODE_AUTH_SUC) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        jsonObject.put("loginType", "flashMobile");
                        jsonObject.put("accessToken", "");
                        jsonObject.put("mobile", "");
                        jsonObject.put("verifyCode", "");
                        jsonObject.put("areaCode", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (listener != null) {
                        listener.onMobileResult(Constants.LoginUserCode.CODE_LOGIN_CHANNEL_SUCCESS, jsonObject, "success");
                    }
                    Analytics.track(BeanFactory.createLogin(
                            "165.63.7.1.7845",
                            0, "",
                            Constants.USER_SIGN_IN_PHONE,
                            TypeCode
                    ));
                }else {
                    if (listener != null) {
                        listener.onMobileResult(Constants.LoginUserCode.CODE_LOGIN_CHANNEL_FAILED, null, "");
                    }
                }
            }
        });
    }
}

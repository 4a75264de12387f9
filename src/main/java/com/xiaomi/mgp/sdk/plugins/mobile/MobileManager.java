/*
 * A singleton that chooses and drives the phone-login path. init posts the app id to the config
 * endpoint and looks for a loginConfig entry that matches the phone channel and the shanyanAuth
 * sub-channel. Only such a match switches mMobileType to shanyanAuth and initialises SYOauthMobile
 * with that entry's credentials; any other response or a failure leaves verfiyCode. login stores
 * the listener and runs MobileRequstTask, which fetches the mobile info off the UI thread and then
 * opens MobileActivity. The onGetMobileInfo* callbacks report through that stored listener, so
 * login must be called first.
 */
package com.xiaomi.mgp.sdk.plugins.mobile;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.dialogs.ProcessingDialog;
import com.xiaomi.mgp.sdk.optimize.bean.MobileBean;
import com.xiaomi.mgp.sdk.plugins.mobile.constant.MobileType;
import com.xiaomi.mgp.sdk.plugins.mobile.listener.OnGetVerifyCodeListener;
import com.xiaomi.mgp.sdk.plugins.mobile.thirds.SYOauthMobile;
import com.xiaomi.mgp.sdk.utils.AsyncTaskUtils;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.StampUtils;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileManager {

    /**
     * Written only by login and read by the onGetMobileInfo* callbacks, so a second login replaces
     * the listener that an earlier flow would report to.
     */
    private OnMobileListener mMobileListener;

    /**
     * Null until init's HTTP callback runs, then either shanyanAuth or verfiyCode.
     */
    private MobileType mMobileType;

    /**
     * Holder idiom: the JVM builds mInstance once, thread-safely, the first time getInstance
     * touches Holder.
     */
    private static class Holder
    {
        public static final MobileManager mInstance = new MobileManager();
    }

    public static MobileManager getInstance()
    {
        return Holder.mInstance;
    }

    public void init(final Activity context)
    {
        long appId = MiGameSdk.getInstance().getAppId();
        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("appid", appId);
            requestObj.put("sdkVersion", "1.8.3");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = UrlPath.getInstance().fetchConfigs();
        HttpSender.sendAsyncPost(url, requestObj, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject response, String msg) {
                // A null body or a missing loginConfig key falls back to the verify-code path.
                if (null == response || response.isNull("loginConfig")) {
                    mMobileType = MobileType.verfiyCode;
                    return;
                }
                JSONArray jsonArray = response.optJSONArray("loginConfig");
                if (jsonArray == null || jsonArray.length() == 0) {
                    mMobileType = MobileType.verfiyCode;
                    return;
                }

                String appId = "";
                String appKey = "";
                int channelId = -999;
                String subChannel = "";
                // Takes the first entry whose channelId equals USER_SIGN_IN_PHONE and whose
                // subChannel matches shanyanAuth's description. For example, with entries [other,
                // match, match] the loop breaks at index 1 and keeps that entry's appid and
                // appKey.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = (JSONObject) jsonArray.opt(i);
                    channelId = object.optInt("channelId");
                    subChannel = object.optString("subChannel");
                    // 移动认证类型
                    if (channelId == Constants.USER_SIGN_IN_PHONE && subChannel.equals(MobileType.shanyanAuth.getDesc())) {
                        appId = object.optString("appid");
                        appKey = object.optString("appKey");
                        break;
                    }
                }
                // channelId and subChannel still hold the last entry read. This test is therefore
                // true only when the loop broke on a match; a loop that ran to the end stopped on
                // a non-matching entry, so verfiyCode is chosen.
                if (channelId == Constants.USER_SIGN_IN_PHONE && subChannel.equals(MobileType.shanyanAuth.getDesc())) {
                    mMobileType = MobileType.shanyanAuth;
                    SYOauthMobile.getInstance().init(context, appId, appKey);
                } else {
                    mMobileType = MobileType.verfiyCode;
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e("MiGameSDK", "mobile manager get configs failed");
                mMobileType = MobileType.verfiyCode;
            }
        });
    }


    public MobileBean getMobile() {
        return SYOauthMobile.getInstance().getMobile();
    }

    /**
     *  获取手机验证码
     */
    public void getVerifyCode(final String mobile, final OnGetVerifyCodeListener listener)
    {
        Log.i("MiGameSDK" , "get verify code start");
        // Unlike init, which asks MiGameSdk for the app id directly, this reads it from the SDK
        // configurations under the key appid.
        long appId = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");

        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("appid", appId);
            requestObj.put("mobile", mobile);
            requestObj.put("areaCode", "86");
            // The nonce is built from the login URL, not from the verify-code URL that this
            // request is posted to.
            requestObj.put("nonce", StampUtils.randstamp(UrlPath.getInstance().login()));
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        HttpSender.sendAsyncPost(UrlPath.getInstance().getVerifyCode(), requestObj, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject jsonObject, String msg) {
                // If the response is null or has no verifyCode, the exception is caught before
                // isSuc is put, and the listener still gets true with "{}".
                JSONObject dataObj = new JSONObject();
                try {
                    String verifyCode = jsonObject.getString("verifyCode");
                    dataObj.put("isSuc", true);
                    dataObj.put("mobile", mobile);
                    dataObj.put("verifyCode", verifyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i("MiGameSDK" , "get verify code success");
                if (listener != null) {
                    listener.onResult(true, code, dataObj.toString() + "");
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.i("MiGameSDK" , "get verify code failed");
                if (listener != null) {
                    // On failure the payload is an empty string, not JSON, so listeners must check
                    // the boolean before parsing.
                    listener.onResult(false, code, "");
                }
            }
        });
    }
    
    /**
     *  获取手机号信息后拉起手机登录页面。
     */
    public void login(final Activity activity, OnMobileListener listener)
    {
        // The listener is stored before the task starts because the onGetMobileInfo* callbacks
        // read it later.
        this.mMobileListener = listener;
        AsyncTaskUtils.exeNetWorkTask(new MobileRequstTask(activity));
    }

    /**
     * false goes through login, which fetches the info and opens MobileActivity; true hands the
     * listener straight to SYOauthMobile and leaves mMobileListener unchanged.
     */
    public void loginSYOauth(Activity activity, boolean isShanyanOauth, OnMobileListener listener) {
        if (!isShanyanOauth) {
            login(activity, listener);
        } else {
            SYOauthMobile.getInstance().login(activity, listener);
        }
    }


    /**
     *  使用验证码一键登录
     */
    public void loginVCOauth(String mobile, String verifyCode, OnMobileListener listener)
    {
        // No request is sent: the mobile and code are packed with empty token fields and loginType
        // mgpmobile, then reported at once as a channel success. The code is not checked here.
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("areaCode", "86");
            dataObj.put("mobile", mobile);
            dataObj.put("verifyCode", verifyCode);
            dataObj.put("token", "");
            dataObj.put("accessToken", "");
            dataObj.put("loginType", "mgpmobile");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (listener != null) {
            listener.onMobileResult(Constants.LoginUserCode.CODE_LOGIN_CHANNEL_SUCCESS, dataObj, "success");
        }
    }

    /**
     *  获取到移动综合数据
     */
    public void onGetMobileInfoSuccess(MobileType type, JSONObject jsonObject, String msg)
    {
        // type and msg are ignored; the JSON is forwarded unchanged with a fixed "success"
        // message.
        if (mMobileListener != null) {
            mMobileListener.onMobileResult(Constants.LoginUserCode.CODE_LOGIN_CHANNEL_SUCCESS, jsonObject, "success");
        }
    }

    public void onGetMobileInfoFailed(MobileType type, String msg)
    {
        // Failure and cancel both pass null data, so listeners must not read the data for those
        // codes.
        if (mMobileListener != null) {
            mMobileListener.onMobileResult(Constants.LoginUserCode.CODE_LOGIN_CHANNEL_FAILED, null, "failed");
        }
    }

    public void onGetMobileInfoCancel(MobileType type)
    {
        if (mMobileListener != null) {
            mMobileListener.onMobileResult(Constants.LoginUserCode.CODE_LOGIN_CHANNEL_CANCEL, null, "cancel");
        }
    }

    /**
     *  获取手机号信息并拉起一键登录页面的异步任务
     */
    public static class MobileRequstTask extends AsyncTask<Void, Void, String> {
        /**
         * Weak references keep a task that is still pending from holding the Activity or the
         * dialog in memory.
         */
        private final WeakReference<Activity> activityWeakReference;

        private WeakReference<ProcessingDialog> dialogWeakReference;

        private MobileBean mInfo;

        public MobileRequstTask(Activity context) {
            activityWeakReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The progress dialog is created on the UI thread against the launching Activity,
            // before the background fetch begins.
            if (dialogWeakReference == null) {
                ProcessingDialog dialog = new ProcessingDialog(activityWeakReference.get());
                dialogWeakReference = new WeakReference<>(dialog);
            }
            dialogWeakReference.get().show();
        }

        @Override
        protected String doInBackground(Void... voids)
        {
            // This runs on a worker thread. The result goes into mInfo rather than the return
            // value, and onPostExecute reads it only after this method returns.
            mInfo = SYOauthMobile.getInstance().getMobileInfo();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.i("MiGameSDK", "ready to open mobileActivity");
            if (dialogWeakReference != null) {
                dialogWeakReference.get().dismiss();
            }
            // MobileActivity is opened even when mInfo is null.
            MobileActivity.startActivityForResult(activityWeakReference.get(), mInfo);
        }
    }
}

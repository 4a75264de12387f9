/*
 * Entry point for reporting: a lazily created singleton that holds the application, context,
 * report settings and current user id, and forwards game and ad events to ReportManager. init does
 * its full setup only in the main process. There it validates the ReportInfo and prepares local
 * storage, the union id preferences and DataSDK. If the privacy policy is accepted, it then
 * collects device info, starts OneTrack when no platform class is present, and requests
 * permissions; the permission callback finishes setup and starts the heartbeat. The event methods
 * shown return early while isInit is false, and onDestory clears it again, which lets a later init
 * run.
 */
package com.peldadex.sdk.adreport;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.peldadex.sdk.ReportConfigs;
import com.peldadex.sdk.ReportSDK;
import com.peldadex.sdk.adreport.bean.FcAdInfo;
import com.peldadex.sdk.adreport.bean.FcOrderInfo;
import com.peldadex.sdk.adreport.data.datasdk.DataSDK;
import com.peldadex.sdk.adreport.enu.AdEvent;
import com.peldadex.sdk.adreport.enu.AdFormat;
import com.peldadex.sdk.adreport.enu.AdGroup;
import com.peldadex.sdk.adreport.greendao.GreenDaoManager;
import com.peldadex.sdk.adreport.plugin.ReportManager;
import com.xiaomi.mgp.sdk.utils.SdkUtils;

import java.util.Objects;

import org.json.JSONObject;

/**
 * 上报核心类.
 */
public class ReportHelper {

    private static final String TAG = "FC_ADREPORT";

    /**
     * These fields are static so that getApplication and getContext work without the instance;
     * both stay null until init runs.
     */
    private static Application mApplication;
    private static Context mContext;
    private static ReportHelper mInstance;
    private String mFcChannel = "";
    private String mSdkVersion;
    /**
     * Set by onLoginFinished and onRegister and passed along with orders, purchases and ad
     * reports; HeartbeatManager also reads it through getUserId.
     */
    private String mUserId = "";
    private ReportInfo mReportInfo;
    /**
     * Turns true at the end of init, including in non-main processes and before the permission
     * callback has run, and false again in onDestory; while privacy is not accepted it stays
     * false.
     */
    private boolean isInit = false;

    private ReportHelper() {
    }

    public static Application getApplication() {
        return mApplication;
    }

    public static Context getContext() {
        return mContext;
    }

    public static ReportHelper getInstance() {
        if (mInstance == null) {
            synchronized (ReportHelper.class) {
                if (mInstance == null) {
                    mInstance = new ReportHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * 如果platform不存在，则启动onetrack
     */
    private void initOneTrack() {
        Class<?> platformClazz = null;
        try {
            platformClazz = Class.forName("com.peldadex.sdk.platform.PeldaDexPlatform");
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "ClassNotFoundException  com.peldadex.sdk.platform.PeldaDexPlatform");

        }
        if (platformClazz == null) {
            // The config marks the app as non-global and passes on the privacy choice, so
            // ReportSDK follows the same consent as this helper.
            ReportConfigs configs = new ReportConfigs.Builder("", "")
                    .setGlobalApp(false)
                    .setCustomPrivacyPolicyAccepted(mReportInfo.isCustomPrivacyPolicyAccepted())
                    .create();
            ReportSDK.getInstance().init(mApplication, configs);
        }
    }

    /**
     * 获取应用id
     *
     * @return 应用id
     */
    public String getAppId() {
        if (mReportInfo != null) {
            return mReportInfo.getFcAppId();
        }
        return "";
    }

    /**
     * 获取应用key
     *
     * @return 应用key
     */
    public String getAppKey() {
        if (mReportInfo != null) {
            return mReportInfo.getFcAppKey();
        }
        return "";
    }

    /**
     * 获取渠道号.
     *
     * @return 渠道号
     */
    public String getFcChannel() {
        return mFcChannel;
    }

    public ReportInfo getReportInfo() {
        return mReportInfo;
    }

    public String getSdkVersion() {
        return mSdkVersion;
    }

    /**
     * 获取用户id
     *
     * @return 用户id
     */
    public String getUserId() {
        return mUserId;
    }

    /**
     * @return 是否接收隐私协议
     */
    public boolean isCustomPrivacyPolicyAccepted() {
        // Unlike the other getters, this one has no null fallback, so it needs mReportInfo, which
        // only main-process init sets.
        return mReportInfo.isCustomPrivacyPolicyAccepted();
    }

    /**
     * 是否打印日志.
     */
    public boolean isLogDebug() {
        if (mReportInfo != null) {
            return mReportInfo.isLogDebug();
        }
        return false;
    }

    /**
     * 创建订单上报，成功/失败都需要调用.
     *
     * @param orderInfo 订单信息
     */
    public void onCreateOrder(FcOrderInfo orderInfo) {
        if (!isInit) {
            Log.i(TAG, "ReportHelper not init");
            return;
        }
        ReportManager.getInstance().onCreateOrder(mUserId, orderInfo);
    }

    /**
     * 游戏关闭时调用.
     */
    public void onDestory() {
        if (!isInit) {
            Log.i(TAG, "ReportHelper not init");
            return;
        }
        // Stopping the heartbeat queues one last quit beat; clearing isInit afterwards lets the
        // next init run its full setup again.
        ReportManager.getInstance().onDestory();
        HeartbeatManager.getInstance().stopHeartbeat();
        isInit = false;
    }

    /**
     * 登入成功后上报.
     *
     * @param userId    用户ID
     * @param loginType 登陆类型
     * @param isSuccess 是否成功
     */
    public void onLoginFinished(String userId, String loginType, boolean isSuccess) {
        if (!isInit) {
            Log.i(TAG, "ReportHelper not init");
            return;
        }
        // The id is stored before forwarding so that later reports and heartbeats carry it,
        // whether or not the login succeeded.
        mUserId = userId;
        ReportManager.getInstance().onLoginFinished(userId, loginType, isSuccess);
    }

    /**
     * 用户退出登入调用.
     */
    public void onLogout() {
        if (!isInit) {
            Log.i(TAG, "ReportHelper not init");
            return;
        }
        ReportManager.getInstance().onLogout();
    }

    public void onPause() {
        if (!isInit) {
            Log.i(TAG, "ReportHelper not init");
            return;
        }
        ReportManager.getInstance().onPause();
    }

    /**
     * 支付完成调用.
     *
     * @param orderInfo 订单信息
     * @param isSuccess 是否成功
     */
    public void onPurchaseFinished(FcOrderInfo orderInfo, boolean isSuccess) {
        if (!isInit) {
            Log.i(TAG, "ReportHelper not init");
            return;
        }
        ReportManager.getInstance().onPurchaseFinished(mUserId, orderInfo, isSuccess);
    }

    /**
     * 注册用户上报.
     *
     * @param userId    用户tid
     * @param isSuccess 是否注册成功
     */
    public void onRegister(String userId, String registrationMethod, boolean isSuccess) {
        if (!isInit) {
            Log.i(TAG, "ReportHelper not init");
            return;
        }
        mUserId = userId;
        ReportManager.getInstance().onRegister(userId, registrationMethod, isSuccess);
    }

    /**
     * 权限获取回调.
     *
     * @param requestCode  请求码
     * @param permissions  权限列表
     * @param grantResults 权限结果状态
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void onResume() {
        if (!isInit) {
            Log.i(TAG, "ReportHelper not init");
            return;
        }
        ReportManager.getInstance().onResume();
    }

    /**
     * 广告上报.
     *
     * @param adInfo 广告信息
     */
    public void reportAdData(FcAdInfo adInfo) {
        if (!isInit) {
            Log.i(TAG, "ReportHelper not init");
            return;
        }
        ReportManager.getInstance().reportAdData(mUserId, adInfo);
    }

    /**
     * 广告上报.
     *
     * @param adGroupSdkId 广告商ID
     * @param adEvent      广告状态
     * @param adFormat     广告类型
     * @param fcAdInfo     广告信息
     */
    public void reportAdData(final AdGroup adGroupSdkId, final AdEvent adEvent, final AdFormat adFormat, final FcAdInfo fcAdInfo) {
        if (!isInit) {
            Log.i(TAG, "ReportHelper not init");
            return;
        }
        // A null ad info is dropped without a log line.
        if (fcAdInfo == null) {
            return;
        }
        // The enum values are copied into fcAdInfo on a pool thread, so the caller's object
        // changes after this method returns, and mUserId is read when the task runs.
        SdkUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                fcAdInfo.setAdEvent(adEvent.toString());
                fcAdInfo.setAdGroupSdkId(adGroupSdkId.getName());
                fcAdInfo.setAdFormat(adFormat.toString());
                ReportManager.getInstance().reportAdData(mUserId, fcAdInfo);
            }
        });
    }

    /**
     * 自定义事件上报.
     *
     * @param customType 自定义参数类型
     * @param content    参数内容
     */
    public void reportCustom(String customType, String content) {
        if (!isInit) {
            Log.i(TAG, "ReportHelper not init");
            return;
        }
        ReportManager.getInstance().reportCustom(customType, content);
    }

    /**
     * 自定义事件上报.
     *
     * @param customType 自定义参数类型
     * @param content    参数内容.
     */
    public void reportCustom(String customType, JSONObject content) {
        // content must be non-null; the init check happens in the String overload.
        reportCustom(customType, content.toString());
    }

    /**
     * 初始化方法.
     *
     * @param activity 当前处于前台的activity
     * @param info     初始化参数
     */
    public synchronized void init(final Activity activity, ReportInfo info) {
        Log.i(TAG, "ReportHelper init start");
        // A second call while already initialized only logs; because the method is synchronized,
        // two concurrent calls cannot both pass this check.
        if (isInit) {
            Log.i(TAG, "ReportHelper isInit=" + isInit);
            return;
        }
        long sTime = System.currentTimeMillis();
        mApplication = activity.getApplication();
        mContext = mApplication.getApplicationContext();
        mSdkVersion = "200020";
        // 当前进程名称
        String curProcessName = SdkUtils.getProcessName(mContext, Process.myPid());

        // 主进程初始化
        if (mApplication.getPackageName().equals(curProcessName)) {
            // Only the main process gets past this point. Other processes keep just the
            // application, context and SDK version, yet still end with isInit set to true.
            Log.i(TAG, "ReportHelper init in curProcess start");
            // A missing info, channel, app id or app key fails fast with a NullPointerException
            // that carries these messages.
            mReportInfo = Objects.requireNonNull(info);
            // The channel from info is passed through SdkUtils.getFinalFcChannel, and that result
            // is what getFcChannel returns.
            mFcChannel = SdkUtils.getFinalFcChannel(info.getFcChannel());
            Objects.requireNonNull(mFcChannel, "ReportHelper FcChannel is null");
            Objects.requireNonNull(mReportInfo.getFcAppId(), "RpeortInfo fcAppId null");
            Objects.requireNonNull(mReportInfo.getFcAppKey(), "RpeortInfo fcAppKey is null");

            // Failures in storage and preference setup are only printed, so init continues; if
            // UnionIdManager preferences were not set up, its getUnionId returns an empty string.
            try {
                GreenDaoManager.init();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                UnionIdManager.initPreferences(mContext);
            } catch (Throwable e) {
                e.printStackTrace();
            }


            DataSDK.initApplication(mApplication);

            boolean privacyPolicyAccepted = mReportInfo.isCustomPrivacyPolicyAccepted();
            // Without consent, only ReportTask is queued and init returns with isInit false, so
            // the event methods keep ignoring calls. Device info, OneTrack, permissions and the
            // heartbeat are not started, and a later init with consent can run setup again.
            if (!privacyPolicyAccepted) {
                Log.i(TAG, "ReportHelper isCustomPrivacyPolicyAccepted:" + privacyPolicyAccepted);
                isInit = false;
                SdkUtils.getThreadPool().submit(new ReportTask());
                return;
            }

            try {
                AdReportDeviceInfo.initDeviceInfo(activity);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            initOneTrack();

            // Runs after the permission request is answered and completes setup in this order:
            // device id, ReportManager, lifecycle tracking for the given activity, the heartbeat,
            // then ReportTask.
            PermissionCallback requestCallback = new PermissionCallback() {
                @Override
                public void onResult() {
                    try {
                        AdReportDeviceInfo.initDeviceId(activity);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    try {
                        ReportManager.getInstance().init();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    mApplication.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(activity));
                    HeartbeatManager.getInstance().startHeartbeat();
                    SdkUtils.getThreadPool().submit(new ReportTask());
                }
            };

            // On the main thread the request is handed to the pool through PermissionRequestTask;
            // on any other thread it is started directly.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                Log.i(TAG, "PermissionUtils requestAppPermission in main thread");
                SdkUtils.getThreadPool().submit(new PermissionRequestTask(activity, requestCallback));
            } else {
                Log.i(TAG, "PermissionUtils requestAppPermission in other thread");
                PermissionRequester.requestPermission(activity, requestCallback);
            }
            Log.i(TAG, "ReportHelper init in curProcess end");
        }
        // This is set as soon as the permission request is dispatched, so events can reach
        // ReportManager before onResult has called its init.
        isInit = true;
        // The timing covers only the synchronous part; work done later in the permission callback
        // is not included.
        Log.i(TAG, "ReportHelper init time:" + (System.currentTimeMillis() - sTime));
        Log.i(TAG, "ReportHelper init end \n\n ");
    }
}

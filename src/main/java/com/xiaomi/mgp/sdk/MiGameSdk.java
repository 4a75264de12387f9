/*
 * Sets up and runs a game SDK as one shared object. init reads the asset properties config and the
 * plugin JSON, picks the server base URL, and then asks the registered user listeners for privacy
 * consent. Only after consent does it set up the database, the user, pay and share proxies and the
 * async helpers, and report init success. The host activity forwards its lifecycle and external
 * callbacks here, and each is passed to the matching listener list. Result methods pass login,
 * logout, pay, product, share and visitor outcomes to the SDKListeners, mostly by posting to the
 * main thread.
 */
package com.xiaomi.mgp.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.constants.EnvConstants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.db.DBManagerOperation;
import com.xiaomi.mgp.sdk.listener.OnRequestPrivacyCallback;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.login.IUser;
import com.xiaomi.mgp.sdk.plugins.login.IUserListener;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.pay.IPay;
import com.xiaomi.mgp.sdk.plugins.pay.IPurchaseListener;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;
import com.xiaomi.mgp.sdk.plugins.utils.SupplementUtils;
import com.xiaomi.mgp.sdk.presenter.PayProxy;
import com.xiaomi.mgp.sdk.presenter.ShareProxy;
import com.xiaomi.mgp.sdk.presenter.UserProxy;
import com.xiaomi.mgp.sdk.utils.AsyncTaskUtils;
import com.xiaomi.mgp.sdk.utils.PluginParams;
import com.xiaomi.mgp.sdk.utils.PluginsUtil;
import com.xiaomi.mgp.sdk.utils.PropertiesUtils;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.utils.DurationTrack;
import com.peldadex.sdk.utils.DurationType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds all SDK-wide state, so init must run before any getter that reads the config, the plugins
 * or the context.
 */
public class MiGameSdk {

    /**
     * Created on the first getInstance call and reused after that; the private constructor leaves
     * this as the only way to get an instance.
     */
    private static MiGameSdk instance;

    /**
     * 游戏SDK接口回调监听
     */
    private List<SDKListener> gameSdkListeners = new CopyOnWriteArrayList<SDKListener>();

    /**
     * Activity相关生命周期监听
     */
    private List<IGameActivityListener> gameActivityListeners = new CopyOnWriteArrayList<IGameActivityListener>();
    /**
     * 外部拓展生命周期监听
     */
    private List<IExternalsListener> externalsListeners = new CopyOnWriteArrayList<IExternalsListener>();
    /**
     * 用户相关的生命周期监听
     */
    private List<IUserListener> userListeners = new CopyOnWriteArrayList<IUserListener>();
    /**
     * 充值相关的生命周期监听
     */
    private List<IPurchaseListener> purchaseListeners = new CopyOnWriteArrayList<IPurchaseListener>();

    /**
     * 隐私协议检查是否同意
     */
    private boolean privacyAccepted = false;

    private Activity context;
    private Context application;
    /**
     * Last login code stored by onLoginCompleted; it is reset to 0 only when that code is 51002.
     */
    private int userCode;
    /**
     * Stays null until a login arrives with code 51001 and a non-null user, and is set back to
     * null on code 51002.
     */
    private MiGameUser userInfo;
    private SDKConfigurations sdkConfigurations;
    private PluginParams pluginParams;

    /**
     * If this is set through setServerBaseUrl before init, init keeps it instead of reading the
     * config key.
     */
    private String serverBaseUrl;

    /**
     * 是否需要体验用户请求
     */
    private boolean needTouristLoginQuietly = false;
    private boolean isFasterLoginDefault = false;

    private MiGameSdk() {
    }

    /**
     * The null check has no synchronization, so the first call should come from a single thread,
     * normally the main thread.
     */
    public static MiGameSdk getInstance() {
        if (null == instance) {
            instance = new MiGameSdk();
        }
        return instance;
    }

    /**
     * 接口初始化
     *
     * @param context
     */
    public void init(Activity context, SDKListener gameSdkListener) {
        // Starts the init timer; it is stopped only on the consent path, after every module is set
        // up.
        DurationTrack.get().start(DurationType.D_INIT_MGP);
        this.context = context;
        // application holds the same Activity object, not the application context, so it lives as
        // long as that Activity.
        this.application = context;
        // Every listener list is cleared, so a second init drops earlier registrations:
        // gameSdkListeners ends with only the given listener and gameActivityListeners with only a
        // new SDKActivityListener.
        if (!externalsListeners.isEmpty()) {
            externalsListeners.clear();
        }
        if (!purchaseListeners.isEmpty()) {
            purchaseListeners.clear();
        }
        if (!userListeners.isEmpty()) {
            userListeners.clear();
        }

        if (!gameSdkListeners.isEmpty()) {
            gameSdkListeners.clear();
        }
        gameSdkListeners.add(gameSdkListener);
        if (!gameActivityListeners.isEmpty()) {
            gameActivityListeners.clear();
        }
        gameActivityListeners.add(new SDKActivityListener());

        // An empty map, for a missing or empty asset file, throws IllegalArgumentException and
        // stops init before plugins or consent.
        Map<String, String> sdkConfigs = PropertiesUtils.obtainAssetsConfigs(context, "mi_osdk_configs.properties");
        if (sdkConfigs.isEmpty()) {
            throw new IllegalArgumentException("OSDK初始化失败,请检查是否配置文件存在!!!");
        } else {
            sdkConfigurations = new SDKConfigurations(sdkConfigs);
        }

        // Plugin params are loaded before PluginsUtil.init and before onDestroy can read them
        // through getPluginParams.
        pluginParams = new PluginParams(PropertiesUtils.obtainAssetsPlugin(context, "osdk_plugins.json"));
        // 初始化PluginUtil
        PluginsUtil.init(context);

        // The two literals are always equal, so an empty base URL is always taken from
        // SDK_SERVER_BASEURL, and init throws if that key is missing or empty.
        if (TextUtils.isEmpty(serverBaseUrl)) {
            if (TextUtils.equals("cn", "cn")) {
                // 国内
                serverBaseUrl = sdkConfigurations.getString("SDK_SERVER_BASEURL");
                if (TextUtils.isEmpty(serverBaseUrl)) {
                    throw new IllegalArgumentException("OSDK初始化失败,请检查是否配置文件中是否配置SDK_SERVER_BASEURL");
                }
            }
        }

        // Pushes the chosen URL to UrlPath so request paths are built on it.
        UrlPath.getInstance().setBaseUrl(serverBaseUrl);

        Log.e("MiGameSDK", "config debug-->" + EnvConstants.IS_DEBUG);
        Log.e("MiGameSDK", "config env-->" + EnvConstants.HOST_SDK_BASE);
        // In debug builds the URL just applied is replaced with EnvConstants.HOST_SDK_BASE;
        // setServerBaseUrl also updates UrlPath, so the debug host wins.
        if (EnvConstants.IS_DEBUG) {
            setServerBaseUrl(EnvConstants.HOST_SDK_BASE);
        }

        // Module setup happens only inside this callback, so nothing after it runs until some user
        // listener calls onFinished.
        requestPrivacy(context, new OnRequestPrivacyCallback() {
            @Override
            public void onFinished(boolean agreed) {
                Log.e("MiGameSDK", "requestPrivacy callback ->" + agreed);
                // Stored before the check so isPrivacyAccepted shows a refusal too.
                privacyAccepted = agreed;
                if (!privacyAccepted) {
                    // On refusal, SDK listeners get code 51812 posted to the main thread, and the
                    // database and proxies stay uninitialized.
                    getInstance().onInitCompleted(51812, "privacy init failed!!");
                    return;
                }

                // The database is set up with the application context, before the user and pay
                // proxies.
                DBManagerOperation.init(context.getApplicationContext());
                // 初始化用户模块
                UserProxy.getInstance().init();
                // 初始化支付模块
                PayProxy.getInstance().init();
                // 初始化分享模块
                ShareProxy.getInstance().init(getInstance().getContext());
                AsyncTaskUtils.init();

                // Success code 51810 is sent only after every module above has initialized.
                MiGameSdk.getInstance().onInitCompleted(51810, "init success");
                DurationTrack.get().track(DurationType.D_INIT_MGP);
            }
        });
    }

    public boolean isPrivacyAccepted() {
        return privacyAccepted;
    }

    /**
     * userListeners was cleared in init, so the callback can only reach listeners added after
     * that; each listener gets the same callback, so with two listeners onFinished may run twice.
     */
    public void requestPrivacy(Context context, OnRequestPrivacyCallback callback) {
        for (IUserListener userListener : userListeners) {
            userListener.onRequestPrivacy(context, callback);
        }
    }

    /**
     * 退出游戏，游戏可以重写此类，以实现自己的退出逻辑
     *
     * @param context
     */
    public void exit(Activity context) {
        context.getApplication();
        // 销毁当前Activty
        context.finish();
        // 延时退出进程
        new Handler().postDelayed(new Runnable() {

            // The 250 ms delay gives the finished activity time to close before the process ends.
            // new Handler() uses the calling thread's Looper, so exit must be called from a thread
            // that has one.
            @Override
            public void run() {
                // 结束掉游戏主进程
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 250);
    }

    /**
     * The live list is returned, not a copy; since it is copy-on-write, adding while a broadcast
     * runs does not disturb that loop, which keeps its snapshot.
     */
    public List<SDKListener> getGameSdkListeners() {
        return gameSdkListeners;
    }

    /**
     * OSDK中activity生命周期监听
     *
     * @return
     */
    public List<IGameActivityListener> getGameActivityListeners() {
        return gameActivityListeners;
    }

    public List<IExternalsListener> getExternalsListeners() {
        return externalsListeners;
    }

    public List<IUserListener> getLoginListeners() {
        return userListeners;
    }

    public List<IPurchaseListener> getPurchaseListeners() {
        return purchaseListeners;
    }

    public void onCreate() {
        for (IGameActivityListener listener : gameActivityListeners) {
            listener.onCreate();
        }
    }

    public void onStart() {
        for (IGameActivityListener listener : gameActivityListeners) {
            listener.onStart();
        }
    }

    public void onResume() {
        for (IGameActivityListener listener : gameActivityListeners) {
            listener.onResume();
        }
    }

    public void onPause() {
        for (IGameActivityListener listener : gameActivityListeners) {
            listener.onPause();
        }
    }

    public void onStop() {
        for (IGameActivityListener listener : gameActivityListeners) {
            listener.onStop();
        }
    }

    /**
     * Needs init to have run, because pluginParams is set there. Plugins are destroyed first, then
     * activity listeners, then user listeners.
     */
    public void onDestroy() {
        // 分别调用各个Plugin的onDestroy，方便释放缓存
        Map<Integer, IUser> userPlugins =
                getPluginParams().getUserPlugins();
        for (Map.Entry<Integer, IUser> entry : userPlugins.entrySet()) {
            entry.getValue().onDestroy();
        }
        Map<Integer, IPay> payPlugins =
                getPluginParams().getPayPlugins();
        for (Map.Entry<Integer, IPay> entry : payPlugins.entrySet()) {
            entry.getValue().onDestroy();
        }
        for (IGameActivityListener listener : gameActivityListeners) {
            listener.onDestroy();
        }
        for (IUserListener listener : userListeners) {
            listener.onDestory();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IGameActivityListener listener : gameActivityListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onExternalActivityCreate(Activity activity) {
        Log.d("MiGameSDK", "onExternalActivityCreate");
        for (IExternalsListener listener : externalsListeners) {
            listener.onExternalActivityCreate(activity);
        }
    }

    public void onExternalActivityNewIntent(Activity activity, Intent intent) {
        Log.d("MiGameSDK", "onExternalActivityNewIntent");
        for (IExternalsListener listener : externalsListeners) {
            listener.onExternalActivityNewIntent(activity, intent);
        }
    }

    public void onExternalCallback(Activity activity, Bundle bundle) {
        Log.d("MiGameSDK", "onExternalCallback");
        for (IExternalsListener listener : externalsListeners) {
            listener.onExternalCallback(activity, bundle);
        }
    }

    /**
     * Passes the router's init event only to user listeners; SDK listeners are not told here.
     */
    public void onRouterInit() {
        for (IUserListener userListener : userListeners) {
            userListener.onInit();
        }
    }

    public void onLoginVisitor(Activity activity, int code, String msg) {
        for (IUserListener userListener : userListeners) {
            userListener.onLoginVisitor(activity, code, msg);
        }
    }

    /**
     * The login listener is handed on as is, so each user listener can report back to the same
     * UserProxy listener.
     */
    public void onLoginUserStart(Activity activity, int code, UserProxy.OnUserLoginListener listener) {
        for (IUserListener userListener : userListeners) {
            userListener.onLoginUserStart(activity, code, listener);
        }
    }

    public void onLoginAuthFinished(int code, int errorCode, MiGameUser miGameUser) {
        for (IUserListener userListener : userListeners) {
            userListener.onLoginUserFinished(code, errorCode, miGameUser);
        }
    }

    public void onVisitorAcquireUserStart(Activity activity) {
        for (IUserListener userListener : userListeners) {
            userListener.onAcquireUserStart(activity);
        }
    }

    public void onVisitorAcquireUserCompleted(int code, int errorCode, MiGameUser miGameUser) {
        for (IUserListener userListener : userListeners) {
            userListener.onAcquireUserFinished(code, errorCode, miGameUser);
        }
    }

    /**
     * Purchase hooks run on the caller's thread, not posted, so listeners see orderInfo before
     * this method returns.
     */
    public void onEnterPurchasePrepare(Activity activity, int channelId, MiGameOrder orderInfo) {
        for (IPurchaseListener listener : purchaseListeners) {
            listener.onPurchasePreparing(activity, channelId, orderInfo);
        }
    }

    public void onEnterPurchaseCompleted(int code, int channelId, int errorCode, String errorMessage) {
        for (IPurchaseListener listener : purchaseListeners) {
            listener.onPurchaseCompleted(code, channelId, errorCode, errorMessage);
        }
    }

    /**
     * The broadcast is posted even when called on the main thread, so listeners run later in the
     * queue, not inside this call.
     */
    public void onInitCompleted(final int code, final String msg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (SDKListener listener : gameSdkListeners) {
                    listener.onInitResult(code, msg);
                }
            }
        });
    }

    /**
     * Worked case: code 51002 clears the stored user, then falls to the else branch, giving
     * userCode 51002 and loginType 1. Code 51001 with a non-null user stores it and takes userId
     * from getChannelId, with loginType 0. Code 51001 with a null user also lands in the else
     * branch.
     */
    public void onLoginCompleted(final int code, final MiGameUser result) {
        int loginType = 0;
        int userId = -9999;
        if (code == 51002) {
            userCode = 0;
            userInfo = null;
            UserDataManager.getInstance().clearUserData();
        }
        if (code == 51001 && result != null) {
            userCode = code;
            userInfo = result;
            userId = userInfo.getChannelId();
        } else if (code == 51003) {
            userCode = code;
            loginType = 2;
        } else {
            // 登录失败
            userCode = code;
            loginType = 1;
        }

        // userId stays at -9999 in the analytics event unless the success branch ran.
        Analytics.track(BeanFactory.createLogin("165.63.3.1.2487", loginType, userCode, userId));

        // Unlike the other result methods, login results are delivered at once on the caller's
        // thread, after the state above is updated.
        for (SDKListener listener : getGameSdkListeners()) {
            listener.onLoginResult(code, result);
        }

        // The restore check runs only after listeners have seen the 51001 result.
        if (code == 51001) {
            // 检查并恢复用户信息
            SupplementUtils.checkCurrentUserRestore();
        }
    }

    public void onLogoutCompleted(final int code, final String msg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (SDKListener listener : gameSdkListeners) {
                    listener.onLogoutResult(code, msg);
                }
            }
        });
    }

    public void onPayCompleted(final int code, final int channelId, final String msg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (SDKListener listener : gameSdkListeners) {
                    listener.onPayResult(code, channelId, msg);
                }
                // The restore check runs inside the posted task, after listeners get code 52001.
                if (code == 52001) {
                    // 检查并恢复用户信息
                    SupplementUtils.checkCurrentUserRestore();
                }
            }
        });
    }

    public void onQueryProductsCompleted(final int code, final Map<String, MiGameProduct> map) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (SDKListener listener : gameSdkListeners) {
                    listener.onQueryProductsResult(code, map);
                }
            }
        });
    }

    public void onShareCompleted(final int code, final String msg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (SDKListener listener : gameSdkListeners) {
                    listener.onShareResult(code, msg);
                }
            }
        });
    }

    public void onGenerateVisitorCompleted(final boolean result, final OnVisitorRegisterCallback callback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (SDKListener listener : gameSdkListeners) {
                    listener.onGenerateVisitorResult(result, callback);
                }
            }
        });
    }

    public void onLinkVisitorCompleted(final int type, final MiGameUser result, final OnVisitorLinkCallback callback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (SDKListener listener : gameSdkListeners) {
                    listener.onLinkVisitorResult(type, result, callback);
                }
            }
        });
    }

    /**
     * Bound to the main Looper when the singleton is built, so posted tasks always run on the UI
     * thread, whatever thread built it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The handler is assigned when the object is built, so the Activity fallback is only reached
     * if handler is null.
     */
    public void runOnMainThread(Runnable action) {
        if (handler != null) {
            handler.post(action);
        } else if (context != null) {
            context.runOnUiThread(action);
        }
    }

    public int getUserCode() {
        return userCode;
    }

    public MiGameUser getUserInfo() {
        return userInfo;
    }

    public Activity getContext() {
        return context;
    }

    public Context getApplication() {
        return application;
    }

    public SDKConfigurations getSdkConfigurations() {
        return sdkConfigurations;
    }

    public PluginParams getPluginParams() {
        return pluginParams;
    }

    /**
     * Reads from the Activity saved in init, so this throws NullPointerException if called before
     * init.
     */
    public String getPackageName() {
        return context.getPackageName();
    }

    /**
     * 获取快应用ID
     *
     * @return
     */
    public String getPhoneQuickAppId() {
        return getSdkConfigurations().getString("neteasyappid");
    }

    /**
     * 获取游戏的商品appId
     *
     * @return
     */
    public long getAppId() {
        // Read through getLong on the loaded configuration, so init must have built
        // sdkConfigurations first.
        return getSdkConfigurations().getLong("appid");
    }

    /**
     * 获取游戏的AppKey
     *
     * @return
     */
    public String getAppKey() {
        return getSdkConfigurations().getString("appkey");
    }


    /**
     * 设置服务器地址
     */
    public void setServerBaseUrl(String url) {
        // Updates the field and UrlPath together, so later requests use the new host at once; if
        // called before init, init keeps this value.
        this.serverBaseUrl = url;
        Log.d("MiGameSDK", "MiGameSdk call setServerBaseUrl -->" + this.serverBaseUrl);
        UrlPath.getInstance().setBaseUrl(this.serverBaseUrl);
    }

    public String getServerBaseUrl() {
        return this.serverBaseUrl;
    }

    public String getServerPublicKey() {
        return getSdkConfigurations().getString("SERVER_PUBLIC_KEY");
    }

    public String getClientPrivateKey() {
        return getSdkConfigurations().getString("CLIENT_PRIVATE_KEY");
    }

    /**
     * 获取OSDK中配置--登录方式
     *
     * @return List<String>
     */
    public List<String> getLoginTypes() {
        // Worked case: LOGIN_TYPES "25,100,3" splits into three strings, "100" is skipped, and the
        // result is ["25", "3"]. Entries are compared exactly, so " 100" with a space is kept.
        String LoginTypes = MiGameSdk.getInstance().getSdkConfigurations().getString("LOGIN_TYPES");
        String[] split = LoginTypes.split(",");
        ArrayList<String> tmpList = new ArrayList<>(Arrays.asList(split));
        List<String> loginTypes = new ArrayList<>();
        for (String type : tmpList) {
            if (TextUtils.equals(type, "100")) {
                continue;
            }
            loginTypes.add(type);
        }
        return loginTypes;
    }

    /**
     * 获取OSDK中配置--支付方式
     *
     * @return List<String>
     */
    public List<String> getPayTypes() {
        // Unlike getLoginTypes, no entry is filtered out; every comma-separated value is returned
        // in its configured order.
        String payTypes = MiGameSdk.getInstance().getSdkConfigurations().getString("PAY_TYPES");
        String[] split = payTypes.split(",");
        return new ArrayList<>(Arrays.asList(split));
    }

    /**
     * A flag kept only here; this class never reads it, so its effect depends on the callers that
     * use it.
     */
    public boolean isNeedTouristLoginQuietly() {
        return needTouristLoginQuietly;
    }

    public void setNeedTouristLoginQuietly(boolean needTouristLoginQuietly) {
        this.needTouristLoginQuietly = needTouristLoginQuietly;
    }

    /**
     * 是否默认快速登录
     *
     * @param defaultFaster
     */
    public void setFasterLoginDefault(boolean defaultFaster) {
        // Only stored here; hasFasterLogin does not check it and reads the configured login types
        // instead.
        this.isFasterLoginDefault = defaultFaster;
    }

    public boolean isFasterLoginDefault() {
        return isFasterLoginDefault;
    }

    /**
     * True when "25" is among the configured login types after "100" is removed, so it reads the
     * config on each call.
     */
    public boolean hasFasterLogin() {
        List<String> loginTypes = getLoginTypes();
        return loginTypes != null && loginTypes.contains("25");
    }

}

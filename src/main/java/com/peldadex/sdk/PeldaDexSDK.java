/*
 * Process-wide singleton set up from the Application lifecycle. attachBaseContext must come first:
 * it loads the key/value settings asset, picks the report host and builds the comma-separated
 * APPLICATION_PROXY classes by reflection. onCreate then builds ReportConfigs for ReportSDK,
 * starts Analytics and Bugly, and only after that notifies the proxies. The later lifecycle calls
 * fan out to the same proxy list in its configured order. Tourist-login results are posted to the
 * main looper and go to whichever AuthListener is set when they run, not when they were posted.
 */
package com.peldadex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.utils.NetWorkUtil;
import com.peldadex.sdk.utils.adjust.AdUtils;
import com.peldadex.sdk.utils.tourist.TouristType;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.CnConfigsManager;
import com.xiaomi.mgp.sdk.utils.PropertiesUtils;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The publisher layer's core. The app's Application (PeldaDexApplication) drives it: it reads the
 * settings asset, calls the app proxies named there and sets up the report. Tourist login results
 * reach the game through the AuthListener the game sets; WeChat callbacks go on to MiGameSdk.
 */
public class PeldaDexSDK {

    private static final String TAG = "PeldaDexSDK";
    /**
     * Asset read in onAppAttachBaseContext; its keys include REPORT_SERVER_URL, BUGLY_APP_ID,
     * APPLICATION_PROXY, AREA, LOG_ENABLE, CHANNEL_ID and SUB_CHANNEL_ID.
     */
    private static final String SETTINGS_ASSET = "peldadex_configs.properties";
    /**
     * Used when the settings give no REPORT_SERVER_URL, and before attachBaseContext has run.
     */
    private static final String DEFAULT_REPORT_SERVER = "https://report-api.example";
    /**
     * Passed to ReportConfigs as the app version.
     */
    private static final String SDK_VERSION = "1.0.0";

    private static final PeldaDexSDK INSTANCE = new PeldaDexSDK();

    private Application application;
    /**
     * Empty until attachBaseContext replaces it with the parsed asset, so setting() returns only
     * defaults before then.
     */
    private Map<String, String> settings = new HashMap<>();
    /**
     * Filled in APPLICATION_PROXY order, and every fan-out walks it in that order; it is cleared
     * on each attach so that a repeated attach does not add the proxies twice.
     */
    private final List<IApplicationListener> proxies = new ArrayList<>();
    private String reportServerUrl = DEFAULT_REPORT_SERVER;
    private String buglyId = "";
    /**
     * Read by touristLogin at the moment it builds its task.
     */
    private TouristType touristType = TouristType.DEFAULT;
    /**
     * Looked up when a posted result runs; while it is null, a result is only logged.
     */
    private AuthListener authListener;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whatever thread
     * reported the result.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * What a tourist login hands the game, on the main thread: the account (or a failure code)
     * and, for a request that could not start, a code and message (5: no network).
     */
    public interface AuthListener {
        void onAuthResult(UToken token);

        void onResult(int code, String msg);
    }

    public static PeldaDexSDK getInstance() {
        return INSTANCE;
    }

    /**
     * From Application.attachBaseContext: loads the settings and makes the proxies they name.
     */
    public void onAppAttachBaseContext(Application app, Context base) {
        application = app;
        // Replaces any earlier settings as a whole.
        settings = PropertiesUtils.obtainAssetsConfigs(app, SETTINGS_ASSET);
        reportServerUrl = setting("REPORT_SERVER_URL", DEFAULT_REPORT_SERVER);
        buglyId = setting("BUGLY_APP_ID", "");
        proxies.clear();
        // Example: "a.ProxyA, ,b.ProxyB" yields two names after trimming and skips the blank
        // entry; an empty setting splits to one empty string, which is skipped too.
        for (String name : setting("APPLICATION_PROXY", "").split(",")) {
            if (TextUtils.isEmpty(name.trim())) {
                continue;
            }
            try {
                // Needs a public no-argument constructor. A missing class, a failed construction
                // or a class that is not an IApplicationListener is logged and skipped, so one bad
                // entry does not stop the rest from loading.
                proxies.add((IApplicationListener) Class.forName(name.trim()).newInstance());
            } catch (Exception e) {
                Log.e(TAG, "application proxy " + name + " not created: " + e);
            }
        }
        // Each proxy gets the base context, not the Application, and only after every listed proxy
        // has been built.
        for (IApplicationListener proxy : proxies) {
            proxy.onProxyAttachBaseContext(base);
        }
    }

    /**
     * From Application.onCreate: the preference store, the report settings, Analytics and Bugly,
     * then the proxies.
     */
    public void onAppCreate() {
        // Called for its side effect of setting up the preference store with the application.
        SharedPreferencesUtil.getInstance(application);
        // The app id comes from the account SDK's own asset, not from the publisher settings; a
        // missing key becomes an empty id.
        String appId = PropertiesUtils.obtainAssetsConfigs(application, "mi_osdk_configs.properties").get("appid");
        // Any area other than CN counts as global. Consent is sampled here, so a later consent has
        // to reach ReportConfigs through its setter. Malformed channel numbers become 0 through
        // intSetting.
        ReportSDK.getInstance().init(application, new ReportConfigs.Builder(appId == null ? "" : appId, "")
                .setGlobalApp(getPeldaDexArea() != PeldaDexArea.CN)
                .setCustomPrivacyPolicyAccepted(isCustomPrivacyPolicyAccepted())
                .setLogEnable(Boolean.parseBoolean(setting("LOG_ENABLE", "false")))
                .setAppVersion(SDK_VERSION)
                .setChannelId(intSetting("CHANNEL_ID"))
                .setSubChannelId(intSetting("SUB_CHANNEL_ID"))
                .create());
        // Started only after ReportSDK holds the configs it reads.
        Analytics.init(application);
        AdUtils.buglyInit();
        // Proxies come last, so their onProxyCreate runs after ReportSDK, Analytics and Bugly are
        // set up.
        for (IApplicationListener proxy : proxies) {
            proxy.onProxyCreate();
        }
    }

    public void onAppConfigurationChanged(Configuration config) {
        for (IApplicationListener proxy : proxies) {
            proxy.onProxyConfigurationChanged(config);
        }
    }

    public void onAppTerminate() {
        for (IApplicationListener proxy : proxies) {
            proxy.onProxyTerminate();
        }
    }

    /**
     * A value of the publisher settings, or defValue when it is not set.
     */
    public String setting(String key, String defValue) {
        String value = settings.get(key);
        // A key that is present with an empty value returns the empty string, not the default.
        return value == null ? defValue : value;
    }

    /**
     * A missing key parses the "0" default, and a non-numeric value such as "abc" also yields 0
     * instead of throwing.
     */
    private int intSetting(String key) {
        try {
            return Integer.parseInt(setting(key, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public Application getApplication() {
        return application;
    }

    public String getBuglyId() {
        return buglyId;
    }

    public void setBuglyId(String buglyId) {
        this.buglyId = buglyId;
    }

    /**
     * Host of the publisher and ad-report requests (REPORT_SERVER_URL), without a trailing slash.
     */
    public String getReportServerUrl() {
        return reportServerUrl;
    }

    public void setReportServerUrl(String url) {
        this.reportServerUrl = url;
    }

    public PeldaDexArea getPeldaDexArea() {
        // Case-insensitive, so "oversea" selects OVERSEA; a missing value or any other, such as
        // "US", gives CN.
        return "OVERSEA".equalsIgnoreCase(setting("AREA", "CN")) ? PeldaDexArea.OVERSEA : PeldaDexArea.CN;
    }

    /**
     * The consent the player gave to the privacy policy, as the account SDK stored it.
     */
    public boolean isCustomPrivacyPolicyAccepted() {
        return CnConfigsManager.getInstance().isPrivacyAccepted();
    }

    /**
     * True when a network is connected; otherwise tells the player so and answers false.
     */
    public boolean checkNetworkAvailableNotify(Activity activity) {
        if (NetWorkUtil.isNetworkConnected(activity)) {
            return true;
        }
        // The toast text is looked up by resource name through the activity.
        Toast.makeText(activity, ResourceHelper.getString(activity, "peldadex_network_unavailable"), Toast.LENGTH_SHORT).show();
        return false;
    }

    public void setTouristType(TouristType touristType) {
        this.touristType = touristType;
    }

    public TouristType getTouristType() {
        return touristType;
    }

    public void setAuthListener(AuthListener listener) {
        this.authListener = listener;
    }

    /**
     * Callable from any thread; the token must be non-null, because its code is logged when the
     * post runs.
     */
    public void onAuthResult(final UToken token) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "onAuthResult code " + token.getCode());
                if (authListener != null) {
                    authListener.onAuthResult(token);
                }
            }
        });
    }

    public void onResult(final int code, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "onResult " + code + " " + msg);
                if (authListener != null) {
                    authListener.onResult(code, msg);
                }
            }
        });
    }

    /**
     * The WeChat entry points each hand their activity, intent or bundle straight to the matching
     * MiGameSdk external hook.
     */
    public void onWxCreate(Activity activity) {
        MiGameSdk.getInstance().onExternalActivityCreate(activity);
    }

    public void onWxNewIntent(Activity activity, Intent intent) {
        MiGameSdk.getInstance().onExternalActivityNewIntent(activity, intent);
    }

    public void onWxResp(Activity activity, Bundle bundle) {
        MiGameSdk.getInstance().onExternalCallback(activity, bundle);
    }

    /**
     * The account SDK keeps nothing per WeChat activity, so there is nothing to release.
     */
    public void onWxDestroy(Activity activity) {
        Log.d(TAG, "onWxDestroy " + activity);
    }
}

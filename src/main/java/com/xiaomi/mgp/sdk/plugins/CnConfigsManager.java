/*
 * Process-wide holder of the consent state. The privacy answer lives in shared preferences and
 * survives restarts. The real-name and guardian flags are fields derived from the SDK
 * configurations by initConfigs. Until initConfigs runs, both flags stay true, and they also stay
 * true when no configurations are present.
 */
package com.xiaomi.mgp.sdk.plugins;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.activity.WebviewActivity;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

/**
 * The consent state and the consent settings of the SDK:
 * the privacy consent (remembered in "privacy_accept_state"), the privacy page (PRIVACY_URL),
 * and whether the real-name and guardian consent dialogs are asked (REALNAME_APPLY,
 * MINOR_GUARDIAN_APPLY; "false" turns one off, default on).
 */
public class CnConfigsManager {

    private static final String PREF_PRIVACY = "privacy_accept_state";

    private static final CnConfigsManager INSTANCE = new CnConfigsManager();

    private boolean realnameNeeded = true;
    private boolean minorGuardianNeeded = true;

    private CnConfigsManager() {
    }

    public static CnConfigsManager getInstance() {
        return INSTANCE;
    }

    public boolean isPrivacyAccepted() {
        // An answer that was never given reads as false, so a fresh install has to ask.
        return SharedPreferencesUtil.getInstance().getBoolean(PREF_PRIVACY, false);
    }

    public void updatePrivacyStatus(boolean accepted) {
        // Persisted at once; saving false withdraws an earlier consent.
        SharedPreferencesUtil.getInstance().saveBoolean(PREF_PRIVACY, accepted);
    }

    /**
     * Opens the privacy policy (PRIVACY_URL) in the SDK's web page.
     */
    public void browsePrivacyH5(Context context) {
        Intent intent = new Intent(context, WebviewActivity.class);
        // When the SDK has no configurations, a null URL is put into the intent.
        intent.putExtra("url", setting("PRIVACY_URL"));
        context.startActivity(intent);
    }

    /**
     * Reads the consent settings.
     */
    public void initConfigs() {
        // Only the text "false" in any letter case turns a dialog off, so "FALSE" means off while
        // "no", empty or null keep it on.
        realnameNeeded = !"false".equalsIgnoreCase(setting("REALNAME_APPLY"));
        minorGuardianNeeded = !"false".equalsIgnoreCase(setting("MINOR_GUARDIAN_APPLY"));
    }

    /**
     * Whether the user is asked to consent before the real-name form.
     */
    public boolean isRealnameNeeded() {
        return realnameNeeded;
    }

    /**
     * Whether a guardian must consent before an under-14 real-name submission.
     */
    public boolean isMinorGuardianNeeded() {
        return minorGuardianNeeded;
    }

    /**
     * The time the age checks use (ms).
     */
    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    private static String setting(String key) {
        SDKConfigurations configs = MiGameSdk.getInstance().getSdkConfigurations();
        // Null while the SDK has no configurations, which the flag checks read as not "false".
        return configs == null ? null : configs.getString(key);
    }
}

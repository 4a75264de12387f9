/*
 * Settings object for the analytics report, filled only through its Builder and handed to
 * ReportSDK. The Builder changes a single instance made up front, so create() returns that same
 * object, and later builder calls still change it. Only the consent flag has a public setter. The
 * user id is not stored but read from the account SDK on each call.
 */
package com.peldadex.sdk;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;

/**
 * Settings of the analytics report, fixed when built but for the consent, which the player may give later.
 */
public class ReportConfigs {

    private final String appId;
    private boolean globalApp;
    private boolean customPrivacyPolicyAccepted;
    private boolean logEnable;
    /**
     * Starts as an empty string, so a version that is never set still reads as non-null.
     */
    private String appVersion = "";
    private int channelId;
    private int subChannelId;

    private ReportConfigs(String appId) {
        this.appId = appId;
    }

    public boolean isLogEnable() {
        return logEnable;
    }

    public boolean isCustomPrivacyPolicyAccepted() {
        return customPrivacyPolicyAccepted;
    }

    public void setCustomPrivacyPolicyAccepted(boolean accepted) {
        customPrivacyPolicyAccepted = accepted;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * The user id of the SDK's current token; "" before the account SDK is set up or without a token.
     */
    public String getAppUserId() {
        // MiToken is only touched once MiGameSdk has an application; otherwise the id is "".
        MiToken token = MiGameSdk.getInstance().getApplication() == null ? null : MiToken.getInstance();
        return token == null ? "" : String.valueOf(token.getUserId());
    }

    public int getChannelId() {
        return channelId;
    }

    public int getSubChannelId() {
        return subChannelId;
    }

    /**
     * "CN" for a game published in China, where the report carries the default fields.
     */
    public String getDataRegion() {
        // Example: globalApp false gives "CN" and true gives "OVERSEA", spelled exactly as the
        // enum constants.
        return (globalApp ? PeldaDexArea.OVERSEA : PeldaDexArea.CN).name();
    }

    public static class Builder {

        /**
         * The one instance every setter writes into and create() returns.
         */
        private final ReportConfigs configs;

        /**
         * The app key is not part of the report.
         */
        public Builder(String appId, String appKey) {
            configs = new ReportConfigs(appId);
        }

        public Builder setGlobalApp(boolean globalApp) {
            configs.globalApp = globalApp;
            return this;
        }

        public Builder setCustomPrivacyPolicyAccepted(boolean accepted) {
            configs.customPrivacyPolicyAccepted = accepted;
            return this;
        }

        public Builder setLogEnable(boolean logEnable) {
            configs.logEnable = logEnable;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            configs.appVersion = appVersion;
            return this;
        }

        public Builder setChannelId(int channelId) {
            configs.channelId = channelId;
            return this;
        }

        public Builder setSubChannelId(int subChannelId) {
            configs.subChannelId = subChannelId;
            return this;
        }

        public ReportConfigs create() {
            return configs;
        }
    }
}

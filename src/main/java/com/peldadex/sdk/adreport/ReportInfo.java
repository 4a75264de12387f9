/*
 * Immutable set of values that ad reporting is started with; all fields are fixed in the
 * constructor and exposed only through getters. submitAdEvent reads its consent flag to decide
 * whether an ad event is sent at all. A consent given after construction therefore does not change
 * that check until a new instance is built.
 */
package com.peldadex.sdk.adreport;

/**
 * Init parameters of ad reporting.
 */
public class ReportInfo {
    private final String fcAppId;
    private final String fcAppKey;
    private final String fcChannel;
    private final boolean customPrivacyPolicyAccepted;
    private final boolean logDebug;

    public ReportInfo(String fcAppId, String fcAppKey, String fcChannel, boolean customPrivacyPolicyAccepted, boolean logDebug) {
        this.fcAppId = fcAppId;
        this.fcAppKey = fcAppKey;
        this.fcChannel = fcChannel;
        this.customPrivacyPolicyAccepted = customPrivacyPolicyAccepted;
        this.logDebug = logDebug;
    }

    public String getFcAppId() {
        return fcAppId;
    }

    public String getFcAppKey() {
        return fcAppKey;
    }

    public String getFcChannel() {
        return fcChannel;
    }

    public boolean isCustomPrivacyPolicyAccepted() {
        return customPrivacyPolicyAccepted;
    }

    public boolean isLogDebug() {
        return logDebug;
    }
}

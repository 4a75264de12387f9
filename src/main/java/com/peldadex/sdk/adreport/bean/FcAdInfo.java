/*
 * Mutable bean with three string fields and plain getters and setters; nothing checks the values,
 * so any field stays null until it is set.
 */
package com.peldadex.sdk.adreport.bean;

/**
 * An ad report: network, event and format.
 */
public class FcAdInfo {
    private String adEvent;
    private String adGroupSdkId;
    private String adFormat;

    public String getAdEvent() {
        return adEvent;
    }

    public void setAdEvent(String adEvent) {
        this.adEvent = adEvent;
    }

    public String getAdGroupSdkId() {
        return adGroupSdkId;
    }

    public void setAdGroupSdkId(String adGroupSdkId) {
        this.adGroupSdkId = adGroupSdkId;
    }

    public String getAdFormat() {
        return adFormat;
    }

    public void setAdFormat(String adFormat) {
        this.adFormat = adFormat;
    }
}

/*
 * Holds an ad report's four fields plus the tip, set only through the Builder, and takes its event
 * name from EventType.ADREPORT. BaseEntity.toMap turns the @ParamsName fields of this class and
 * the base into the map that is sent.
 */
package com.peldadex.sdk.bean;

import com.peldadex.sdk.ParamsName;
import com.peldadex.sdk.analytics.EventType;

/**
 * Ad report event (wire name ad_report).
 */
public class AdBean extends BaseEntity {

    @ParamsName(value = "track_id")
    private String trackId;
    @ParamsName(value = "fc_app_id")
    private String fcAppId;
    @ParamsName(value = "fc_sdk_ver")
    private String fcSdkVer;
    @ParamsName(value = "ad_value")
    private String adValue;

    /**
     * Private so every AdBean comes from a Builder; the event name is fixed here, not by the
     * caller.
     */
    private AdBean(Builder builder) {
        setEvent(EventType.ADREPORT.getName());
        setTip(builder.tip);
        trackId = builder.trackId;
        fcAppId = builder.fcAppId;
        fcSdkVer = builder.fcSdkVer;
        adValue = builder.adValue;
    }

    /**
     * Package-private, so only code in this package can build one. Every field starts as the empty
     * string, so an unset field is sent empty, and an explicit null passed to a setter becomes the
     * empty string in toMap.
     */
    final static class Builder {

        private String tip = "";
        private String trackId = "";
        private String fcAppId = "";
        private String fcSdkVer = "";
        private String adValue = "";

        public Builder setTip(String tip) {
            this.tip = tip;
            return this;
        }

        public Builder setTrackId(String trackId) {
            this.trackId = trackId;
            return this;
        }

        public Builder setFcAppId(String fcAppId) {
            this.fcAppId = fcAppId;
            return this;
        }

        public Builder setFcSdkVer(String fcSdkVer) {
            this.fcSdkVer = fcSdkVer;
            return this;
        }

        public Builder setAdValue(String adValue) {
            this.adValue = adValue;
            return this;
        }

        /**
         * Each build makes a new bean from the builder's current values, so the builder can be
         * reused.
         */
        public AdBean build() {
            return new AdBean(this);
        }
    }
}

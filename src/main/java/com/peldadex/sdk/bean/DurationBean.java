package com.peldadex.sdk.bean;

import com.peldadex.sdk.ParamsName;
import com.peldadex.sdk.analytics.EventType;

/**
 * Holds the fields of a duration event: the type and the length, both stored as strings. The
 * constructor copies them from the Builder and fixes the event to EventType.DURATION's name.
 */
public class DurationBean extends BaseEntity {

    @ParamsName(value = "sdk_duration_type")
    private String durationType = "";
    @ParamsName(value = "sdk_duration")
    private String duration = "";

    /**
     * The constructor is public, but its Builder parameter is package-private, so only code in
     * this package can supply one.
     */
    public DurationBean(Builder builder) {
        setEvent(EventType.DURATION.getName());
        setTip(builder.tip);
        setRefTip(builder.refTip);
        setDurationType(builder.durationType);
        setDuration(builder.duration);
    }

    public String getDurationType() {
        return durationType;
    }

    public void setDurationType(String durationType) {
        this.durationType = durationType;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Package-private, like BindBean's Builder, so BeanFactory's createDuration is the path for
     * code outside the package.
     */
    final static class Builder {

        private String tip = "";
        /**
         * Defaults to null, and createDuration never sets it.
         */
        private String refTip;
        private String durationType = "";
        private String duration = "";

        public Builder() {
        }

        public Builder setTip(String tip) {
            this.tip = tip;
            return this;
        }

        public Builder setDurationType(String durationType) {
            this.durationType = durationType;
            return this;
        }

        public Builder setDuration(String duration) {
            this.duration = duration;
            return this;
        }

        public Builder setRefTip(String refTip) {
            this.refTip = refTip;
            return this;
        }

        public DurationBean build() {
            return new DurationBean(this);
        }
    }


}

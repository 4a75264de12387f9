/*
 * Immutable record of whether one-tap phone login is possible on the device, with the number,
 * carrier and terms link to show. It is built either from a type alone, giving an unavailable bean
 * with empty strings, or through Builder, whose values are copied once at build time.
 */
package com.xiaomi.mgp.sdk.optimize.bean;

import java.io.Serializable;

public class MobileBean implements Serializable {

    /**
     * Carried unchanged; MobileUtils uses -999 for its fallback bean.
     */
    private final int type;
    private final boolean avaliable;
    private final String mobile; //手机号
    private final String telecom; //运营商
    private final String protocolName; //协议名称
    private final String protocolUrl; //协议链接

    public MobileBean(int type) {
        this.type = type;

        this.avaliable = false;
        this.mobile = "";
        this.telecom = "";
        this.protocolName = "";
        this.protocolUrl = "";
    }

    /**
     * Copies the builder's current values; strings never set on the builder stay null here, unlike
     * the empty strings of the type-only constructor, and avaliable stays false unless set.
     */
    public MobileBean(Builder builder) {
        this.type = builder.type;
        this.avaliable = builder.avaliable;
        this.mobile = builder.mobile;
        this.telecom = builder.telecom;
        this.protocolName = builder.protocolName;
        this.protocolUrl = builder.protocolUrl;
    }

    public int getType() {
        return type;
    }

    public boolean isAvaliable() {
        return avaliable;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTelecom() {
        return telecom;
    }

    public String getProtocolName() {
        return protocolName;
    }

    public String getProtocolUrl() {
        return protocolUrl;
    }

    @Override
    public String toString() {
        return "MobileBean{"
                + "type=" + type
                + ", avaliable=" + avaliable
                + ", mobile='" + mobile + '\''
                + ", telecom='" + telecom + '\''
                + ", protocolUrl='" + protocolUrl + '\''
                + ", protocolName='" + protocolName + '\''
                + '}';
    }

    /**
     * The type is required up front; every other field keeps its Java default until set, and each
     * setter returns this for chaining.
     */
    public static class Builder {
        private int type;
        private boolean avaliable;
        private String mobile;
        private String telecom;
        private String protocolName;
        private String protocolUrl;

        public Builder(int type) {
            this.type = type;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setAvaliable(boolean avaliable) {
            this.avaliable = avaliable;
            return this;
        }

        public Builder setMobile(String mobile) {
            this.mobile = mobile;
            return this;
        }

        public Builder setTelecom(String telecom) {
            this.telecom = telecom;
            return this;
        }

        public Builder setProtocolName(String protocolName) {
            this.protocolName = protocolName;
            return this;
        }

        public Builder setProtocolUrl(String protocolUrl) {
            this.protocolUrl = protocolUrl;
            return this;
        }

        /**
         * Each call creates a new bean, so later setter calls do not change beans already built.
         */
        public MobileBean build() {
            return new MobileBean(this);
        }
    }
}

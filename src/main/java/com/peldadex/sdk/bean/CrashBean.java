/*
 * A crash event carrying an int crash_type, built through the Builder and named from
 * EventType.CRASH.
 */
package com.peldadex.sdk.bean;

import com.peldadex.sdk.ParamsName;
import com.peldadex.sdk.analytics.EventType;

/**
 * Crash event (wire name collapse).
 */
public class CrashBean extends BaseEntity {

    @ParamsName(value = "crash_type")
    private int crashType;

    private CrashBean(Builder builder) {
        setEvent(EventType.CRASH.getName());
        setTip(builder.tip);
        crashType = builder.crashType;
    }

    final static class Builder {

        private String tip = "";
        /**
         * Stays -9999 when setCrashType is never called; toMap sends it as an Integer, since only
         * a null becomes the empty string.
         */
        private int crashType = -9999;

        public Builder setTip(String tip) {
            this.tip = tip;
            return this;
        }

        public Builder setCrashType(int crashType) {
            this.crashType = crashType;
            return this;
        }

        public CrashBean build() {
            return new CrashBean(this);
        }
    }
}

/*
 * A page view event with an int type, built through the Builder and named from EventType.VIEW.
 */
package com.peldadex.sdk.bean;

import com.peldadex.sdk.ParamsName;
import com.peldadex.sdk.analytics.EventType;

/**
 * Page view event.
 */
public class ViewBean extends BaseEntity {

    @ParamsName(value = "type")
    private int type;

    private ViewBean(Builder builder) {
        setEvent(EventType.VIEW.getName());
        setTip(builder.tip);
        type = builder.type;
    }

    final static class Builder {

        private String tip = "";
        /**
         * Sent as -9999 when setType is never called.
         */
        private int type = -9999;

        public Builder setTip(String tip) {
            this.tip = tip;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public ViewBean build() {
            return new ViewBean(this);
        }
    }
}

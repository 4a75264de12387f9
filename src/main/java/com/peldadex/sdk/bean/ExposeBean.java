/*
 * An exposure event with an int type, built through the Builder and named from EventType.EXPOSE;
 * ViewBean has the same shape under another event.
 */
package com.peldadex.sdk.bean;

import com.peldadex.sdk.ParamsName;
import com.peldadex.sdk.analytics.EventType;

/**
 * Exposure of an in-game feature screen.
 */
public class ExposeBean extends BaseEntity {

    @ParamsName(value = "type")
    private int type;

    private ExposeBean(Builder builder) {
        setEvent(EventType.EXPOSE.getName());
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

        public ExposeBean build() {
            return new ExposeBean(this);
        }
    }
}

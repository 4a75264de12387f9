/*
 * A click event with one extra key, method, built through the Builder and named from
 * EventType.CLICK.
 */
package com.peldadex.sdk.bean;

import com.peldadex.sdk.ParamsName;
import com.peldadex.sdk.analytics.EventType;

/**
 * Button click event.
 */
public class ClickBean extends BaseEntity {

    @ParamsName(value = "method")
    private String method;

    private ClickBean(Builder builder) {
        setEvent(EventType.CLICK.getName());
        setTip(builder.tip);
        method = builder.method;
    }

    final static class Builder {

        private String tip = "";
        /**
         * Defaults to the empty string, so a click with no method set still sends the method key.
         */
        private String method = "";

        public Builder setTip(String tip) {
            this.tip = tip;
            return this;
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public ClickBean build() {
            return new ClickBean(this);
        }
    }
}

/*
 * A payment event with result, fail reason, order id and method, built through the Builder and
 * named from EventType.PAY.
 */
package com.peldadex.sdk.bean;

import com.peldadex.sdk.ParamsName;
import com.peldadex.sdk.analytics.EventType;

/**
 * Payment event (wire name order).
 */
public class PayBean extends BaseEntity {

    @ParamsName(value = "pay_result")
    private int payResult;
    /**
     * An int code, unlike LoginBean's string reason; -9999 when not set.
     */
    @ParamsName(value = "pay_fail_reason")
    private int payFailReason;
    @ParamsName(value = "pay_order_id")
    private String payOrderId;
    @ParamsName(value = "pay_method")
    private int payMethod;

    private PayBean(Builder builder) {
        setEvent(EventType.PAY.getName());
        setTip(builder.tip);
        payResult = builder.payResult;
        payFailReason = builder.payFailReason;
        payOrderId = builder.payOrderId;
        payMethod = builder.payMethod;
    }

    /**
     * The order id defaults to the empty string and the ints to -9999, so every key is present in
     * the map even for a partly filled payment.
     */
    final static class Builder {

        private String tip = "";
        private int payResult = -9999;
        private int payFailReason = -9999;
        private String payOrderId = "";
        private int payMethod = -9999;

        public Builder setTip(String tip) {
            this.tip = tip;
            return this;
        }

        public Builder setPayResult(int payResult) {
            this.payResult = payResult;
            return this;
        }

        public Builder setPayFailReason(int payFailReason) {
            this.payFailReason = payFailReason;
            return this;
        }

        public Builder setpayOrderId(String payOrderId) {
            this.payOrderId = payOrderId;
            return this;
        }

        public Builder setPayMethod(int payMethod) {
            this.payMethod = payMethod;
            return this;
        }

        /**
         * A new bean per call; the builder keeps its values for another build.
         */
        public PayBean build() {
            return new PayBean(this);
        }
    }
}

/*
 * Immutable order record whose order id, product id and amount are fixed at construction; the
 * amount is kept as a string, so no numeric conversion or rounding happens here.
 */
package com.peldadex.sdk.adreport.bean;

/**
 * An order as reported at creation and at the end of the purchase.
 */
public class FcOrderInfo {
    private final String orderId;
    private final String productId;
    private final String amount;

    public FcOrderInfo(String orderId, String productId, String amount) {
        this.orderId = orderId;
        this.productId = productId;
        this.amount = amount;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getAmount() {
        return amount;
    }
}

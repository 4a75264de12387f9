/*
 * Immutable product id, title and price text from a pay channel's product query; GooglePay builds
 * one for each product that billing returns and keys it by id in the result map.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

/**
 * A product as a pay channel describes it (the value type of the product query result).
 */
public class MiGameProduct {

    private final String productId;
    private final String title;
    private final String price;

    public MiGameProduct(String productId, String title, String price) {
        this.productId = productId;
        this.title = title;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    /** The price as the store shows it. */
    public String getPrice() {
        return price;
    }
}

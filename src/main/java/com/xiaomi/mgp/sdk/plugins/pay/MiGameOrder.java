/*
 * Serializable order value. Seven fields are fixed at construction from the game, and four server
 * fields are set later through setters. An order sent in an Intent therefore carries only what has
 * been filled in at that point. Until they are set, orderId and extension are null, createtime is
 * 0 and channelId is -1.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import java.io.Serializable;

/**
 * The game's order. The product fields come from the game; the order id, creation time, pay
 * extension and channel are filled in once the server has created the order. Travels as the
 * Intent extra "EXTRA_ORDER_DATA".
 */
public class MiGameOrder implements Serializable {

    private final String productId;
    private final String productName;
    private final String productDesc;
    /**
     * A whole number, e.g. "600": the purchase-limit check parses it as an int.
     */
    private final String money;
    private final String currencyType;
    private final String cpOrderId;
    private final String cpTransparent;

    private String orderId;
    private long createtime;
    private String extension;
    /**
     * -1 lets the user choose among the configured channels.
     */
    private int channelId = -1;

    /**
     * No argument is checked, so nulls are stored and returned as given.
     */
    public MiGameOrder(String productId, String productName, String productDesc, String money,
                       String currencyType, String cpOrderId, String cpTransparent) {
        this.productId = productId;
        this.productName = productName;
        this.productDesc = productDesc;
        this.money = money;
        this.currencyType = currencyType;
        this.cpOrderId = cpOrderId;
        this.cpTransparent = cpTransparent;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getMoney() {
        return money;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getCpTransparent() {
        return cpTransparent;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Setters store values unchecked and may be called again, so the last call wins.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }
}

/*
 * Holds the reasons a payment was refused for a minor: age, whether the month or single limit is
 * overstepped, the month total and both limits, all in fen. Values are read once from JSON and are
 * immutable.
 */
package com.xiaomi.mgp.sdk.plugins.protection.model;

import org.json.JSONObject;

/**
 * Why queryPurchaseLimitsUrl refused a payment. Amounts are in fen, as the order's money.
 */
public class PurchaseLimitsModel {

    private final int age;
    private final boolean monthRechargeOverstop;
    private final boolean singleRechargeOverstop;
    private final int monthRechargeAccumulative;
    private final int monthRechargeLimit;
    private final int singleRechargeLimit;

    /**
     * Missing keys default to 0 or false, so an answer without "age" reads as age 0 and one
     * without the overstop flags reads as no limit passed.
     */
    public PurchaseLimitsModel(JSONObject json) {
        age = json.optInt("age");
        monthRechargeOverstop = json.optBoolean("monthRechargeOverstop");
        singleRechargeOverstop = json.optBoolean("singleRechargeOverstop");
        // Fen like the order amounts: a monthRechargeLimit of 20000 is 200 yuan, which
        // ProtectionManager prints as "200".
        monthRechargeAccumulative = json.optInt("monthRechargeAccumulative");
        monthRechargeLimit = json.optInt("monthRechargeLimit");
        singleRechargeLimit = json.optInt("singleRechargeLimit");
    }

    public int getAge() {
        return age;
    }

    public boolean isMonthRechargeOverstop() {
        return monthRechargeOverstop;
    }

    public boolean isSingleRechargeOverstop() {
        return singleRechargeOverstop;
    }

    public int getMonthRechargeAccumulative() {
        return monthRechargeAccumulative;
    }

    public int getMonthRechargeLimit() {
        return monthRechargeLimit;
    }

    public int getSingleRechargeLimit() {
        return singleRechargeLimit;
    }
}

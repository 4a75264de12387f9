/*
 * Stores one boolean flag under a fixed SharedPreferencesUtil key and reads it back, giving false
 * until it has been saved.
 */
package com.xiaomi.mgp.sdk.utils;

public class PayOrderUtils {

    //记录应用内支付状态
    public static void saveStatus(boolean status) {
        SharedPreferencesUtil.getInstance().saveBoolean(PREF_PAY_ORDER_KEY,status);
    }
    private static final String PREF_PAY_ORDER_KEY = "pref_pay_order_key";
    public static boolean getStatus() {
        return SharedPreferencesUtil.getInstance().getBoolean(PREF_PAY_ORDER_KEY,false);
    }

}

/*
 * Names the intent extra CLASS_KEY and the three values it takes, one per SDK screen: login,
 * account link and purchase.
 */
package com.xiaomi.mgp.sdk.utils;

/**
 * Intent extra telling an SDK host activity which screen to show.
 */
public class ViewsClassKey {

    public static final String CLASS_KEY = "CLASS_KEY";

    public static final String KEY_USER_LOGIN_VIEW = "KEY_USER_LOGIN_VIEW";
    public static final String KEY_USER_ACQUIRE_VIEW = "KEY_USER_ACQUIRE_VIEW";
    public static final String KEY_PURCHASE_PAY_VIEW = "KEY_PURCHASE_PAY_VIEW";
}

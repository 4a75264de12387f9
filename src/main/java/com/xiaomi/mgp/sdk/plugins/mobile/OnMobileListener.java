/*
 * A single method serves every outcome, so the receiver branches on code before reading data.
 */
package com.xiaomi.mgp.sdk.plugins.mobile;

import org.json.JSONObject;

/**
 * Result of a mobile login: 510011 success with its data, 510012 failed, 510013 cancelled.
 * optimize.MobileUtils implements it by reflection (java.lang.reflect.Proxy), so it stays an
 * interface.
 */
public interface OnMobileListener {
    void onMobileResult(int code, JSONObject data, String msg);
}

/*
 * Outcome of sending a verify code, given as a success flag, a code and a reason text.
 */
package com.xiaomi.mgp.sdk.plugins.mobile.listener;

public interface OnGetVerifyCodeListener {
    void onResult(boolean success, int code, String reason);
}

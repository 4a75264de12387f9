/*
 * Reports the outcome of a privacy request as one flag, true when the user agreed.
 */
package com.xiaomi.mgp.sdk.listener;

public interface OnRequestPrivacyCallback {

    void onFinished(boolean agreed);
}

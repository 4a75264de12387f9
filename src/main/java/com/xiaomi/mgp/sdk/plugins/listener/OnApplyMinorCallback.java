/*
 * Answer of the guardian consent dialog for a minor, either accepted or declined.
 */
package com.xiaomi.mgp.sdk.plugins.listener;

public interface OnApplyMinorCallback {

    void onApplyMinorAccepted();

    void onApplyMinorDeclined();
}

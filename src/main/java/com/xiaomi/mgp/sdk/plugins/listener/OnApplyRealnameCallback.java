/*
 * Answer of the real-name consent dialog, either accepted or declined.
 */
package com.xiaomi.mgp.sdk.plugins.listener;

public interface OnApplyRealnameCallback {

    void onApplyRealnameAccepted();

    void onApplyRealnameDeclined();
}

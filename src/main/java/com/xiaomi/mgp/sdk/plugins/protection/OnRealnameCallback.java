/*
 * Callback pair for the outcome of a real-name check; a failure also carries mustRealname.
 */
package com.xiaomi.mgp.sdk.plugins.protection;

/**
 * Result of a real-name check (login or pay).
 */
public interface OnRealnameCallback {

    void onRealnameSuccess();

    void onRealnameFailed(boolean mustRealname);
}

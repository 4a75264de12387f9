/*
 * Continuation that PermissionRequester runs right after asking, without waiting for the user's
 * answer.
 */
package com.peldadex.sdk.adreport;

/**
 * Called once the permission request has been made.
 */
public interface PermissionCallback {
    void onResult();
}

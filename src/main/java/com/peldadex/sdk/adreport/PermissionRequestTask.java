/*
 * Runnable wrapper that lets the permission request go to an executor; PermissionRequester posts
 * the dialog back to the UI thread, and the callback runs on this task's thread.
 */
package com.peldadex.sdk.adreport;

import android.app.Activity;

/**
 * Runs the permission request off the main thread.
 */
public class PermissionRequestTask implements Runnable {
    private final Activity activity;
    private final PermissionCallback callback;

    public PermissionRequestTask(Activity activity, PermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        PermissionRequester.requestPermission(activity, callback);
    }
}

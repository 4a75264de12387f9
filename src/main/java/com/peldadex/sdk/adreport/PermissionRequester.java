/*
 * Single static helper: when phone-state permission is missing it posts requestPermissions to the
 * activity's UI thread, then calls back at once on the caller's thread.
 */
package com.peldadex.sdk.adreport;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Asks for the phone-state permission (the telephony network type of the device report needs it)
 * when it is not granted. The answer is not awaited: the callback runs at once and the report
 * goes without that field while it is refused.
 */
public class PermissionRequester {
    /**
     * Request code passed with the request; an onRequestPermissionsResult handler would receive
     * it, but nothing here waits for that.
     */
    private static final int REQUEST_CODE = 0x4652;

    public static void requestPermission(final Activity activity, PermissionCallback callback) {
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Log.i("FC_ADREPORT", "request READ_PHONE_STATE");
            // Posted to the UI thread because the method may be reached from a worker thread, as
            // it is through PermissionRequestTask.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE);
                }
            });
        }
        // Runs whether or not a request was made, and before the user can answer.
        callback.onResult();
    }
}

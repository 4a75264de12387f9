/*
 * Application-lifecycle listener whose callbacks do nothing except write one log line when the
 * proxied application is created.
 */
package com.peldadex.sdk.adjust;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.peldadex.sdk.IApplicationListener;

public class AdApplicationProxy implements IApplicationListener {

    @Override
    public void onProxyAttachBaseContext(Context context) {
    }

    @Override
    public void onProxyConfigurationChanged(final Configuration newConfig) {
    }

    @Override
    public void onProxyCreate() {
        // This log line is the only effect of all four callbacks.
        Log.i("PeldaDexSDK", "AdApplicationProxy:onProxyCreate ");
    }

    @Override
    public void onProxyTerminate() {
    }

}

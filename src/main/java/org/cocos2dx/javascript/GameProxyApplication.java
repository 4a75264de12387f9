/*
 * Implements IApplicationListener's create, attach, configuration-change and terminate hooks with
 * bodies that only log under the PeldaDexSDK tag; no state is read or changed.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.peldadex.sdk.IApplicationListener;

public class GameProxyApplication implements IApplicationListener {
    @Override
    public void onProxyCreate() {
        Log.d("PeldaDexSDK", "this is a test application");
        Log.d("PeldaDexSDK", "GameProxyApplication onProxyCreate");

    }

    @Override
    public void onProxyAttachBaseContext(Context base) {
        Log.d("PeldaDexSDK", "GameProxyApplication onProxyAttachBaseContext");
    }

    @Override
    public void onProxyConfigurationChanged(Configuration config) {
        Log.d("PeldaDexSDK", "GameProxyApplication onProxyConfigurationChanged");
    }

    @Override
    public void onProxyTerminate() {
        Log.d("PeldaDexSDK","GameProxyApplication onProxyTerminate");
    }

}

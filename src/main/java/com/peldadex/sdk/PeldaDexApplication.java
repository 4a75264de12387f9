/*
 * Application subclass that passes each lifecycle step to the PeldaDexSDK singleton, which relays
 * it to the proxies it has configured.
 */
package com.peldadex.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * The app's Application: hands its lifecycle to PeldaDexSDK.
 */
public class PeldaDexApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super so the base context is attached before the SDK reads assets; it comes
        // before onCreate and loads the settings that onAppCreate depends on.
        PeldaDexSDK.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PeldaDexSDK.getInstance().onAppCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PeldaDexSDK.getInstance().onAppConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        // Proxies hear terminate before the framework's own teardown, the reverse of the other
        // callbacks, which run after super.
        PeldaDexSDK.getInstance().onAppTerminate();
        super.onTerminate();
    }
}

/*
 * Hooks through which PeldaDexSDK forwards each Application lifecycle step to the proxy classes it
 * builds by name from its settings.
 */
package com.peldadex.sdk;

import android.content.Context;
import android.content.res.Configuration;

/**
 * An app proxy that the Application calls on its own lifecycle.
 */
public interface IApplicationListener {
    void onProxyCreate();

    void onProxyAttachBaseContext(Context context);

    void onProxyConfigurationChanged(Configuration config);

    void onProxyTerminate();
}

/*
 * Contract for a share plugin listed in osdk_plugins.json; ShareProxy.init calls init once per
 * plugin with the current activity.
 */
package com.xiaomi.mgp.sdk.plugins.share;

import android.app.Activity;

/**
 * A share plugin (sharePlugin in osdk_plugins.json), created through its no-arg constructor and
 * set up by ShareProxy.init.
 */
public interface IShare {

    void init(Activity activity);
}

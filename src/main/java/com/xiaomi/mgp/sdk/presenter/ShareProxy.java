/*
 * Calls init with the given activity on every share plugin held in the SDK's plugin params. With
 * no share plugins configured it does nothing.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.share.IShare;

import java.util.Map;

/**
 * Sets up the share plugins configured in SHARE_TYPES.
 */
public class ShareProxy {

    private static final ShareProxy INSTANCE = new ShareProxy();

    private ShareProxy() {
    }

    public static ShareProxy getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        // Each plugin is initialised again on every call; nothing here records that init has
        // already run.
        Map<Integer, IShare> plugins = MiGameSdk.getInstance().getPluginParams().getSharePlugins();
        for (IShare plugin : plugins.values()) {
            plugin.init(activity);
        }
    }
}

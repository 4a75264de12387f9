/*
 * Forwards a login request for an activity to the account SDK's UserProxy through one shared
 * instance.
 */
package com.peldadex.sdk.platform;

import android.app.Activity;

import com.xiaomi.mgp.sdk.presenter.UserProxy;

/**
 * The channel platform; in this app the channel login is the account SDK's.
 */
public class PeldaDexPlatform {

    private static final PeldaDexPlatform INSTANCE = new PeldaDexPlatform();

    public static PeldaDexPlatform getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity) {
        UserProxy.getInstance().login(activity);
    }
}

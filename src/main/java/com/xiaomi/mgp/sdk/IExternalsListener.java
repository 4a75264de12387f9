/*
 * Lets the SDK hear the creation, new intents and callback data of activities it does not own,
 * each call naming the activity.
 */
package com.xiaomi.mgp.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Callbacks of activities outside the SDK (the WeChat entry activities).
 */
public interface IExternalsListener {

    void onExternalActivityCreate(Activity activity);

    void onExternalActivityNewIntent(Activity activity, Intent intent);

    void onExternalCallback(Activity activity, Bundle bundle);
}

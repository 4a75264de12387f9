// Stand-in for the TopOn (AnyThink) ad SDK entry: records the app id and key it is set up with.
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

public class ATSDK {
    private static final String TAG = "ATSDK";
    public static String appId;
    public static String appKey;

    public static void setNetworkLogDebug(boolean debug) {
        Log.d(TAG, "network log debug " + debug);
    }

    public static void init(Context context, String appId, String appKey) {
        // Only records the ids and logs; TopOn's init also starts the SDK.
        ATSDK.appId = appId;
        ATSDK.appKey = appKey;
        Log.i(TAG, "init " + appId);
    }

    public static void integrationChecking(Context context) {
        Log.d(TAG, "integration checked, app " + appId);
    }
}

// Stand-in for Huawei's ad SDK entry: only the log set-up the app calls.
package com.huawei.openalliance.ad.inter;

import android.content.Context;
import android.util.Log;

public class HiAd {
    private static HiAd instance;

    public static HiAd getInstance(Context context) {
        if (instance == null) {
            instance = new HiAd();
        }
        return instance;
    }

    public void initLog(boolean enable, int level) {
        Log.d("HiAd", "log " + enable + " level " + level);
    }
}

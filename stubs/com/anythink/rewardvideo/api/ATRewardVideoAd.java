// Stand-in for TopOn's rewarded video: no ad network. load() answers on the main looper, loaded
// or (when a run sets failLoads) failed; show() plays a ready ad through start, reward, end and
// close, with the ecpm a run sets.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {
    public static boolean failLoads;
    public static double ecpm = 55.0;
    public static int loads;

    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ATRewardVideoListener listener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        loads++;
        handler.post(() -> {
            if (failLoads) {
                listener.onRewardedVideoAdFailed(new AdError("4001", "no fill"));
            } else {
                ready = true;
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        if (!ready) {
            return;
        }
        ready = false;
        ATAdInfo info = new ATAdInfo(placementId, ecpm);
        // TopOn opens a player and reports these callbacks as the video plays; this stub calls
        // start, reward and end at once, inside show(), and posts only close to the main looper.
        listener.onRewardedVideoAdPlayStart(info);
        listener.onReward(info);
        listener.onRewardedVideoAdPlayEnd(info);
        handler.post(() -> listener.onRewardedVideoAdClosed(info));
    }
}

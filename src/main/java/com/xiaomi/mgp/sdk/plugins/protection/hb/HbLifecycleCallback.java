/*
 * Counts the app's started activities so that the online-time reports stop when the count falls to
 * zero and are re-evaluated when it rises from zero. Both report services are switched together.
 */
package com.xiaomi.mgp.sdk.plugins.protection.hb;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.HeartbeatService;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.MinorReportService;

/**
 * Pauses the online-time reports while the app is in the background and resumes them when one of
 * its activities is started again. The game's activity counts from the start when it is already
 * showing as the SDK registers this.
 */
public class HbLifecycleCallback implements Application.ActivityLifecycleCallbacks {

    /**
     * Read when the callback object is created, so the game's activity, already started before
     * registration, is counted even though no onActivityStarted will come for it.
     */
    private int startedCount = MiGameSdk.getInstance().getContext().getWindow().getDecorView().isShown() ? 1 : 0;

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the 0 to 1 step acts: updateStatus restarts each service only if it is still due,
        // so returning from the background to a logged-out state starts nothing.
        if (startedCount++ == 0) {
            HeartbeatService.get().updateStatus();
            MinorReportService.get().updateStatus();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going below zero when a stop arrives for an activity that
        // was never counted.
        if (startedCount > 0 && --startedCount == 0) {
            HeartbeatService.get().stop();
            MinorReportService.get().stop();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

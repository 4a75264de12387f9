/*
 * Lifecycle callback that keeps ReportState's active flag in step with activity resume and pause;
 * only those two callbacks do anything. The constructor seeds the flag from the activity it is
 * given, because an activity already resumed before registration would never report that resume.
 */
package com.peldadex.sdk.adreport;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Marks the player active while an activity of the app is resumed, counting the one in front when
 * the tracker is registered.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    public ActivityLifecycleTracker(Activity current) {
        if (current.getWindow().getDecorView().isShown()) {
            ReportState.setActive(true);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ReportState.setActive(true);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Moving between activities pauses one before the next resumes, so the flag drops to false
        // briefly and then returns.
        ReportState.setActive(false);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

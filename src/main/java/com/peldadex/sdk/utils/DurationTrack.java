/*
 * Keeps one start time per DurationType in a concurrent map shared across threads, and turns each
 * track call into a duration event for Analytics.
 */
package com.peldadex.sdk.utils;

import android.os.SystemClock;

import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Measures from start(type) and reports the elapsed milliseconds as a duration event on each
 * track(type); a type never started is not reported.
 */
public class DurationTrack {

    private static final DurationTrack INSTANCE = new DurationTrack();
    private final Map<DurationType, Long> starts = new ConcurrentHashMap<>();

    public static DurationTrack get() {
        return INSTANCE;
    }

    public void start(DurationType type) {
        // Starting again overwrites the earlier time, so the next track measures from the latest
        // start.
        starts.put(type, SystemClock.elapsedRealtime());
    }

    public void track(DurationType type) {
        Long start = starts.get(type);
        if (start == null) {
            return;
        }
        // The start is kept, so a second track reports a longer duration from the same start;
        // elapsedRealtime counts deep sleep and never goes back.
        Analytics.track(BeanFactory.createDuration(type.getTip(), type.getCode(), SystemClock.elapsedRealtime() - start));
    }
}

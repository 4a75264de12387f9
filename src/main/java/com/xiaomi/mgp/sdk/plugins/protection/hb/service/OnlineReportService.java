/*
 * Runs a self-rescheduling Runnable on the main looper that posts the user's online time once a
 * minute while shouldRun() holds. updateStatus starts or restarts the chain with an immediate
 * report, stop cancels it, and the Runnable stops itself when shouldRun() turns false. Each report
 * sends the seconds since the previous mark, then moves the mark forward.
 */
package com.xiaomi.mgp.sdk.plugins.protection.hb.service;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the logged-in user's online time to the server once a minute (the first report at once)
 * while shouldRun() holds; it stops by itself once it no longer does.
 */
abstract class OnlineReportService {

    static final long INTERVAL_MS = 60 * 1000L;

    /**
     * Bound to the main looper, so ticks, updateStatus and stop are all queued on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    /**
     * Uptime of the last report, or of the start; elapsedRealtime keeps counting during sleep and
     * is not moved by wall-clock changes.
     */
    private long lastMark;

    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            if (!shouldRun()) {
                stop();
                return;
            }
            report();
            // Rescheduled only after a report, so the chain ends on the first tick where
            // shouldRun() is false.
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    protected abstract boolean shouldRun();

    protected abstract String url();

    /**
     * Starts (or keeps) the reports when they are due, stops them otherwise.
     */
    public void updateStatus() {
        if (!shouldRun()) {
            stop();
            return;
        }
        // The mark is set only on a fresh start, so a repeated updateStatus while running does not
        // discard time already counted, while a start after stop does not count the time spent
        // stopped.
        if (!running) {
            running = true;
            lastMark = SystemClock.elapsedRealtime();
        }
        // Removing before posting keeps exactly one chain alive, and the post makes the first
        // report happen at once.
        handler.removeCallbacks(beat);
        handler.post(beat);
    }

    public void stop() {
        handler.removeCallbacks(beat);
        running = false;
    }

    private void report() {
        long now = SystemClock.elapsedRealtime();
        // Whole seconds since the mark: the immediate first report sends about 0, and a tick
        // 60,000 ms later sends 60.
        long duration = (now - lastMark) / 1000;
        // Moved before the request is sent, so the seconds in a failed report are not carried into
        // the next one.
        lastMark = now;
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        JSONObject body = new JSONObject();
        try {
            body.put("appid", MiGameSdk.getInstance().getAppId());
            body.put("userId", prefs.getLong("userId", 0));
            body.put("token", prefs.getString("token"));
            body.put("channelId", prefs.getInt("channelId", -1));
            body.put("visitor", prefs.getBoolean("isVisitor", false));
            body.put("cpUserId", prefs.getString("cpUserId"));
            body.put("bizId", prefs.getString("realname_bizId"));
            body.put("pi", prefs.getString("realname_pi"));
            body.put("sessionId", prefs.getString("realname_open_session"));
            body.put("duration", duration);
            body.put("timestamp", StampUtils.timestamp());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after every field is in place, so it sees the complete body, including duration and
        // timestamp.
        SignUtils.encStr(body);
        HttpSender.sendAsyncPost(url(), body, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject data, String msg) {
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e("MiGameSDK", "online report failed " + code + " " + msg);
            }
        });
    }
}

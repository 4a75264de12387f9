/*
 * Meters visitor play with a tick on the main looper. loginVisitor records the login and starts
 * the clock, and startTick and stopTick resume and pause it. Each tick banks the elapsed time into
 * shared preferences and reschedules itself until the budget is gone. Played time and period start
 * persist across restarts, while the mark, the flags, the current dialog and a weak reference to
 * the activity live in this singleton.
 */
package com.xiaomi.mgp.sdk.plugins;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.HeartbeatService;
import com.xiaomi.mgp.sdk.plugins.view.VisitorTimeoutView;
import com.xiaomi.mgp.sdk.plugins.view.VisitorTipsView;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import java.lang.ref.WeakReference;

/**
 * Visitor play: at most 60 minutes within 15 days on this device, no payment. The play time is
 * counted while the tick runs; the tips view shows the limits at login and again when 5 minutes
 * are left, the timeout view once the time is used up (bind -> link the visitor to an account,
 * quit -> exit).
 */
public class VisitorManager {

    static final long LIMIT_MS = 60 * 60 * 1000L;
    static final long PERIOD_MS = 15 * 24 * 60 * 60 * 1000L;
    /**
     * All durations are milliseconds, and TICK_MS caps the gap between banking steps at one
     * minute.
     */
    static final long TICK_MS = 60 * 1000L;
    static final long TIPS_MS = 5 * 60 * 1000L;
    static final String KEY_PERIOD_START = "visitor_period_start";
    static final String KEY_PLAYED = "visitor_played_time";

    private static final VisitorManager INSTANCE = new VisitorManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private WeakReference<Activity> mActivity = new WeakReference<>(null);
    private Dialog mDialog;
    /**
     * True only while a tick is scheduled and mark is the start of unbanked time, so paused time
     * is never counted.
     */
    private boolean ticking;
    private boolean shortTipsShown;
    /**
     * elapsedRealtime of the last banking step, so wall-clock changes do not alter the played
     * time.
     */
    private long mark;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The visitor left since the last tick; stopTick still banks the time up to now.
            if (!isVisitorLoggedIn()) {
                stopTick();
                return;
            }
            // E.g. 58 min stored and one minute since mark: 59 min is saved and 60000 ms is left,
            // which is within TIPS_MS, so the tips show once.
            long remaining = bankPlayedTime();
            if (remaining <= 0) {
                stopTick();
                showTimeout();
                return;
            }
            if (remaining <= TIPS_MS && !shortTipsShown) {
                shortTipsShown = true;
                showTips();
            }
            // The next wait is a minute or whatever is left, e.g. 20000 ms left gives a wait of 20
            // s, so the timeout fires close to the limit.
            handler.postDelayed(this, Math.min(TICK_MS, remaining));
        }
    };

    /**
     * Shared by the tips and timeout views, and each choice closes the dialog first. Accept then
     * links the account, reject calls the SDK exit, and cancel only closes.
     */
    private final OnLinkTipsCallback linkTipsCallback = new OnLinkTipsCallback() {
        @Override
        public void onAccept(Activity activity) {
            dismissDialog();
            MiGamePlatform.getInstance().linkUser(activity);
        }

        @Override
        public void onReject(Activity activity) {
            dismissDialog();
            MiGameSdk.getInstance().exit(activity);
        }

        @Override
        public void onCancel(Activity activity) {
            dismissDialog();
        }
    };

    public static VisitorManager getInstance() {
        return INSTANCE;
    }

    /**
     * Logs the visitor in on this device (the visitor id is kept as the cp user id) and starts its
     * play time, or shows the timeout view when the time of the current period is used up.
     */
    public void loginVisitor(Activity activity, int channelId, String visitorId) {
        // A previous session's tick is dropped and ticking is cleared without banking, so time
        // since its last mark is not added.
        handler.removeCallbacks(tick);
        ticking = false;
        shortTipsShown = false;
        mActivity = new WeakReference<>(activity);
        MiGameUser user = new MiGameUser(0, channelId, 0L, "", "", "visitor");
        UserDataManager.getInstance().updateUserData(user, visitorId);
        MiGameSdk.getInstance().onLoginCompleted(51001, user);
        HeartbeatService.get().updateStatus();
        // With no time left, startTick shows the timeout view instead of the tips.
        if (remainingTime() > 0) {
            showTips();
        }
        startTick();
    }

    public void startTick() {
        if (!isVisitorLoggedIn()) {
            return;
        }
        // Banks a running interval first, so a second startTick neither counts time twice nor
        // leaves two ticks queued.
        stopTick();
        long remaining = remainingTime();
        if (remaining <= 0) {
            showTimeout();
            return;
        }
        ticking = true;
        mark = SystemClock.elapsedRealtime();
        handler.postDelayed(tick, Math.min(TICK_MS, remaining));
    }

    public void stopTick() {
        // Only a running clock has a valid mark; banking a paused one would count the pause.
        if (ticking) {
            bankPlayedTime();
        }
        ticking = false;
        handler.removeCallbacks(tick);
    }

    /**
     * The visitor has been linked to an account: visitor play ends.
     */
    public void dismissVisitorDialog() {
        // Banks the last interval, so the played time is kept if the visitor plays again.
        stopTick();
        dismissDialog();
    }

    private boolean isVisitorLoggedIn() {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        return prefs.getBoolean("isLogin", false) && prefs.getBoolean("isVisitor", false);
    }

    /**
     * Time left in the current period; a period older than 15 days starts a new one.
     */
    private long remainingTime() {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        long now = System.currentTimeMillis();
        long start = prefs.getLong(KEY_PERIOD_START, 0);
        // A missing start (0) or a period at least 15 days old resets both keys. E.g. a start 16
        // days ago gives a new period from now with 0 played and 3600000 ms left. The result goes
        // negative once played passes the limit.
        if (start <= 0 || now - start >= PERIOD_MS) {
            prefs.saveLong(KEY_PERIOD_START, now);
            prefs.saveLong(KEY_PLAYED, 0);
        }
        return LIMIT_MS - prefs.getLong(KEY_PLAYED, 0);
    }

    /**
     * Adds the time since the last mark to the played time; returns the time left.
     */
    private long bankPlayedTime() {
        long now = SystemClock.elapsedRealtime();
        // E.g. 30 min stored and 60000 ms since mark: 31 min is saved and 29 min is returned.
        long played = SharedPreferencesUtil.getInstance().getLong(KEY_PLAYED, 0) + now - mark;
        mark = now;
        SharedPreferencesUtil.getInstance().saveLong(KEY_PLAYED, played);
        return LIMIT_MS - played;
    }

    private void showTips() {
        Activity activity = mActivity.get();
        if (activity != null) {
            VisitorTipsView view = new VisitorTipsView(activity);
            view.setLinkTipsCallback(linkTipsCallback);
            showDialog(activity, view);
        }
    }

    private void showTimeout() {
        Activity activity = mActivity.get();
        if (activity != null) {
            VisitorTimeoutView view = new VisitorTimeoutView(activity);
            view.setLinkTipsCallback(linkTipsCallback);
            showDialog(activity, view);
        }
    }

    private void showDialog(Activity activity, View view) {
        // Closes any current dialog first, so at most one is showing from here.
        dismissDialog();
        mDialog = new Dialog(activity, ResourcesUtils.getStyleId(activity, "protection_dialog_style"));
        mDialog.setCancelable(false);
        mDialog.setContentView(view);
        mDialog.show();
    }

    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    public interface OnLinkTipsCallback {

        void onAccept(Activity activity);

        void onReject(Activity activity);

        void onCancel(Activity activity);
    }
}

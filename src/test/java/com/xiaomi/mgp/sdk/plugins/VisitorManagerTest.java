/*
 * Drives visitor login through UserProxy after pre-writing the played time and the period start to
 * SharedPreferences, then checks which VisitorManager dialog appears and what its buttons do. Each
 * test seeds the stored state first, because the manager reads it at login, and then advances the
 * main looper to reach the time limit. The @After hook dismisses whatever visitor dialog remains,
 * so ShadowDialog.getLatestDialog in the next test sees only that test's dialogs.
 */
package com.xiaomi.mgp.sdk.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.activity.UserActivity;
import com.xiaomi.mgp.sdk.presenter.UserProxy;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import testsupport.TestSupport;

/**
 * Visitor login and its time limit (60 minutes within 15 days).
 */
@RunWith(RobolectricTestRunner.class)
public class VisitorManagerTest extends RealnameTestBase {

    @Override
    protected int[] strategy() {
        // Every entry is 0, unlike the real-name tests, so none of the switches they turn on is
        // set here.
        return new int[]{0, 0, 0};
    }

    @After
    public void endVisitorPlay() {
        VisitorManager.getInstance().dismissVisitorDialog();
    }

    /** Logs a visitor in who already played `playedMs` in the period that began `periodAgoMs` ago. */
    private void loginVisitor(long playedMs, long periodAgoMs) {
        // Written before login, because the manager chooses between the tips dialog and the
        // timeout dialog from these two stored values.
        SharedPreferencesUtil.getInstance().saveLong(VisitorManager.KEY_PERIOD_START, System.currentTimeMillis() - periodAgoMs);
        SharedPreferencesUtil.getInstance().saveLong(VisitorManager.KEY_PLAYED, playedMs);
        UserProxy.getInstance().loginVisitor(activity, 100, "visitor-1");
        // Login has finished once the callback has reported 51001.
        TestSupport.waitUntil(() -> loginCodes.contains(51001));
    }

    /** The dialog now showing, which holds the view with that id. */
    private static Dialog showing(int viewId) {
        // getLatestDialog returns the most recently created dialog, so the id check makes sure it
        // is the expected one and not just any dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(viewId));
        return dialog;
    }

    @Test
    public void visitorPlaysWithItsLimitsUntilTimeoutThenBindLinks() {
        // Being 30 000 ms short of the limit leaves 30 s of play, so the tips dialog shows first.
        loginVisitor(VisitorManager.LIMIT_MS - 30_000, 0);
        assertTrue(SharedPreferencesUtil.getInstance().getBoolean("isVisitor", false));
        assertEquals("visitor-1", SharedPreferencesUtil.getInstance().getString("cpUserId"));
        Dialog tips = showing(R.id.lv_visitor_limits);
        assertEquals(2, ((ListView) tips.findViewById(R.id.lv_visitor_limits)).getAdapter().getCount());
        click(tips, R.id.btn_visitor_ignore);
        assertFalse(tips.isShowing());

        // Advancing the main looper 31 s uses up the remaining 30 s, which brings up the timeout
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Dialog timeout = showing(R.id.btn_go_bind);
        click(timeout, R.id.btn_go_bind);
        ShadowActivity.IntentForResult link = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UserActivity.class.getName(), link.intent.getComponent().getClassName());
        // The bind screen is started for a result with this request code.
        assertEquals(51804, link.requestCode);
        assertFalse(timeout.isShowing());
    }

    @Test
    public void timeUsedUpShowsTimeoutAtLoginAndQuitExits() {
        // The played time already equals LIMIT_MS, so no time is left and the timeout dialog shows
        // at once.
        loginVisitor(VisitorManager.LIMIT_MS, 0);
        Dialog timeout = showing(R.id.btn_go_bind);
        click(timeout, R.id.btn_quit_now);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewPeriodAfter15DaysGivesTheTimeBack() {
        // The period began PERIOD_MS + 1 ms ago, just past its end, so a new period starts and the
        // tips dialog shows even though the stored played time was the whole limit.
        loginVisitor(VisitorManager.LIMIT_MS, VisitorManager.PERIOD_MS + 1);
        showing(R.id.lv_visitor_limits);
        // The default of -1 keeps a missing key apart from the reset value 0.
        assertEquals(0, SharedPreferencesUtil.getInstance().getLong(VisitorManager.KEY_PLAYED, -1));
    }
}

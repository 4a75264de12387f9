/*
 * Logs in users whose real-name records the test server holds, and follows the consent, fill-in,
 * pending, refusal and minor-limits dialogs through to the login result. The record field holds
 * the current user's server record, and the server writes the submitted name and ID into it. mine
 * filters the received requests by that record's userId, because the server collects requests from
 * every test. A successful login shows up as 51001 in loginCodes and a failed one as 51002.
 */
package com.xiaomi.mgp.sdk.plugins.protection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.constants.PathConstants;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.plugins.RealnameTestBase;
import com.xiaomi.mgp.sdk.plugins.protection.dialog.AuthDialog;
import com.xiaomi.mgp.sdk.plugins.protection.dialog.LimitsDialog;
import com.xiaomi.mgp.sdk.plugins.protection.dialog.PendingDialog;
import com.xiaomi.mgp.sdk.plugins.protection.dialog.ResultDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import testsupport.TestSupport;

/**
 * The real-name check at login (strategy: login check on and a must, heartbeat on).
 */
@RunWith(RobolectricTestRunner.class)
public class RealnameLoginTest extends RealnameTestBase {
    /**
     * Born exactly 30 years ago today, so this ID is always an adult's.
     */
    private static final String ADULT_ID = idNumber(LocalDate.now().minusYears(30));
    private JSONObject record;

    @Override
    protected int[] strategy() {
        return new int[]{1, 0, 1};
    }

    /** Logs a user without a real-name record in: consent, then the fill-in dialog. */
    private AuthDialog loginUnverified(String serverAnswer) throws Exception {
        // A new user with no realname entry, so login has to pass through the fill-in dialog.
        record = server.newUser();
        if (serverAnswer != null) {
            // realnameAnswer sets how the server answers the submitted details; these tests use
            // pending and refuse, and without it the adult test's details are stored.
            record.put("realnameAnswer", serverAnswer);
        }
        loginFinished(newUser(record));
        // The consent dialog comes before the fill-in dialog, so it is accepted first.
        acceptConsent();
        return awaitDialog(AuthDialog.class);
    }

    /** What the server received on that path for this test's user. */
    private List<JSONObject> mine(String path) {
        // Filtering by userId keeps requests from earlier tests on the shared server out of the
        // result.
        return server.received(path).stream()
                .filter(b -> b.optString("userId").equals(record.optString("userId"))).collect(Collectors.toList());
    }

    private void submit(AuthDialog dialog, String name, String id) {
        type(dialog, R.id.et_user_name, name);
        type(dialog, R.id.et_credentials_no, id);
        click(dialog, R.id.btn_auth_submit);
    }

    @Test
    public void adultIsRecordedAndLoginCompletes() throws Exception {
        submit(loginUnverified(null), "张三", ADULT_ID);
        TestSupport.waitUntil(() -> loginCodes.contains(51001));
        // The server stored the submitted details on the user's record.
        JSONObject realname = record.getJSONObject("realname");
        assertEquals("张三", realname.getString("name"));
        assertEquals(ADULT_ID, realname.getString("idNumber"));
        // heartbeat for every verified user, the minor report only for minors
        TestSupport.waitUntil(() -> !mine("/reportHeartbeat").isEmpty());
        // An adult gets no minor-online report.
        assertTrue(mine("/reportMinorOnline").isEmpty());
        // a login screen opens and closes while the game stays in front: the heartbeat goes on
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        // This baseline means only heartbeats sent after the other activity was destroyed are
        // counted.
        int beats = mine("/reportHeartbeat").size();
        // 61 s of main-looper time must produce at least one more heartbeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        TestSupport.waitUntil(() -> mine("/reportHeartbeat").size() > beats);
    }

    /** The rejected entries the dialog has reported (event 19704 with result 1). */
    private long rejections() {
        // The count covers all users, so the test compares it with a baseline taken beforehand.
        return server.received(PathConstants.PATH_EVENT_REPORT).stream()
                .filter(b -> "165.1.0.1.19704".equals(b.optString("tip")) && b.optInt("login_result") == 1).count();
    }

    @Test
    public void invalidIdNumberStaysWithItsMessage() throws Exception {
        // Event reports go to the test server so that rejections can count them.
        PeldaDexSDK.getInstance().setReportServerUrl(server.baseUrl());
        long rejected = rejections();
        AuthDialog dialog = loginUnverified(null);
        // Index 17 holds the last character, which is the check character. Replacing it with 1, or
        // with 2 when it is already 1, always gives a different and therefore wrong one while the
        // date stays valid.
        String bad = ADULT_ID.substring(0, 17) + (ADULT_ID.charAt(17) == '1' ? '2' : '1');
        // The ID check fails, its toast shows and the dialog stays open.
        submit(dialog, "张三", bad);
        assertEquals("请检查身份证号输入是否正确", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // A valid ID with a Latin name fails the name rule instead.
        submit(dialog, "Zhang San", ADULT_ID);
        assertEquals("请检查姓名输入是否正确", ShadowToast.getTextOfLatestToast());
        TestSupport.waitUntil(() -> rejections() == rejected + 2); // both submits handled
        // Neither rejected submit reached the server's verification path, and login has not ended
        // either way.
        assertTrue(mine("/realnameAuthUrl").isEmpty());
        assertTrue(loginCodes.isEmpty());
    }

    @Test
    public void under14ConfirmsLimitsFirstThenRunsMinorServices() throws Exception {
        // Born 12 years ago today, so the user is under 14.
        submit(loginUnverified(null), "李四", idNumber(LocalDate.now().minusYears(12)));
        acceptConsent(); // the guardian's consent
        LimitsDialog limits = awaitDialog(LimitsDialog.class);
        // The limits dialog is shown before any verification request for this user reaches the
        // server.
        assertTrue(mine("/realnameAuthUrl").isEmpty());
        click(limits, R.id.tv_minor_limits_confirm);
        TestSupport.waitUntil(() -> loginCodes.contains(51001));
        // A minor gets both the minor-online report and the heartbeat.
        TestSupport.waitUntil(() -> !mine("/reportMinorOnline").isEmpty() && !mine("/reportHeartbeat").isEmpty());
    }

    @Test
    public void serverPendingShowsPendingDialog() throws Exception {
        // With the pending answer, the pending dialog shows and login waits on it.
        submit(loginUnverified("pending"), "王五", ADULT_ID);
        PendingDialog pending = awaitDialog(PendingDialog.class);
        assertTrue(loginCodes.isEmpty());
        // Confirming lets login complete even though verification is still pending.
        click(pending, R.id.tv_auth_pending_confirm);
        TestSupport.waitUntil(() -> loginCodes.contains(51001));
    }

    @Test
    public void refusalShowsResultDialog() throws Exception {
        AuthDialog dialog = loginUnverified("refuse");
        submit(dialog, "赵六", ADULT_ID);
        ResultDialog result = awaitDialog(ResultDialog.class);
        // Retry closes the result dialog and returns to the fill-in dialog, which is still open;
        // login has not finished.
        click(result, R.id.tv_auth_failed_retry);
        assertEquals("请重新填写实名制信息", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(loginCodes.isEmpty());
    }

    @Test
    public void closedWhileCheckIsAMustFailsLogin() throws Exception {
        // Closing the fill-in dialog while the check is a must ends login with 51002.
        click(loginUnverified(null), R.id.iv_auth_close);
        TestSupport.waitUntil(() -> loginCodes.contains(51002));
    }

    @Test
    public void verifiedAdultPassesWithoutDialogAndCentreShowsState() throws Exception {
        record = server.newUser();
        // A realname entry with status ok and a pi lets login complete without any dialog.
        record.put("realname", new JSONObject().put("name", "张三").put("idNumber", ADULT_ID)
                .put("pi", "pi-1").put("status", "ok"));
        loginFinished(newUser(record));
        TestSupport.waitUntil(() -> loginCodes.contains(51001));
        // the user centre's real-name page shows the state the server holds
        RealnameManager.getInstance().openRealnameManagementPage(activity);
        TestSupport.waitUntil(() -> latestAlert() != null);
        assertEquals("您已完成实名认证（已成年）", shadowOf(latestAlert()).getMessage().toString());
    }
}

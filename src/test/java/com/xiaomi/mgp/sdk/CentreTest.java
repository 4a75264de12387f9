/*
 * Drives the game activity, the user centre, phone binding and account linking end to end with
 * Robolectric against the StubServer from TestSupport. The helpers start AppActivity and accept
 * the privacy dialog, then log in either by fast login or by phone, using the SMS code the server
 * recorded. Other helpers open the centre or the link screen and wait for their RecyclerView rows,
 * or type codes into verify dialogs. Started activities are taken from the shadows and built by
 * hand, and their results are passed back with receiveResult. Each test uses its own device id or
 * phone number, so server records don't clash.
 */
package com.xiaomi.mgp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.find;
import static testsupport.TestSupport.scripts;
import static testsupport.TestSupport.waitUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.activity.UserActivity;
import com.xiaomi.mgp.sdk.activity.UserCenterActivity;
import com.xiaomi.mgp.sdk.dialogs.TipsDialog;
import com.xiaomi.mgp.sdk.plugins.login.VisitorID;
import com.xiaomi.mgp.sdk.plugins.mobile.MobileActivity;
import com.xiaomi.mgp.sdk.plugins.mobile.bind.BindPNActivity;
import com.xiaomi.mgp.sdk.presenter.UserProxy;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.AccountRoutes;
import stubserver.BindRoutes;
import stubserver.StubServer;
import testsupport.TestSupport;

/** The user centre, phone binding and linking an account. */
@RunWith(RobolectricTestRunner.class)
public class CentreTest {
    private final StubServer server = TestSupport.server();
    private AppActivity app;

    @Before
    public void setUp() {
        // Points the SDK at this test's server before any activity starts.
        MiGameSdk.getInstance().setServerBaseUrl(server.baseUrl());
    }

    @Test
    public void centreShowsTheAccountAndModulesAndSwitchesAccount() {
        // Fast login with this test's own device id; the user id is read from the server record
        // created for that device.
        String userId = loginFast("c1a2e3n4t5r6e701");
        UserCenterActivity centre = openCentre();
        // The account icon must be the fast-login drawable, compared by resource id through the
        // drawable's shadow.
        assertEquals(res("drawable", "migame_login_fast"), shadowOf(((ImageView) find(centre, "img_account_icon")).getDrawable()).getCreatedFromResId());
        assertEquals("player" + userId, text(find(centre, "tv_account_nickname")));
        assertEquals(userId, text(find(centre, "tv_account_uid")));
        RecyclerView rows = find(centre, "rv_center_container");
        // An account without a phone shows two modules: the bind-account row, marked unbound,
        // first and real-name management second.
        assertEquals(getString("migame_uc_item_bind_account"), text(find(rows.getChildAt(0), "tv_center_item_name")));
        assertEquals(getString("migame_bind_state_unbound"), text(find(rows.getChildAt(0), "tv_center_item_state")));
        assertEquals(getString("migame_uc_item_realname_manager"), text(find(rows.getChildAt(1), "tv_center_item_name")));

        // Switching account finishes the centre and starts UserActivity on the login view.
        find(centre, "btn_account_switch").performClick();
        assertTrue(centre.isFinishing());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(String.valueOf(ViewsClassKey.KEY_USER_LOGIN_VIEW), String.valueOf(login.getExtras().get(ViewsClassKey.CLASS_KEY)));
    }

    @Test
    public void aRefusedBindQueryShowsItsMessageAndLeavesOutTheAccountModule() {
        String userId = loginFast("c1a2e3n4t5r6e707");
        // Removing every token of this user makes the server refuse the bind query. The centre
        // then shows the expired-token toast and only the real-name module.
        server.tokens.values().removeIf(userId::equals);
        UserCenterActivity centre = openCentre(1);
        assertEquals(getString("migame_refreshtoken_expire"), ShadowToast.getTextOfLatestToast());
        RecyclerView rows = find(centre, "rv_center_container");
        assertEquals(getString("migame_uc_item_realname_manager"), text(find(rows.getChildAt(0), "tv_center_item_name")));
    }

    @Test
    public void centreDoesNotOpenWhenNotLoggedIn() {
        // start() leads to a started login activity, which is taken off the queue here so that the
        // final check sees only what openUserCenter starts; with no login, it starts nothing.
        start();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        shadowOf(app).getNextStartedActivity();
        UserProxy.getInstance().openUserCenter(app);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bindAPhoneFromTheCentreThenChangeIt() throws Exception {
        String userId = loginFast("c1a2e3n4t5r6e702");
        UserCenterActivity centre = openCentre();
        BindPNActivity bind = openBind(centre);
        // Requests a code for the first number and types back the code the server recorded for it;
        // the bind screen then finishes with RESULT_OK and the server record gets the number.
        requestCode("13912340001");
        type(AccountRoutes.sentCode("13912340001"));
        waitUntil(bind::isFinishing);
        assertEquals(getString("migame_bind_success"), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("13912340001", server.users.get(userId).getString("mobile"));
        // The result is passed to the centre by hand, and the account row then shows the bound
        // number.
        shadowOf(centre).receiveResult(bind.getIntent(), Activity.RESULT_OK, null);
        waitUntil(() -> "13912340001".equals(rowState(centre)));

        // Opening the bind screen with a number bound first shows a verify dialog for the current
        // number. Its code comes from BindRoutes, and only after it is accepted does the phone
        // input dialog appear for the new number.
        BindPNActivity change = openBind(centre);
        assertEquals("13912340001", text(find(latestDialog(), "mp_tv_verify_pn")));
        find(latestDialog(), "mp_tv_verify_getcode").performClick();
        waitUntil(() -> BindRoutes.sentChangeCode("13912340001") != null);
        type(BindRoutes.sentChangeCode("13912340001"));
        waitUntil(() -> latestDialog().findViewById(res("id", "et_phone_input")) != null);
        requestCode("13912340002");
        type(AccountRoutes.sentCode("13912340002"));
        waitUntil(change::isFinishing);
        assertEquals(getString("migame_bind_success"), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        shadowOf(centre).receiveResult(change.getIntent(), Activity.RESULT_OK, null);
        waitUntil(() -> "13912340002".equals(rowState(centre)));
        assertEquals("13912340002", server.users.get(userId).getString("mobile"));
    }

    @Test
    public void aWrongCodeShowsItsMessageAndClosingCancels() throws Exception {
        String userId = loginFast("c1a2e3n4t5r6e703");
        BindPNActivity bind = openBind(openCentre());
        requestCode("13912340003");
        // Picks a code that differs from the sent one at least in its first digit: a sent code
        // starting with 1 gets 222222, any other gets 111111.
        String wrong = AccountRoutes.sentCode("13912340003").charAt(0) == '1' ? "222222" : "111111";
        type(wrong);
        TextView tip = find(latestDialog(), "tv_verify_code_tips");
        waitUntil(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals(getString("migame_bind_failed"), text(tip));
        assertFalse(bind.isFinishing());
        // A wrong code leaves the bind screen open, shows the failure tip and binds nothing on the
        // server.
        assertFalse(server.users.get(userId).has("mobile"));

        // Back on the code dialog, then close on the phone dialog, finishes the bind screen with
        // RESULT_CANCELED.
        find(latestDialog(), "btn_verify_code_back").performClick();
        find(latestDialog(), "btn_sign_in_close").performClick();
        assertTrue(bind.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bind).getResultCode());
    }

    @Test
    public void linkAFastLoginAccountToThePhoneChannel() throws Exception {
        String userId = loginFast("c1a2e3n4t5r6e704");
        UserActivity link = openLink();
        RecyclerView rows = find(link, "migame_recycler_view");
        // A fast-login account is offered exactly one channel to link: the phone sign-in.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(getString("migame_sign_in_title"), text(find(rows.getChildAt(0), "tv_acquire_item_name")));
        rows.getChildAt(0).performClick();
        waitUntil(() -> shadowOf(link).peekNextStartedActivity() != null);
        // The phone screen is built from the intent the link row started.
        MobileActivity phone = Robolectric.buildActivity(MobileActivity.class, shadowOf(link).getNextStartedActivity()).setup().get();
        ((EditText) find(phone, "et_phone_input")).setText("13912340004");
        find(phone, "btn_sign_in").performClick();
        waitUntil(() -> AccountRoutes.sentCode("13912340004") != null);
        type(find(phone, "mp_verifycode_edit"), AccountRoutes.sentCode("13912340004"));
        // The link screen answers 50001, and the same code reaches the game through
        // window.wdTouristBindResult.
        assertEquals(50001, linkResult(link));
        assertEquals("13912340004", server.users.get(userId).getString("mobile"));
        waitUntil(() -> scripts().contains("window.wdTouristBindResult('50001')"));
    }

    @Test
    public void linkingAnAlreadyBoundChannelFailsAndClosingCancels() throws Exception {
        String userId = loginPhone("13912340005");
        // Ties the phone account to a device id and makes it this device's id, so the fast channel
        // shows as already bound.
        server.users.get(userId).put("deviceId", "c1a2e3n4t5r6e706");
        VisitorID.sAndroidId = "c1a2e3n4t5r6e706";
        UserActivity link = openLink();
        RecyclerView rows = find(link, "migame_recycler_view");
        assertEquals(getString("migame_channel_fast"), text(find(rows.getChildAt(0), "tv_acquire_item_name")));
        assertEquals(getString("migame_bind_state_bound"), text(find(rows.getChildAt(0), "tv_acquire_item_state")));
        rows.getChildAt(0).performClick();
        // Linking the bound channel answers 50005 with the already-bound toast; closing the link
        // screen below answers 50004.
        assertEquals(50005, linkResult(link));
        assertEquals(getString("migame_has_bind_success"), ShadowToast.getTextOfLatestToast());
        assertTrue(scripts().contains("window.wdTouristBindResult('50005')"));

        UserActivity closed = openLink();
        find(closed, "btn_bind_close").performClick();
        assertEquals(50004, linkResult(closed));
    }

    @Test
    public void tipsDialogBindsNowOrIsIgnored() {
        loginFast("c1a2e3n4t5r6e705");
        // Ignore dismisses the dialog and starts nothing; bind now dismisses it and starts
        // UserActivity on the acquire view.
        TipsDialog ignored = new TipsDialog(app);
        ignored.show();
        find(ignored.getWindow().getDecorView(), "btn_bind_ignore").performClick();
        assertFalse(ignored.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        TipsDialog tips = new TipsDialog(app);
        tips.show();
        find(tips.getWindow().getDecorView(), "btn_bind_now").performClick();
        assertFalse(tips.isShowing());
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(String.valueOf(ViewsClassKey.KEY_USER_ACQUIRE_VIEW), String.valueOf(link.getExtras().get(ViewsClassKey.CLASS_KEY)));
    }

    /** Starts the game, accepting the privacy dialog. */
    private void start() {
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Starts the game with fast login on this device; answers the account's user id. */
    private String loginFast(String deviceId) {
        // Fast login by default is on only around this start and is switched off in finally, so it
        // does not carry into other starts.
        MiGameSdk.getInstance().setFasterLoginDefault(true);
        try {
            start();
            VisitorID.sAndroidId = deviceId;
            waitUntil(() -> SharedPreferencesUtil.getInstance().getBoolean("isLogin", false));
        } finally {
            MiGameSdk.getInstance().setFasterLoginDefault(false);
        }
        // Advances the main looper by one second, so work the login posted with a delay runs
        // before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Finds the server user with this device id; get() fails the test if there is none.
        return server.users.values().stream().filter(u -> deviceId.equals(u.optString("deviceId"))).findFirst().get().optString("userId");
    }

    /** Starts the game and signs in on the login screen with this phone number and its SMS code. */
    private String loginPhone(String mobile) {
        start();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        UserActivity screen = Robolectric.buildActivity(UserActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Waits for the phone login panel before typing into it.
        waitUntil(() -> find(screen, "login_n_root").getVisibility() == View.VISIBLE);
        ((EditText) find(screen, "btn_n_input")).setText(mobile);
        find(screen, "btn_n_sms_code").performClick();
        waitUntil(() -> AccountRoutes.sentCode(mobile) != null);
        type(find(screen, "mp_verifycode_edit"), AccountRoutes.sentCode(mobile));
        waitUntil(() -> SharedPreferencesUtil.getInstance().getBoolean("isLogin", false));
        // Advances the main looper by three seconds after the phone login, for the same reason as
        // in loginFast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return server.users.values().stream().filter(u -> mobile.equals(u.optString("mobile"))).findFirst().get().optString("userId");
    }

    private UserCenterActivity openCentre() {
        // Two modules is the count for an account whose bind query succeeds.
        return openCentre(2);
    }

    /**
     * modules is the expected row count. The wait requires both the adapter count and the laid-out
     * children to reach it, so getChildAt(0) returns a row afterwards.
     */
    private UserCenterActivity openCentre(int modules) {
        UserProxy.getInstance().openUserCenter(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), intent.getComponent().getClassName());
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        RecyclerView rows = find(centre, "rv_center_container");
        waitUntil(() -> rows.getAdapter().getItemCount() == modules && rows.getChildCount() == modules);
        return centre;
    }

    /** Clicks the account module, which opens the phone binding. */
    private BindPNActivity openBind(UserCenterActivity centre) {
        ((RecyclerView) find(centre, "rv_center_container")).getChildAt(0).performClick();
        Intent intent = shadowOf(centre).getNextStartedActivity();
        assertEquals(BindPNActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BindPNActivity.class, intent).setup().get();
    }

    private UserActivity openLink() {
        // Opens the link screen from the intent linkUser started, then waits until every adapter
        // item has a child view.
        UserProxy.getInstance().linkUser(app, 51804, null);
        UserActivity link = Robolectric.buildActivity(UserActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView rows = find(link, "migame_recycler_view");
        waitUntil(() -> rows.getAdapter().getItemCount() > 0 && rows.getChildCount() == rows.getAdapter().getItemCount());
        return link;
    }

    /** Waits for the link screen's result, hands it to the game's activity and answers its code. */
    private int linkResult(UserActivity link) {
        waitUntil(link::isFinishing);
        Intent data = shadowOf(link).getResultIntent();
        // Hands the result to the game's activity, then idles the main looper so work posted while
        // handling the result runs.
        shadowOf(app).receiveResult(link.getIntent(), shadowOf(link).getResultCode(), data);
        shadowOf(Looper.getMainLooper()).idle();
        // Answers 0 when the result carries no code extra.
        return data.getIntExtra("code", 0);
    }

    private void requestCode(String mobile) {
        ((EditText) find(latestDialog(), "et_phone_input")).setText(mobile);
        find(latestDialog(), "btn_sign_in").performClick();
        waitUntil(() -> AccountRoutes.sentCode(mobile) != null);
    }

    private void type(String code) {
        type(find(latestDialog(), "mp_verifycode_edit"), code);
    }

    private static void type(EditText edit, String code) {
        // Sets each character in turn as the whole text, giving one text change per digit.
        for (char c : code.toCharArray()) {
            edit.setText(String.valueOf(c));
        }
    }

    private String rowState(UserCenterActivity centre) {
        View row = ((RecyclerView) find(centre, "rv_center_container")).getChildAt(0);
        // Null while the first row is not laid out, so a waitUntil can keep polling it.
        return row == null ? null : text(find(row, "tv_center_item_state"));
    }

    private static View latestDialog() {
        // The latest dialog of any kind; find searches its decor view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.getWindow().getDecorView();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static int res(String type, String name) {
        // Looks up the resource by type and name in the app's package; getIdentifier answers 0
        // when none exists.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, type, RuntimeEnvironment.getApplication().getPackageName());
    }

    private static String getString(String name) {
        return ResourcesUtils.getString(RuntimeEnvironment.getApplication(), name);
    }
}

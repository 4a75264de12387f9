/*
 * Drives the game's login from start to result under Robolectric, against a stub account server.
 * Each test starts AppActivity and usually accepts its privacy dialog, then opens the UserActivity
 * intent that start fired. It acts on views found by resource name and reads the outcome from the
 * JavaScript strings the game evaluates, which scripts() collects. Login results are parsed into
 * JSON from the window.wdNativeLoginResult calls and compared with the stub's users, tokens and
 * received request bodies. Singletons and the stub carry state between starts, so tearDown resets
 * them and tests that edit stub users restore them in finally blocks.
 */
package com.xiaomi.mgp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.find;
import static testsupport.TestSupport.scripts;
import static testsupport.TestSupport.waitUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.xiaomi.mgp.sdk.activity.UserActivity;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.optimize.LoginManager;
import com.xiaomi.mgp.sdk.optimize.bean.MobileBean;
import com.xiaomi.mgp.sdk.plugins.login.VisitorID;
import com.xiaomi.mgp.sdk.plugins.mobile.MobileActivity;
import com.xiaomi.mgp.sdk.plugins.mobile.thirds.SYOauthMobile;
import com.xiaomi.mgp.sdk.presenter.UserProxy;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.view.floatwin.FloatTipManager;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import stubserver.AccountRoutes;
import stubserver.StubServer;
import testsupport.TestSupport;

/** Login, from the game's start to what its JavaScript receives. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String DEVICE_ID = "5f3c9a7e21d04b68";
    /**
     * Prefix of every login-result script; loginResult cuts it off, together with the trailing two
     * characters, to leave the JSON text.
     */
    private static final String RESULT = "window.wdNativeLoginResult('";
    /**
     * The stub whose users, tokens and refreshTokens maps and received-request log the tests read
     * and edit directly.
     */
    private final StubServer server = TestSupport.server();
    /**
     * Replaced by every start(); the fast-login test looks up its loading fragment on the latest
     * one.
     */
    private AppActivity app;

    @Before
    public void setUp() {
        // Must run before any start so the SDK sends its requests to the stub.
        MiGameSdk.getInstance().setServerBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() throws Exception {
        // Also covers a test that fails inside loginFast, between switching the default on and
        // off.
        MiGameSdk.getInstance().setFasterLoginDefault(false);
        // Without this, later starts would still see a number offered to the one-key sign-in and
        // show that panel.
        OneKeyLoginManager.getInstance().offerNumber(null, null);
        // The one-key wrapper keeps the last offered number; a later test starts without one.
        Field bean = SYOauthMobile.class.getDeclaredField("mBean");
        // setAccessible lets reflection write the field whatever its declared access.
        bean.setAccessible(true);
        bean.set(SYOauthMobile.getInstance(), null);
    }

    @Test
    public void firstStartShowsTheLoginScreenWithThePhonePanelAndFastLogin() {
        UserActivity screen = screen(start(true));
        assertEquals(View.VISIBLE, find(screen, "login_n_inpput_pn").getVisibility());
        assertEquals(View.GONE, find(screen, "login_n_shanyan").getVisibility());
        RecyclerView others = find(screen, "rv_login_third_container");
        // The list of other logins holds only the fast-login entry.
        assertEquals(1, others.getAdapter().getItemCount());
        assertEquals(getString("migame_channel_fast"), ((TextView) find(others.getChildAt(0), "tv_login_type_name")).getText().toString());
    }

    @Test
    public void fastLoginFromTheScreenGivesTheDevicesAccountAfterTheLoadingScreen() throws Exception {
        UserActivity screen = screen(start(true));
        RecyclerView others = find(screen, "rv_login_third_container");
        others.getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
        // The result reaches the game only after the "mi_loading" fragment, so the count must
        // still be zero once the fragment is found.
        waitUntil(() -> app.getFragmentManager().findFragmentByTag("mi_loading") != null);
        assertEquals(0, loginResults().size());
        JSONObject result = loginResult(0);
        JSONObject user = account("deviceId", DEVICE_ID);
        assertEquals(user.getString("userId"), result.getString("userID"));
        // The token the game received maps in the stub to the same user, so the stub issued it for
        // this login.
        assertEquals(user.getString("userId"), server.tokens.get(result.getString("token")));
        assertEquals("1", result.getString("isTouristAccount"));
    }

    @Test
    public void phoneAndSmsCodeLogIn() throws Exception {
        UserActivity screen = screen(start(true));
        EditText number = find(screen, "btn_n_input");
        // Ten digits, one short of a full number, so the code button stays disabled.
        number.setText("1281234567");
        assertFalse(find(screen, "btn_n_sms_code").isEnabled());
        loginByPhone(screen, "13812340001");
        assertTrue(screen.isFinishing());
        assertEquals(account("mobile", "13812340001").getString("userId"), loginResult(0).getString("userID"));
        // After the successful login the stub no longer holds a code for this number.
        assertNull(AccountRoutes.sentCode("13812340001"));
    }

    @Test
    public void aWrongSmsCodeShowsItsMessageAndNoResult() {
        UserActivity screen = screen(start(true));
        requestCode(screen, "13812340002");
        // Chooses a six-digit code that differs from the sent one in its first digit: a sent
        // "135790" gives "222222", and any code not starting with '1' gives "111111".
        String wrong = AccountRoutes.sentCode("13812340002").charAt(0) == '1' ? "222222" : "111111";
        type(screen, wrong);
        waitUntil(() -> "验证码不匹配,请输入正确的验证码或手机号".equals(ShadowToast.getTextOfLatestToast()));
        // Lets three seconds of main-looper time pass, so any delayed follow-up would already have
        // run before the checks below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, loginResults().size());
        assertFalse(screen.isFinishing());

        // a caller of the phone login hears of the failure
        List<Boolean> answers = new CopyOnWriteArrayList<>();
        LoginManager.getInstance().loginPhoneNumber(screen, "13812340002", wrong, (ok, msg) -> answers.add(ok));
        waitUntil(() -> !answers.isEmpty());
        assertEquals(List.of(false), answers);
    }

    @Test
    public void theMobileScreenClosesWithoutItsBeanAndCountsDownAgainAfterBack() {
        start(true);
        // Without the DATA_INFO_DES extra the screen finishes itself during setup.
        MobileActivity bare = Robolectric.buildActivity(MobileActivity.class, new Intent(app, MobileActivity.class)).setup().get();
        assertTrue(bare.isFinishing());

        Intent intent = new Intent(app, MobileActivity.class).putExtra(MobileActivity.DATA_INFO_DES, new MobileBean(-999));
        MobileActivity screen = Robolectric.buildActivity(MobileActivity.class, intent).setup().get();
        ((EditText) find(screen, "et_phone_input")).setText("13812340007");
        // Sign-in requests a code and starts a countdown. Going back and signing in again starts a
        // second one, and 61 seconds of looper time must then end it and bring back the resend
        // label.
        find(screen, "btn_sign_in").performClick();
        find(screen, "btn_verify_code_back").performClick();
        find(screen, "btn_sign_in").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        TextView resend = find(screen, "tv_phone_getcode");
        assertEquals("重发验证码", resend.getText().toString());
        assertTrue(resend.isClickable());
    }

    @Test
    public void oneKeyPanelNeedsThePrivacyBoxThenSignsIn() throws Exception {
        UserActivity screen = oneKeyScreen("13700001234");
        assertEquals(View.VISIBLE, find(screen, "login_n_shanyan").getVisibility());
        // The masking keeps the first three and last four digits and replaces the middle four with
        // asterisks.
        assertEquals("137****1234", ((TextView) find(screen, "tv_n_phone_num")).getText().toString());

        // The first tap, with the privacy box unticked, only shows the floating tip and leaves the
        // screen open.
        find(screen, "btn_n_sy_quick").performClick();
        assertTrue(FloatTipManager.getInstance().isFloatShow());
        assertEquals(getString("mp_tip_float_text"), ((TextView) find(screen, "float_n_tip")).getText().toString());
        assertFalse(screen.isFinishing());

        find(screen, "cb_n_check_click").performClick();
        find(screen, "btn_n_sy_quick").performClick();
        assertTrue(screen.isFinishing());
        JSONObject result = loginResult(0);
        assertEquals(account("mobile", "13700001234").getString("userId"), result.getString("userID"));
        List<JSONObject> logins = server.received("/login");
        // The latest /login body marks this as the one-key login type.
        assertEquals("flashMobile", logins.get(logins.size() - 1).getJSONObject("extension").getString("loginType"));
    }

    @Test
    public void theTipIsCentredOnALaterLoginScreenToo() {
        UserActivity first = oneKeyScreen("13700001236");
        find(first, "btn_n_sy_quick").performClick();

        // A second screen built from the first one's intent must place the tip correctly as well.
        UserActivity later = open(first.getIntent());
        find(later, "btn_n_sy_quick").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View tip = (View) find(later, "float_n_tip").getParent();
        int width = later.findViewById(android.R.id.content).getWidth();
        assertTrue(width > 0);
        // left + right equals the width only when both margins are equal; for example, width 480
        // and a tip from 140 to 340 give 480.
        assertEquals(width, tip.getLeft() + tip.getRight());
    }

    @Test
    public void nextStartLogsInWithTheRefreshTokenAndNoScreen() throws Exception {
        String userId = loginFast().getString("userID");
        // Counted beforehand, so the +1 below isolates the request made by this second start.
        int refreshes = server.received("/refreshToken").size();
        AppActivity again = start(false);
        // Index 1: the script log still holds the first start's result at index 0.
        JSONObject result = loginResult(1);
        assertEquals(userId, result.getString("userID"));
        assertEquals(refreshes + 1, server.received("/refreshToken").size());
        assertNull(loginScreenStarted(again));
    }

    @Test
    public void anExpiredRefreshTokenClearsTheDataAndShowsTheLoginScreen() throws Exception {
        loginByPhone(screen(start(true)), "13812340003");
        String userId = loginResult(0).getString("userID");
        // Drops every refresh token the stub maps to this user, so the next start's refresh is
        // refused.
        server.refreshTokens.values().removeIf(userId::equals);
        AppActivity again = start(false);
        waitUntil(() -> getString("migame_refreshtoken_expire").equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(loginScreenStarted(again));
        // The default is true, so reading false proves the flag was actually written as false.
        assertFalse(SharedPreferencesUtil.getInstance().getBoolean("isLogin", true));
        // Only the first login's result is present; the refused refresh added none.
        assertEquals(1, loginResults().size());
    }

    @Test
    public void anotherRefusalOfTheRefreshTokenFailsTheLogin() throws Exception {
        String userId = loginFast().getString("userID");
        // A logged-out user makes the stub refuse the refresh in another way: the start ends in
        // the cancel script below, not in the login screen.
        server.users.get(userId).put("loggedOut", true);
        try {
            start(false);
            waitUntil(() -> scripts().contains("window.wdNativeLoginCancelResult('51002')"));
            assertEquals(1, loginResults().size());
        } finally {
            // Restores the stub user even when an assertion fails.
            server.users.get(userId).remove("loggedOut");
        }
    }

    @Test
    public void closingTheScreenCancels() {
        UserActivity screen = screen(start(true));
        find(screen, "btn_n_input_pn_close").performClick();
        assertTrue(screen.isFinishing());
        assertTrue(scripts().contains("window.wdNativeLoginCancelResult('51003')"));
    }

    @Test
    public void backOnTheScreenCancels() {
        UserActivity screen = screen(start(true));
        // A full back press needs both the down and the up event.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        assertTrue(scripts().contains("window.wdNativeLoginCancelResult('51003')"));
    }

    @Test
    public void privacyNotAcceptedFailsTheLoginAtOnce() {
        AppActivity started = start(false);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int logins = server.received("/login").size();
        // Logging in after the refusal must fail at once: the cancel script is already present,
        // with no new /login request and no login screen.
        UserProxy.getInstance().login(started);
        assertTrue(scripts().contains("window.wdNativeLoginCancelResult('51002')"));
        assertEquals(logins, server.received("/login").size());
        assertNull(loginScreenStarted(started));
    }

    @Test
    public void fastLoginByDefaultNeedsNoScreen() throws Exception {
        JSONObject result = loginFast();
        assertEquals(account("deviceId", DEVICE_ID).getString("userId"), result.getString("userID"));
        List<JSONObject> logins = server.received("/login");
        JSONObject body = logins.get(logins.size() - 1);
        // A fast login's request carries channel id 25 and the device id as
        // extension.uniqueIdentify.
        assertEquals(25, body.getInt("channelId"));
        assertEquals(DEVICE_ID, body.getJSONObject("extension").getString("uniqueIdentify"));
        assertNull(loginScreenStarted(app));
    }

    @Test
    public void aDeviceAccountLinkedToAnotherLoginIsRefusedFastLogin() throws Exception {
        JSONObject user = server.users.get(loginFast().getString("userID"));
        UserDataManager.getInstance().clearUserData(); // logged out: the next start logs in by its last type, 25
        // Once the device account is no longer a tourist account, fast login for this device is
        // refused.
        user.put("isTouristAccount", false);
        try {
            AppActivity again = start(false);
            waitUntil(() -> getString("migame_bind_tip_text").equals(ShadowToast.getTextOfLatestToast()));
            Intent next = loginScreenStarted(again);
            // The default of true means a missing extra also fails this check.
            assertFalse(next.getBooleanExtra("showFastLogin", true));
            assertEquals(1, loginResults().size());
        } finally {
            user.put("isTouristAccount", true);
        }
    }

    /** Starts the game; the first start of a test accepts the privacy dialog (unless told not to). */
    private AppActivity start(boolean acceptPrivacy) {
        // Counts the init results already logged, so the wait below ends only on this start's own
        // init result.
        int inits = (int) scripts().stream().filter(s -> s.startsWith("window.wdNativeInitResult")).count();
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
        if (!acceptPrivacy) {
            // Runs the queued main-looper work, which shows the privacy dialog, and returns
            // without waiting for init.
            shadowOf(Looper.getMainLooper()).idle();
            return app;
        }
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        VisitorID.sAndroidId = DEVICE_ID; // a usable device id (the SDK's init has loaded VisitorID)
        waitUntil(() -> scripts().stream().filter(s -> s.startsWith("window.wdNativeInitResult")).count() > inits);
        return app;
    }

    private JSONObject loginFast() throws Exception {
        // The default is on only for this one start, so it logs in without a screen; switching it
        // off keeps later starts unaffected.
        MiGameSdk.getInstance().setFasterLoginDefault(true);
        start(true);
        MiGameSdk.getInstance().setFasterLoginDefault(false);
        return loginResult(0);
    }

    /** The login screen of a start on a device that offers this number to the one-key sign-in. */
    private UserActivity oneKeyScreen(String number) {
        // Must be offered before start so the SDK's init can pick the number up.
        OneKeyLoginManager.getInstance().offerNumber(number, "CMCC");
        int inits = OneKeyLoginManager.getInstance().initCalls();
        AppActivity started = start(true);
        // Waits for this start's init call to the one-key manager, so the screen opens with the
        // number panel ready.
        waitUntil(() -> OneKeyLoginManager.getInstance().initCalls() > inits);
        return screen(started);
    }

    /** The login screen the start opened. */
    private UserActivity screen(Activity started) {
        Intent intent = loginScreenStarted(started);
        assertNotNull(intent);
        return open(intent);
    }

    /** The login screen of this intent, once it shows its panels. */
    private UserActivity open(Intent intent) {
        UserActivity screen = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
        // Waits until the root is shown and the list has laid out one child per adapter item, so
        // tests can click getChildAt(0).
        waitUntil(() -> find(screen, "login_n_root").getVisibility() == View.VISIBLE);
        RecyclerView others = find(screen, "rv_login_third_container");
        waitUntil(() -> others.getChildCount() == others.getAdapter().getItemCount());
        return screen;
    }

    /** The login screen's intent among the activities the game started (ad reporting may start others), or null. */
    private static Intent loginScreenStarted(Activity started) {
        // getNextStartedActivity drains the queue, so a call consumes every intent up to the
        // match, and a later call cannot find the same intent again.
        for (Intent i; (i = shadowOf(started).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && UserActivity.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    private void loginByPhone(UserActivity screen, String mobile) {
        requestCode(screen, mobile);
        // Submits the code the stub recorded for this number, then waits for the first login
        // result.
        type(screen, AccountRoutes.sentCode(mobile));
        waitUntil(() -> loginResults().size() > 0);
    }

    private void requestCode(UserActivity screen, String mobile) {
        ((EditText) find(screen, "btn_n_input")).setText(mobile);
        find(screen, "btn_n_sms_code").performClick();
        // Requesting a code switches the screen to the verification-code panel.
        assertEquals(View.VISIBLE, find(screen, "login_n_input_vc").getVisibility());
        waitUntil(() -> AccountRoutes.sentCode(mobile) != null);
    }

    private void type(UserActivity screen, String code) {
        EditText edit = find(screen, "mp_verifycode_edit");
        for (char c : code.toCharArray()) {
            // Each setText replaces the field with a single character, so the screen must take the
            // code one digit at a time.
            edit.setText(String.valueOf(c));
        }
    }

    private List<String> loginResults() {
        return scripts().stream().filter(s -> s.startsWith(RESULT)).collect(Collectors.toList());
    }

    /** The index-th login result the game received, as its JSON. */
    private JSONObject loginResult(int index) throws Exception {
        // Waits until the log holds more than index results, so index 0 waits for the first.
        waitUntil(() -> loginResults().size() > index);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the loading screen closes
        String script = loginResults().get(index);
        // Strips the prefix and the closing two characters, then unescapes quotes and backslashes:
        // a script window.wdNativeLoginResult('{"a":"it\'s"}') gives {"a":"it's"}.
        return new JSONObject(script.substring(RESULT.length(), script.length() - 2).replace("\\'", "'").replace("\\\\", "\\"));
    }

    private JSONObject account(String field, String value) {
        // Returns the first stub user whose field equals value; get() throws if no user matches.
        return server.users.values().stream().filter(u -> value.equals(u.optString(field))).findFirst().get();
    }

    private static String getString(String name) {
        // Looks up the SDK's string resource by name for the test application.
        return ResourcesUtils.getString(RuntimeEnvironment.getApplication(), name);
    }
}

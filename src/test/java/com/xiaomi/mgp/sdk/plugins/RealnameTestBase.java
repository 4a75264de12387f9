/*
 * Base for real-name tests. Before each test it writes the chosen strategy with a fresh bizId into
 * RealnameRoutes, stores the privacy consent as accepted, and clears the RealnameProxy singleton.
 * It then starts the SDK and waits until both the init result and the stored bizId match, so the
 * SDK is known to run under this test's strategy. Subclasses create server users with newUser,
 * hand them to loginFinished, and answer dialogs with the helpers; login and pay codes are
 * collected in lists.
 */
package com.xiaomi.mgp.sdk.plugins;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.OnVisitorLinkCallback;
import com.xiaomi.mgp.sdk.OnVisitorRegisterCallback;
import com.xiaomi.mgp.sdk.SDKListener;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameProxy;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.RealnameRoutes;
import stubserver.StubServer;
import testsupport.TestSupport;

/**
 * Starts the SDK against the server stand-in (privacy already accepted) with a real-name strategy
 * of the test's choosing, and records what the game is told.
 */
public abstract class RealnameTestBase {
    protected final StubServer server = TestSupport.server();
    protected final List<Integer> loginCodes = new CopyOnWriteArrayList<>();
    protected final List<Integer> payCodes = new CopyOnWriteArrayList<>();
    protected Activity activity;

    /** The strategy in force for the test: login check, pay check (on, must, dialog), heartbeat. */
    protected abstract int[] strategy();

    @Before
    public void startSdk() throws Exception {
        // f[0] sets both the login status and must flags, f[1] the pay ones, f[2] the heartbeat;
        // the dialog flags are always 1.
        int[] f = strategy();
        // A random bizId tells this test's strategy apart from one saved by an earlier test.
        String bizId = "biz-" + UUID.randomUUID();
        // Locked because the server's request threads read the same JSONObject.
        synchronized (RealnameRoutes.strategy) {
            RealnameRoutes.strategy.put("bizId", bizId).put("loginStatus", f[0]).put("loginMust", f[0])
                    .put("loginDialog", 1).put("payStatus", f[1]).put("payMust", f[1]).put("payDialog", 1)
                    .put("heartStatus", f[2]);
        }
        // commit writes synchronously, so the consent is stored before init reads it and no
        // consent dialog appears.
        RuntimeEnvironment.getApplication().getSharedPreferences("mgp_sdk_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("privacy_accept_state", true).commit();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the SDK starts while the game is in front: its real-name module is made anew for it
        ReflectionHelpers.setStaticField(RealnameProxy.class, "mInstance", null);
        MiGameSdk.getInstance().setServerBaseUrl(server.baseUrl());
        // A one-element array, so the anonymous listener can write the init code.
        int[] init = {0};
        MiGameSdk.getInstance().init(activity, new SDKListener() {
            public void onInitResult(int code, String msg) { init[0] = code; }
            public void onLoginResult(int code, MiGameUser user) { loginCodes.add(code); }
            public void onLogoutResult(int code, String msg) { }
            public void onPayResult(int code, int channelId, String msg) { payCodes.add(code); }
            public void onQueryProductsResult(int code, Map<String, MiGameProduct> products) { }
            public void onShareResult(int code, String msg) { }
            public void onGenerateVisitorResult(boolean result, OnVisitorRegisterCallback callback) { }
            public void onLinkVisitorResult(int code, MiGameUser user, OnVisitorLinkCallback callback) { }
        });
        // The stored bizId must equal this test's one, so the strategy was fetched after the
        // routes were set.
        TestSupport.waitUntil(() -> init[0] == 51810
                && bizId.equals(SharedPreferencesUtil.getInstance().getString("realname_bizId")));
    }

    /** A server account with a token, as a login would leave it, and the SDK user for it. */
    protected MiGameUser newUser(JSONObject record) throws Exception {
        // The token is the one the server issued for this record, so server-side checks on it
        // pass.
        String token = server.issueTokens(record).getString("token");
        return new MiGameUser(10001, 25, Long.parseLong(record.getString("userId")), "", token, "");
    }

    /** The channel login has finished: the SDK goes on to the real-name check. */
    protected void loginFinished(MiGameUser user) {
        MiGameSdk.getInstance().onLoginAuthFinished(51001, 510014, user);
    }

    /** A valid ID number of someone born on that day. */
    protected static String idNumber(LocalDate birth) {
        // Example for 1980-01-01: the body is "11010119800101123"; its digits times the weights
        // sum to 120.
        String body = "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        // 120 % 11 is 10, and index 10 of the table is '2', so the result is "110101198001011232".
        return body + "10X98765432".charAt(sum % 11);
    }

    /** Waits for a shown dialog of that class and answers it. */
    @SuppressWarnings("unchecked")
    protected <T extends Dialog> T awaitDialog(Class<T> type) {
        // Waits until the latest dialog is of that class and is showing.
        TestSupport.waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing());
        return (T) ShadowDialog.getLatestDialog();
    }

    /** Accepts the consent dialog (SDKApplyUtils) now showing. */
    protected void acceptConsent() {
        // Waits until an alert is showing before clicking its positive button.
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    protected static void click(Dialog dialog, int id) {
        // Fails with a clear assertion rather than a NullPointerException when the view is
        // missing.
        assertNotNull(dialog.findViewById(id));
        dialog.findViewById(id).performClick();
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    protected static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}

/*
 * Covers SDK start-up. When AppActivity starts, a privacy consent dialog is shown; the tests check
 * what accepting or declining reports to the page script and whether the choice is kept. They also
 * check how init reads the settings asset: the server base URL, and the LOGIN_TYPES and PAY_TYPES
 * lists that decide which plugins and routers are built. Results are observed through
 * TestSupport.scripts(), getPluginParams() and the SDK's listener lists. Each settings text is
 * supplied through SettingsActivity.start.
 */
package com.xiaomi.mgp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static testsupport.TestSupport.scripts;
import static testsupport.TestSupport.waitUntil;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.plugins.helper.CnPurchaseRouter;
import com.xiaomi.mgp.sdk.plugins.helper.CnUserRouter;
import com.xiaomi.mgp.sdk.plugins.login.FasterLogin;
import com.xiaomi.mgp.sdk.plugins.login.MobileNewLogin;
import com.xiaomi.mgp.sdk.plugins.pay.GooglePay;
import com.xiaomi.mgp.sdk.utils.PluginParams;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MiGameSdkInitTest {
    /**
     * Script the consent flow runs after a successful init; tests count how often it occurs.
     */
    private static final String INIT_OK = "window.wdNativeInitResult('51810')";
    private final String base = TestSupport.server().baseUrl();

    @Before
    public void pointAtServer() {
        // Reset before every test, because one test sets the URL to null.
        MiGameSdk.getInstance().setServerBaseUrl(base);
    }

    /**
     * ShadowAlertDialog keeps the latest dialog until reset, so this fails if none was shown or if
     * it is hidden.
     */
    private static AlertDialog privacyDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("privacy dialog", dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void firstStartAsksConsentAcceptSetsUpAndIsRemembered() {
        Robolectric.buildActivity(AppActivity.class).setup();
        privacyDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> scripts().contains(INIT_OK));
        assertTrue(MiGameSdk.getInstance().isPrivacyAccepted());

        // Cleared so that the null check after the second start sees only dialogs from that start.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(AppActivity.class).setup();
        // Waiting for a second INIT_OK proves that init ran again without a dialog, rather than
        // seeing the first one twice.
        waitUntil(() -> Collections.frequency(scripts(), INIT_OK) == 2);
        assertNull("no dialog on the next start", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void declineAnswers51812AndTheNextStartAsksAgain() {
        Robolectric.buildActivity(AppActivity.class).setup();
        privacyDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> scripts().contains("window.wdNativeInitResult('51812')"));
        // Declining must not report init success as well.
        assertTrue(!scripts().contains(INIT_OK));

        ShadowAlertDialog.reset();
        Robolectric.buildActivity(AppActivity.class).setup();
        // The dialog appears again, so a declined consent is not stored.
        privacyDialog();
    }

    @Test
    public void initWithoutSettingsAssetThrows() throws Exception {
        // NO_SETTINGS gives an asset manager with no settings file at all; init must throw before
        // any dialog is shown.
        SettingsActivity activity = SettingsActivity.start(SettingsActivity.NO_SETTINGS);
        try {
            MiGameSdk.getInstance().init(activity, new RecordingListener());
            fail();
        } catch (IllegalArgumentException expected) {
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void serverUrlComesFromSetServerBaseUrlElseTheSettingElseInitThrows() throws Exception {
        // Settings with no SDK_SERVER_BASEURL key. They are used three times: first with no URL
        // anywhere, then with the URL only in the settings, then with an explicit URL.
        String noUrl = "LOGIN_TYPES=25\nPAY_TYPES=4\nappid=1\n";
        MiGameSdk.getInstance().setServerBaseUrl(null);
        try {
            MiGameSdk.getInstance().init(SettingsActivity.start(noUrl), new RecordingListener());
            fail();
        } catch (IllegalArgumentException expected) {
            // The exception message names the missing key.
            assertTrue(expected.getMessage().contains("SDK_SERVER_BASEURL"));
        }

        MiGameSdk.getInstance().setServerBaseUrl(null);
        MiGameSdk.getInstance().init(SettingsActivity.start(noUrl + "SDK_SERVER_BASEURL=http://127.0.0.1:1/"), new RecordingListener());
        assertEquals("http://127.0.0.1:1/login", UrlPath.getInstance().login());

        MiGameSdk.getInstance().setServerBaseUrl(base);
        MiGameSdk.getInstance().init(SettingsActivity.start(null), new RecordingListener());
        // Here the explicitly set base is what UrlPath builds on.
        assertEquals(base + "/queryAccountBindV3", UrlPath.getInstance().queryAccountBindV3());
    }

    @Test
    public void shippedSettingsGiveTheConfiguredRoutersAndPlugins() throws Exception {
        MiGameSdk sdk = MiGameSdk.getInstance();
        sdk.init(SettingsActivity.start(null), new RecordingListener());
        PluginParams params = sdk.getPluginParams();
        // The shipped settings give login plugins 23 and 25 and pay plugins 1 and 4; 25 and 23 map
        // to the classes checked below.
        assertEquals(new HashSet<>(Arrays.asList(23, 25)), params.getUserPlugins().keySet());
        assertTrue(params.getUserPlugins().get(25) instanceof FasterLogin);
        assertTrue(params.getUserPlugins().get(23) instanceof MobileNewLogin);
        assertEquals(new HashSet<>(Arrays.asList(1, 4)), params.getPayPlugins().keySet());
        assertTrue(params.getPayPlugins().get(1) instanceof GooglePay);
        assertEquals(Arrays.asList(7001, 7003), params.getCenterPlugins());
        assertTrue(params.getSharePlugins().isEmpty());
        // The routers are lists, yet the shipped settings must produce exactly one of each kind.
        assertEquals(1, sdk.getLoginListeners().size());
        assertTrue(sdk.getLoginListeners().get(0) instanceof CnUserRouter);
        assertEquals(1, sdk.getPurchaseListeners().size());
        assertTrue(sdk.getPurchaseListeners().get(0) instanceof CnPurchaseRouter);
        assertTrue(sdk.hasFasterLogin());
    }

    @Test
    public void loginTypesFilterThePluginsAndAnEmptyValueLoadsNone() throws Exception {
        // The settings end in "LOGIN_TYPES=", so appending "25" gives a one-entry list and leaving
        // it as is gives an empty value.
        String settings = "SDK_SERVER_BASEURL=" + base + "\nPAY_TYPES=4\nappid=1\nLOGIN_TYPES=";
        MiGameSdk sdk = MiGameSdk.getInstance();
        sdk.init(SettingsActivity.start(settings + "25"), new RecordingListener());
        assertEquals(Collections.singleton(25), sdk.getPluginParams().getUserPlugins().keySet());

        // An empty LOGIN_TYPES does not throw. It shows a toast naming the key and loads no login
        // plugins, no login routers and no pay plugins, even though PAY_TYPES=4 is set.
        sdk.init(SettingsActivity.start(settings), new RecordingListener());
        assertEquals("请检查配置：LOGIN_TYPES", ShadowToast.getTextOfLatestToast());
        assertTrue(sdk.getPluginParams().getUserPlugins().isEmpty());
        assertTrue(sdk.getPluginParams().getPayPlugins().isEmpty());
        assertTrue(sdk.getLoginListeners().isEmpty());
    }
}

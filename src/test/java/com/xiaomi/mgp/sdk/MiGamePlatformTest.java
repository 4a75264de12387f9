/*
 * Checks three platform calls under Robolectric: logout, exit and the result of the link screen.
 * Before each test the SDK is pointed at the shared test server and started on a fresh
 * SettingsActivity with the shipped settings. It reports to a RecordingListener, whose string
 * results the tests poll with waitUntil, since the callbacks can arrive later.
 */
package com.xiaomi.mgp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.TestSupport.waitUntil;

import android.app.Activity;

import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MiGamePlatformTest {
    /**
     * JUnit 4 makes a new instance for each test, so each test starts with an empty result list.
     */
    private final RecordingListener game = new RecordingListener();
    private SettingsActivity activity;

    @Before
    public void init() throws Exception {
        // Set before init because init throws when there is neither this URL nor an
        // SDK_SERVER_BASEURL setting.
        MiGameSdk.getInstance().setServerBaseUrl(TestSupport.server().baseUrl());
        activity = SettingsActivity.start(null);
        MiGameSdk.getInstance().init(activity, game);
    }

    @Test
    public void logoutClearsUserAndEncryptedTokenFileThenTellsTheGame() throws Exception {
        UserDataManager.getInstance().updateUserData(25, 100001L, "tok", "name", "chan", "");
        // After these two calls the token file must exist, since the next line reads it raw and
        // checks that the refresh token is not there in clear text.
        MiToken.parse(new JSONObject().put("userId", 100001).put("token", "tok").put("refreshToken", "refresh-1"));
        File tokenFile = new File(activity.getFilesDir(), ".miofficialgame");
        String stored = new String(Files.readAllBytes(tokenFile.toPath()), StandardCharsets.ISO_8859_1);
        assertFalse("token file is encrypted", stored.contains("refresh-1"));
        MiToken before = MiToken.getInstance();
        // Reloading must replace the singleton and still yield "refresh-1", so the encrypted file
        // is read back correctly.
        MiToken.loadTokenFromLocal();
        assertTrue(before != MiToken.getInstance());
        assertEquals("refresh-1", MiToken.getInstance().getRefreshToken());

        MiGamePlatform.getInstance().logout(51013, "user realname failed");
        waitUntil(() -> game.results.contains("logout:51013:user realname failed"));
        assertFalse(SharedPreferencesUtil.getInstance().getBoolean("isLogin", true));
        assertEquals("", SharedPreferencesUtil.getInstance().getString("token"));
        // Each read uses a default that differs from the expected value, so a removed key fails
        // the check instead of passing.
        assertEquals(-1, SharedPreferencesUtil.getInstance().getInt("channelId", 0));
        assertNull(MiToken.getInstance());
        assertFalse(tokenFile.exists());
    }

    @Test
    public void exitFinishesTheActivity() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        MiGameSdk.getInstance().exit(game);
        assertTrue(game.isFinishing());
    }

    @Test
    public void linkScreenClosedWithoutResultReportsCancelToTheGame() {
        // A canceled result with no data for request code 51804 must still reach
        // onLinkVisitorResult, with code 50003 and a null user.
        MiGameSdk.getInstance().onActivityResult(51804, Activity.RESULT_CANCELED, null);
        waitUntil(() -> game.results.contains("link:50003"));
        assertNull(game.linkedUser);
    }
}

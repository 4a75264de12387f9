/*
 * Checks TouristUtil's tourist login and device login as the game sees them. A successful login
 * reaches the game as a window.wdNativeLoginResult script, collected through
 * TestSupport.scripts(). Some cases end instead in a started UserActivity with status 1: a held
 * non-tourist token, no privacy consent, a bound device account, or an unusable device id.
 * SdkStart supplies the activity and the server, whose tokens and users maps show what was issued.
 * Tests may change the static VisitorID.sAndroidId, which is restored after each test.
 */
package com.peldadex.sdk.utils.tourist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.peldadex.sdk.PeldaDexApplication;
import com.peldadex.sdk.SdkStart;
import com.peldadex.sdk.constants.PathConstants;
import com.xiaomi.mgp.sdk.activity.UserActivity;
import com.xiaomi.mgp.sdk.plugins.CnConfigsManager;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.plugins.login.VisitorID;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = PeldaDexApplication.class)
public class TouristUtilTest {
    private final SdkStart sdk = new SdkStart();
    /**
     * Saved when the instance is built, so restoreDeviceId can undo tests that change the static
     * device id.
     */
    private final String androidId = VisitorID.sAndroidId;

    @After
    public void restoreDeviceId() {
        VisitorID.sAndroidId = androidId;
    }

    /** What the game received through window.wdNativeLoginResult, oldest first. */
    private static List<JSONObject> logins() {
        List<JSONObject> logins = new ArrayList<>();
        String prefix = "window.wdNativeLoginResult('";
        for (String script : TestSupport.scripts()) {
            if (script.startsWith(prefix)) {
                // Drops the prefix and the closing two characters "')", then undoes the escaped
                // quotes and backslashes so the payload parses as JSON.
                String json = script.substring(prefix.length(), script.length() - 2);
                try {
                    logins.add(new JSONObject(json.replace("\\'", "'").replace("\\\\", "\\")));
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return logins;
    }

    private static JSONObject login(int count) {
        // Waits for exactly count logins; if more arrive the condition never holds, so an extra
        // login also fails the wait.
        TestSupport.waitUntil(() -> logins().size() == count);
        return logins().get(count - 1);
    }

    /**
     * The channel login path: a UserActivity is started, the status is 1, and the game got no
     * login result beyond loginsBefore.
     */
    private void assertChannelLogin(int loginsBefore) {
        TestSupport.waitUntil(() -> shadowOf(sdk.activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(sdk.activity).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, TouristUtil.get().getStatus());
        assertEquals(loginsBefore, logins().size());
    }

    @Test
    public void touristLoginGivesTheGameATouristAccountThatTheNextLoginKeeps() throws Exception {
        TouristUtil.get().touristLogin(sdk.activity);
        JSONObject login = login(1);
        assertEquals("1", login.getString("isTouristAccount"));
        String userId = login.getString("userID");
        // The issued token maps to this user id on the server, and MiToken now holds that id as a
        // tourist.
        assertEquals(userId, sdk.server.tokens.get(login.getString("token")));
        assertEquals(Long.parseLong(userId), MiToken.getInstance().getUserId());
        assertTrue(MiToken.getInstance().isTouristAccount());
        // Status 2 after a tourist login, compared with 1 when the channel login takes over.
        assertEquals(2, TouristUtil.get().getStatus());

        // A second tourist login answers the same user id.
        TouristUtil.get().touristLogin(sdk.activity);
        assertEquals(userId, login(2).getString("userID"));
    }

    @Test
    public void heldAccountTokenGoesToTheChannelLogin() throws Exception {
        MiToken.parse(new JSONObject().put("userId", 77).put("isTouristAccount", false));
        // Counting tourist-login requests before and after shows that the held account went to the
        // channel login without a call to the server.
        int requests = sdk.server.received(PathConstants.PATH_TOURIST_LOGIN).size();
        TouristUtil.get().touristLogin(sdk.activity);
        assertChannelLogin(0);
        assertEquals(requests, sdk.server.received(PathConstants.PATH_TOURIST_LOGIN).size());
    }

    @Test
    public void withoutPrivacyConsentTheChannelLoginTakesOver() {
        CnConfigsManager.getInstance().updatePrivacyStatus(false);
        TouristUtil.get().touristLogin(sdk.activity);
        assertChannelLogin(0);
    }

    @Test
    public void noNetworkAnswersCode5() {
        // With no active network, the game gets cancel result '5' and no login.
        shadowOf((ConnectivityManager) sdk.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TouristUtil.get().touristLogin(sdk.activity);
        TestSupport.waitUntil(() -> TestSupport.scripts().contains("window.wdNativeLoginCancelResult('5')"));
        assertTrue(logins().isEmpty());
    }

    @Test
    public void deviceLoginUsesTheDeviceAccountUntilItIsBound() throws Exception {
        String deviceId = "dev-" + UUID.randomUUID();
        VisitorID.sAndroidId = deviceId;
        TouristUtil.get().touristLoginForDevice(sdk.activity);
        JSONObject login = login(1);
        assertEquals("1", login.getString("isTouristAccount"));
        JSONObject record = sdk.server.users.get(login.getString("userID"));
        // The server record for the device account keeps the device id that was set above.
        assertEquals(deviceId, record.getString("deviceId"));

        // Marking the server record as non-tourist sends the next device login to the channel
        // login, while the one earlier login stays counted.
        record.put("isTouristAccount", false);
        TouristUtil.get().touristLoginForDevice(sdk.activity);
        assertChannelLogin(1);
    }

    @Test
    public void unusableDeviceIdGoesToTheChannelLogin() {
        VisitorID.sAndroidId = "0000";
        TouristUtil.get().touristLoginForDevice(sdk.activity);
        assertChannelLogin(0);
    }
}

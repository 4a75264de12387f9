/*
 * Starts the app through SdkStart, logs in a user with a random id, and checks the ad reports,
 * heartbeats and analytics events that reach SdkStart's server. The random id and the random ecpm
 * tag this test's requests, because the server also holds requests from earlier tests. await polls
 * until a request matches and then returns it.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.peldadex.sdk.SdkStart;
import com.peldadex.sdk.adreport.ReportHelper;
import com.peldadex.sdk.adreport.ReportState;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.analytics.IPUtils;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.constants.PathConstants;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;

import testsupport.TestSupport;

/** What the running game hands on to ad reporting and analytics. */
@RunWith(RobolectricTestRunner.class)
public class AppReportsTest {
    private static final String REPORT = "/adapi/adsdk/report";
    private final String userId = String.valueOf(ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE));
    private SdkStart start;

    @Before
    public void startAndLogIn() {
        // Ends the report helper and clears the active flag a previous test may have left, before
        // a fresh start.
        ReportHelper.getInstance().onDestory();
        ReportState.setActive(false);
        start = new SdkStart();
        // Completes login with this test's random id, which the reports are then expected to
        // carry.
        MiGameSdk.getInstance().onLoginCompleted(51001, new MiGameUser(10001, 25, Long.parseLong(userId), "", "t", ""));
    }

    private JSONObject await(String path, Predicate<JSONObject> match) {
        // A one-element array lets the lambda keep the match it saw, and peek stores each match
        // while count runs.
        JSONObject[] found = new JSONObject[1];
        TestSupport.waitUntil(() -> start.server.received(path).stream().filter(match).peek(b -> found[0] = b).count() > 0);
        return found[0];
    }

    @Test
    public void theRewardedVideoIsReportedWithTheLoggedInUser() throws Exception {
        // A random fraction added to 55 makes ad_info unique to this run.
        ATRewardVideoAd.ecpm = 55.0 + ThreadLocalRandom.current().nextInt(1, 1000) / 1000.0;
        Thread.sleep(550); // past the tap throttle
        WDNativePlatform.showAD();
        // The four events are awaited in turn, and each must carry the same format, user and
        // active flag.
        for (String event : new String[]{"AD_PLAY_START", "REWARD", "AD_PLAY_END", "CLOSE"}) {
            JSONObject ad = await(REPORT, b -> event.equals(b.optString("ad_event"))
                    && b.optString("ad_info").contains(String.valueOf(ATRewardVideoAd.ecpm)));
            assertEquals("REWARD", ad.getString("ad_format"));
            assertEquals(userId, ad.getString("user_id"));
            assertTrue(ad.getBoolean("active"));
        }
        // The game's JavaScript also received the reward result.
        assertTrue(TestSupport.scripts().contains("window.wdNativeVideoResult('1')"));
    }

    @Test
    public void destroyingTheGameReportsItAndQuitsTheHeartbeat() {
        // Pausing, stopping and destroying the game activity must send a destroy report and a quit
        // heartbeat for this user.
        start.controller.pause().stop().destroy();
        await(REPORT, b -> "destroy".equals(b.optString("event")) && userId.equals(b.optString("user_id")));
        await("/adapi/adsdk/heartbeat", b -> "quit".equals(b.optString("type")) && userId.equals(b.optString("user_id")));
    }

    @Test
    public void consentGivenAtTheFirstStartReachesAnalytics() {
        String tip = "v-" + userId;
        Analytics.track(BeanFactory.createView(tip, 1));
        // The tip is unique to this run, so the event found is the one tracked here.
        String ip = await(PathConstants.PATH_EVENT_REPORT, b -> tip.equals(b.optString("tip"))).optString("clientIP");
        assertFalse(ip.isEmpty());
        // The client IP in the report must match the one IPUtils gives for the started activity.
        assertEquals(IPUtils.getIpAddress(start.activity), ip);
    }
}

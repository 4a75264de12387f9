/*
 * Exercises ReportHelper's public reporting calls against the StubServer. The cases are an init
 * without consent, an init refused for a bad ReportInfo, and every event type after a consented
 * init. Results are checked in two places. One is the server bodies, filtered by this test's app
 * id. The other is the FC_ADREPORT messages that ShadowLog captures when a call arrives before a
 * complete init.
 */
package com.peldadex.sdk.adreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.anythink.core.api.ATAdInfo;
import com.peldadex.sdk.adreport.bean.FcAdInfo;
import com.peldadex.sdk.adreport.bean.FcOrderInfo;
import com.peldadex.sdk.adreport.enu.AdEvent;
import com.peldadex.sdk.adreport.enu.AdFormat;
import com.peldadex.sdk.adreport.enu.AdGroup;
import com.peldadex.sdk.adreport.topon.listener.banner.FATBannerListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReportHelperTest extends AdReportTestBase {

    /**
     * Reads only the FC_ADREPORT tag; callers clear ShadowLog first, so older messages cannot
     * satisfy the check.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FC_ADREPORT")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initWithoutConsentRunsOnlyTheReportTaskUntilALaterInitWithConsent() throws Exception {
        ReportHelper helper = ReportHelper.getInstance();
        init(false);
        // Without consent, init still sends sdk_init with privacy_accepted false, but the
        // heartbeat stays stopped.
        assertFalse(awaitReport("sdk_init").getBoolean("privacy_accepted"));
        assertFalse(HeartbeatManager.getInstance().running);
        ShadowLog.clear();
        // After an init without consent, onLogout logs "ReportHelper not init" and the ad callback
        // is dropped, so such an init does not count as complete.
        helper.onLogout();
        new FATBannerListener() { }.onBannerShow(new ATAdInfo("p", 1));
        assertTrue(logged("ReportHelper not init"));
        assertTrue(logged("ad event dropped"));

        // A second init on the same singleton, now with consent, finishes setup. It sends launch
        // with the channel and a non-empty union id, starts the heartbeat with its init beat, and
        // repeats sdk_init with privacy_accepted true.
        init(true);
        JSONObject launch = awaitReport("launch");
        assertEquals("ch-1", launch.getString("channel"));
        assertFalse(launch.getString("union_id").isEmpty());
        // Matches any heartbeat for this app id; the first one must be the init beat.
        assertEquals("init", await(HEARTBEAT, b -> true).getString("type"));
        await(REPORT, b -> "sdk_init".equals(b.optString("event")) && b.optBoolean("privacy_accepted"));
        // The Activity given to init drives ReportState: pausing it clears active, and resuming
        // sets it again.
        controller.pause();
        assertFalse(ReportState.isActive());
        controller.resume();
        assertTrue(ReportState.isActive());
    }

    @Test
    public void initWithoutAppIdOrChannelThrowsAndStaysIncomplete() {
        ReportHelper helper = ReportHelper.getInstance();
        // A null app id and a channel of a single space both throw NullPointerException, so a
        // blank channel is refused like a missing one.
        assertThrows(NullPointerException.class, () -> helper.init(activity, new ReportInfo(null, "key-1", "ch-1", true, false)));
        assertThrows(NullPointerException.class, () -> helper.init(activity, new ReportInfo(appId, "key-1", " ", true, false)));
        ShadowLog.clear();
        // The refused init leaves the helper incomplete, so a later call only logs.
        helper.onPause();
        assertTrue(logged("ReportHelper not init"));
    }

    @Test
    public void eventsAfterInitReachTheServerWithTheirFields() throws Exception {
        ReportHelper helper = ReportHelper.getInstance();
        init(true);
        awaitReport("launch");
        // Login stores u-7, which later events carry even when they are not passed a user id:
        // create_order, the enum ad report, logout, pause, resume and destroy.
        helper.onLoginFinished("u-7", "phone", true);
        helper.onRegister("u-7", "visitor", false);
        FcOrderInfo order = new FcOrderInfo("o-1", "gem-6", "6.00");
        helper.onCreateOrder(order);
        helper.onPurchaseFinished(order, true);
        FcAdInfo ad = new FcAdInfo();
        ad.setAdGroupSdkId("topon");
        ad.setAdEvent("SHOW");
        ad.setAdFormat("BANNER");
        helper.reportAdData(ad);
        // This overload takes group, event and format as enums, so an empty FcAdInfo is enough.
        // The bean overload above reads them from the bean's setters instead.
        helper.reportAdData(AdGroup.TOPON, AdEvent.CLICK, AdFormat.REWARD, new FcAdInfo());
        helper.reportCustom("level", "5");
        // A JSONObject content is sent as its JSON text, checked below as {"gems":3}.
        helper.reportCustom("bag", new JSONObject().put("gems", 3));
        helper.onLogout();
        helper.onPause();
        helper.onResume();
        // Even onDestory sends a destroy event that carries the user id.
        helper.onDestory();

        // Each event is awaited on its own, so the checks do not depend on the order in which
        // bodies arrive.
        JSONObject login = awaitReport("login");
        assertEquals("u-7", login.getString("user_id"));
        assertEquals("phone", login.getString("login_type"));
        assertTrue(login.getBoolean("success"));
        JSONObject register = awaitReport("register");
        assertEquals("visitor", register.getString("register_method"));
        assertFalse(register.getBoolean("success"));
        JSONObject created = awaitReport("create_order");
        assertEquals("u-7", created.getString("user_id"));
        assertEquals("gem-6", created.getString("product_id"));
        JSONObject purchase = awaitReport("purchase");
        assertEquals("o-1", purchase.getString("order_id"));
        assertEquals("6.00", purchase.getString("amount"));
        assertTrue(purchase.getBoolean("success"));
        await(REPORT, b -> "ad".equals(b.optString("event")) && "SHOW".equals(b.optString("ad_event"))
                && "BANNER".equals(b.optString("ad_format")) && "topon".equals(b.optString("ad_group")));
        await(REPORT, b -> "ad".equals(b.optString("event")) && "CLICK".equals(b.optString("ad_event"))
                && "REWARD".equals(b.optString("ad_format")) && "u-7".equals(b.optString("user_id")));
        await(REPORT, b -> "custom".equals(b.optString("event")) && "level".equals(b.optString("custom_type"))
                && "5".equals(b.optString("content")));
        await(REPORT, b -> "custom".equals(b.optString("event")) && "{\"gems\":3}".equals(b.optString("content")));
        for (String event : new String[]{"logout", "pause", "resume", "destroy"}) {
            assertEquals("u-7", awaitReport(event).getString("user_id"));
        }
    }
}

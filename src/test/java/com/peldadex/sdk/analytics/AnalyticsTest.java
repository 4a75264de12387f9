/*
 * Checks the three forms that Analytics.track accepts and what each sends to the event report
 * path. The forms are a bean from BeanFactory, a JSON string, and an event name with a map. Each
 * test tags its events with a random id in tip or sdk_tmp_event, so bodies from other tests on the
 * shared server don't match. The assertions pin down which default fields (ac, gameid, channel,
 * session) each form receives.
 */
package com.peldadex.sdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.peldadex.sdk.PeldaDexApplication;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.utils.RSession;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import stubserver.StubServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = PeldaDexApplication.class)
public class AnalyticsTest {
    private final StubServer server = TestSupport.server();
    /**
     * Random per test instance, so the tips and event names below are unique on the shared server.
     */
    private final String id = UUID.randomUUID().toString();

    @Before
    public void pointAtServer() {
        PeldaDexSDK.getInstance().setReportServerUrl(server.baseUrl());
    }

    /** The event this test sent with the given tip (or sdk_tmp_event). */
    private JSONObject received(String key, String value) {
        JSONObject[] found = new JSONObject[1];
        TestSupport.waitUntil(() -> {
            for (JSONObject body : server.received(PathConstants.PATH_EVENT_REPORT)) {
                // Keeps the last matching body in the list rather than the first; since each tip
                // is unique to this test, there is one body to find.
                if (value.equals(body.optString(key))) {
                    found[0] = body;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void beanEventsReachServerWithRefTipAndTheCnDefaults() {
        Analytics.track(BeanFactory.createExpose("e-" + id, 2));
        // The view's ref_tip comes out as the tip of the expose tracked just before it, while the
        // expose itself has an empty ref_tip.
        Analytics.track(BeanFactory.createView("v-" + id, 3));

        JSONObject expose = received("tip", "e-" + id);
        assertEquals("expose", expose.optString("event"));
        assertEquals(2, expose.optInt("type"));
        assertEquals("", expose.optString("ref_tip"));
        JSONObject view = received("tip", "v-" + id);
        assertEquals("view", view.optString("event"));
        assertEquals("e-" + id, view.optString("ref_tip"));
        // Bean events get fixed ac, gameid and sdk_channelID values, the current LSession from
        // RSession, and an empty clientIP.
        assertEquals("gamepublish_sdk", view.optString("ac"));
        assertEquals("10001", view.optString("gameid"));
        assertEquals("0", view.optString("sdk_channelID"));
        assertEquals(RSession.get().getLSession(), view.optString("sdk_session_id"));
        assertEquals("", view.optString("clientIP"));
    }

    @Test
    public void h5JsonKeepsItsOwnRefTipAndSendsValuesAsText() {
        Analytics.track("{\"event\":\"click\",\"tip\":\"c-" + id + "\",\"ref_tip\":\"page\",\"level\":5}");
        Analytics.track("{\"event\":\"game_behavior\",\"tip\":\"b-" + id + "\"}");

        JSONObject click = received("tip", "c-" + id);
        assertEquals("click", click.optString("event"));
        // A JSON string keeps the ref_tip it was given instead of taking the previous tip.
        assertEquals("page", click.optString("ref_tip"));
        // opt returns the string "5" for the number 5, so values in JSON strings are sent as text.
        assertEquals("5", click.opt("level"));
        // A game_behavior event gets the client-log ac, unlike the bean events above.
        assertEquals("publishgame_client_log", received("tip", "b-" + id).optString("ac"));
    }

    @Test
    public void eventMapIsSentAsGivenWithoutDefaults() {
        Map<String, Object> map = new HashMap<>();
        map.put("score", 7);
        Analytics.track("td-" + id, map);

        JSONObject body = received("sdk_tmp_event", "td-" + id);
        assertEquals("publishgame_client_log", body.optString("ac"));
        assertEquals(7, body.optInt("score"));
        // A map event gets the client-log ac but none of the bean defaults, such as gameid.
        assertFalse(body.has("gameid"));
    }
}

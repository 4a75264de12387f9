/*
 * Follows one heartbeat session from init to quit. The session starts with an init beat whose
 * send_count is 0. The scheduler task then runs once while the report URL is unreachable, and
 * again once the server is back: that run sends a play beat, sets ReportState active and flushes
 * the report kept in GreenDao. Finally stopHeartbeat ends the session with a quit beat. The test
 * calls scheduler.task.run() directly rather than waiting for the timer, and matches later beats
 * by the session id of the first beat.
 */
package com.peldadex.sdk.adreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.adreport.greendao.GreenDaoManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatManagerTest extends AdReportTestBase {

    @Test
    public void beatsInitThenPlayAndFlushKeptReportsOnSuccessThenQuitOnStop() throws Exception {
        init(true);
        HeartbeatManager heartbeat = HeartbeatManager.getInstance();
        // a quit beat of an earlier session still on the pool may carry this test's app id
        JSONObject first = await(HEARTBEAT, b -> "init".equals(b.optString("type")));
        // Later beats are matched by this id, so beats from other sessions of the shared manager
        // are ignored.
        String session = first.getString("session_id");
        assertEquals(0, first.getInt("send_count"));
        awaitReport("launch");
        await(REPORT, b -> "sdk_init".equals(b.optString("event")));
        // at least: a beat still in flight from an earlier session of the shared manager may count here too
        TestSupport.waitUntil(() -> heartbeat.sendCount >= 1);

        // Server out of reach: the report is kept, and a failed beat flushes nothing.
        PeldaDexSDK.getInstance().setReportServerUrl("http://127.0.0.1:1");
        ReportHelper.getInstance().reportCustom("offline", "kept-1");
        // The report must already be in the store before the beat runs, so the beat's flush has
        // something to keep or to send.
        TestSupport.waitUntil(() -> GreenDaoManager.loadAll().toString().contains("kept-1"));
        heartbeat.scheduler.task.run();
        assertTrue(GreenDaoManager.loadAll().toString().contains("kept-1"));

        PeldaDexSDK.getInstance().setReportServerUrl(server.baseUrl());
        // Cleared here so that the check after the successful beat shows the beat set it active
        // again.
        ReportState.setActive(false);
        heartbeat.scheduler.task.run();
        // send_count of 2 or more excludes the init beat, whose count was 0.
        JSONObject play = await(HEARTBEAT, b -> session.equals(b.optString("session_id")) && b.optInt("send_count") >= 2);
        assertEquals("play", play.getString("type"));
        assertTrue(ReportState.isActive());
        await(REPORT, b -> "kept-1".equals(b.optString("content")));
        // The store empties only after the successful beat has delivered kept-1.
        TestSupport.waitUntil(() -> GreenDaoManager.loadAll().isEmpty());

        heartbeat.stopHeartbeat();
        assertFalse(heartbeat.running);
        await(HEARTBEAT, b -> session.equals(b.optString("session_id")) && "quit".equals(b.optString("type")));
    }
}

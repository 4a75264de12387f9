/*
 * Base class for the ad-report tests. Before each test it tears down the shared ReportHelper,
 * waits until the SDK thread pool is idle, points the report URL at this test's StubServer and
 * builds a fresh Activity through Robolectric. After each test it tears down again. Each test
 * instance draws its own random appId, and await() keeps only bodies carrying that app_id, so
 * bodies from earlier tests on the shared server never match.
 */
package com.peldadex.sdk.adreport;

import android.app.Activity;

import com.peldadex.sdk.PeldaDexSDK;
import com.xiaomi.mgp.sdk.utils.SdkUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;

import stubserver.StubServer;
import testsupport.TestSupport;

/**
 * Points ad reporting at the server stand-in and starts each test with reporting not initialised;
 * each test reports under its own app id.
 */
abstract class AdReportTestBase {
    static final String REPORT = "/adapi/adsdk/report";
    static final String HEARTBEAT = "/adapi/adsdk/heartbeat";
    final StubServer server = TestSupport.server();
    /**
     * Drawn per instance, and JUnit makes a new instance for every test method, so the filter in
     * await() sees only this test's reports.
     */
    final String appId = "app-" + UUID.randomUUID();
    ActivityController<Activity> controller;
    Activity activity;

    @Before
    public void pointAtServer() {
        // ReportHelper is a process-wide singleton, so whatever an earlier test initialised is
        // torn down first.
        ReportHelper.getInstance().onDestory();
        // nothing of an earlier test still on the pool: a flush running on past the next init
        // would delete by id in the next test's store
        ThreadPoolExecutor pool = (ThreadPoolExecutor) SdkUtils.getThreadPool();
        TestSupport.waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        PeldaDexSDK.getInstance().setReportServerUrl(server.baseUrl());
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void destroy() {
        ReportHelper.getInstance().onDestory();
    }

    void init(boolean consent) {
        ReportHelper.getInstance().init(activity, new ReportInfo(appId, "key-1", "ch-1", consent, false));
    }

    /** The first body of this test on the path that matches. */
    JSONObject await(String path, Predicate<JSONObject> match) {
        // A one-element array, because the lambda may only write through an effectively final
        // local; waitUntil keeps polling until a match fills it.
        JSONObject[] found = new JSONObject[1];
        TestSupport.waitUntil(() -> {
            for (JSONObject body : server.received(path)) {
                // Checks app_id before the predicate, so a body of another test with the same
                // event is skipped; the first matching body in the received list wins.
                if (appId.equals(body.optString("app_id")) && match.test(body)) {
                    found[0] = body;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    JSONObject awaitReport(String event) {
        return await(REPORT, b -> event.equals(b.optString("event")));
    }
}

/*
 * Calls HttpSender against the test server and records every listener callback as a single string
 * that includes whether it ran on the main looper, so the order, the values and the thread can be
 * checked together. A route that throws StubServer.Refusal makes the server answer with an API
 * error code, which must reach onFailed. A closed port must produce a failure rather than a hang.
 * The last test blocks twelve network-level tasks on one latch to check that AsyncTaskUtils runs
 * them all.
 */
package com.xiaomi.mgp.sdk.utils.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TestSupport.waitUntil;

import android.os.Looper;

import com.xiaomi.mgp.sdk.utils.AsyncTaskUtils;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ConnectionV3Test {
    private final StubServer server = TestSupport.server();
    /**
     * Callbacks write to this list while waitUntil reads it, so a copy-on-write list keeps each
     * read consistent.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    private final HttpListener listener = new HttpListener() {
        @Override
        public void onSuccess(int apiCode, JSONObject data, String msg) {
            // The string's format is ok, apiCode, echo, msg and onMain joined by colons; the first
            // call gives ok:1:hi::true, where msg is empty.
            calls.add("ok:" + apiCode + ":" + data.optString("echo") + ":" + msg + ":" + onMain());
        }

        @Override
        public void onFailed(int errorCode, String errorMsg) {
            calls.add("fail:" + errorCode + ":" + errorMsg + ":" + onMain());
        }
    };

    private static boolean onMain() {
        // True only on the main thread; a thread without a looper gets null from myLooper and so
        // gives false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Test
    public void successAndRefusalReachTheListenerOnTheMainThread() throws Exception {
        server.route("/coreEcho", body -> {
            if (body.optBoolean("refuse")) {
                // The refusal carries code 2008 and its message as an API error.
                throw new StubServer.Refusal(2008, "token expired");
            }
            return new JSONObject().put("echo", body.getString("x"));
        });
        String url = server.baseUrl() + "/coreEcho";
        HttpSender.sendAsyncPost(url, new JSONObject().put("x", "hi"), listener);
        waitUntil(() -> calls.size() == 1);
        assertEquals("ok:1:hi::true", calls.get(0));
        assertEquals("hi", server.received("/coreEcho").get(0).getString("x"));

        HttpSender.sendAsyncPost(url, new JSONObject().put("refuse", true), listener);
        waitUntil(() -> calls.size() == 2);
        assertEquals("fail:2008:token expired:true", calls.get(1));

        // The synchronous call still reports transport OK; the refusal shows only in the API code
        // 2008.
        RequestResult sync = HttpSender.synHttpPost(url, new JSONObject().put("refuse", true));
        assertEquals(NetworkSuccessStatus.OK, sync.getStatus());
        assertEquals(2008, sync.getmApiCode());
    }

    @Test
    public void serverDownIsAFailureNotAHang() throws Exception {
        int port;
        // Port 0 lets the OS pick a free port, and closing the socket straight away leaves nothing
        // listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        HttpSender.sendAsyncPost("http://127.0.0.1:" + port + "/login", new JSONObject(), listener);
        waitUntil(() -> !calls.isEmpty());
        // The callback string is also the assertion message, so the actual value shows if the
        // prefix differs.
        assertTrue(calls.get(0), calls.get(0).startsWith("fail:-1:network error"));
        // The synchronous variant returns null for the same unreachable address.
        assertEquals(null, HttpSender.httpSyncPost("http://127.0.0.1:" + port + "/login", new JSONObject()));
    }

    @Test
    public void aBurstOfNetworkTasksPastThePoolsAllRun() throws Exception {
        // init sets up the executors before execute is used.
        AsyncTaskUtils.init();
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(12);
        for (int i = 0; i < 12; i++) {
            // Each task blocks on release, so all twelve are held at the same time before any of
            // them counts down.
            AsyncTaskUtils.execute(() -> {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    return;
                }
                done.countDown();
            }, AsyncTaskUtils.ASYNC_EXECUTOR_LEVEL_NETWORK);
        }
        // Releases every task at once; done reaches 0 only if every task got to run within 10 s.
        release.countDown();
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}

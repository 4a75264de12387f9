/*
 * Shared helpers for Robolectric tests: one StubServer for the whole run, plus ways to drive and
 * watch the paused main looper. waitUntil and scripts both run the main looper's queued work
 * before they read state, so callbacks that stubs post there have already run. scripts reads the
 * game's JavaScript calls back from ShadowLog, where the bridge logs each script under its TAG.
 */
package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.xiaomi.mgp.sdk.utils.ResourcesUtils;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

public class TestSupport {
    private static StubServer server;

    /** The server stand-in, started once for the test run. */
    public static synchronized StubServer server() {
        // synchronized keeps two threads from each starting a server. A failed start becomes an
        // AssertionError that fails the calling test, and the field stays null, so the next call
        // tries again.
        if (server == null) {
            try {
                server = StubServer.start();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        return server;
    }

    /** Runs the main looper, its clock moving on 100 ms a round, until the condition holds; fails after 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            // Moving the looper clock on 100 ms lets delayed posts fire. The real 10 ms sleep
            // gives background threads that sleep before posting, such as OneKeyLoginManager's,
            // real time to post. The 10 s limit is wall-clock time, not looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The view with the given id name in the activity's window. */
    public static <V extends View> V find(Activity activity, String id) {
        return find(activity.getWindow().getDecorView(), id);
    }

    public static <V extends View> V find(View root, String id) {
        return root.findViewById(ResourcesUtils.getViewId(root.getContext(), id));
    }

    /** The scripts the game's JavaScript has received, oldest first. */
    public static List<String> scripts() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            scripts.add(item.msg);
        }
        return scripts;
    }
}

package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/**
 * Starts the app under Robolectric, its host here, with the server stand-in running, and prints
 * the log: the ad set-up and the scripts the game's JavaScript receives.
 */
public class AppStart {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Launch.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void start() throws Exception {
            ShadowLog.stream = System.out;
            StubServer server = StubServer.start();
            System.out.println("server stand-in at " + server.baseUrl());
            Robolectric.buildActivity(AppActivity.class).setup();
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            WDNativePlatform.showAD();
            shadowOf(Looper.getMainLooper()).idle();
            server.stop();
        }
    }
}

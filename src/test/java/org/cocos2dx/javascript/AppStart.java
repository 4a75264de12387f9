/*
 * Runs the app end to end on Robolectric from a main method and sends its log to standard output.
 * The test method starts the server, points both SDKs at it, fixes ANDROID_ID and starts the game
 * activity. It then clicks through the privacy dialog, the login screen and one rewarded video,
 * calling run between steps so that network callbacks can arrive. main exits with 0 only when the
 * run succeeded.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;

import com.peldadex.sdk.PeldaDexSDK;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.activity.UserActivity;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/**
 * Starts the app under Robolectric, its host here, with the server stand-in running, and prints
 * the log: the ad set-up, the account SDK's start and the scripts the game's JavaScript receives.
 * As a player would, it accepts the privacy dialog, chooses fast login on the login screen and watches a rewarded video.
 */
public class AppStart {
    public static void main(String[] args) {
        // JUnitCore lets the Robolectric runner host this run from a plain main method.
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void start() throws Exception {
            // Sends Robolectric's Log output to standard output.
            ShadowLog.stream = System.out;
            StubServer server = StubServer.start();
            System.out.println("server stand-in at " + server.baseUrl());
            // Fixes ANDROID_ID so the device identity is the same on every run.
            Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                    Settings.System.ANDROID_ID, "5f2a9c31d07e4b18");
            // Both SDKs send their requests to the local server.
            MiGameSdk.getInstance().setServerBaseUrl(server.baseUrl());
            PeldaDexSDK.getInstance().setReportServerUrl(server.baseUrl());
            AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
            AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
            // Accepting the privacy dialog lets start-up continue.
            privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            run(2);
            Intent next;
            // Skips started activities until it reaches the one for UserActivity; the loop body is
            // empty because the condition itself takes the next intent.
            while ((next = shadowOf(game).getNextStartedActivity()) != null
                    && (next.getComponent() == null || !UserActivity.class.getName().equals(next.getComponent().getClassName()))) {
            }
            // Starts the login screen with the intent the game sent.
            UserActivity screen = Robolectric.buildActivity(UserActivity.class, next).setup().get();
            run(1);
            RecyclerView channels = screen.findViewById(ResourcesUtils.getViewId(screen, "rv_login_third_container"));
            System.out.println("login screen shown; choosing fast login");
            // The first channel in the list is clicked as fast login.
            channels.getChildAt(0).performClick();
            run(4);
            WDNativePlatform.showAD();
            run(1);
            server.stop();
        }

        /**
         * Each 100 ms step advances the main looper and then sleeps 20 ms of real time so
         * background threads can post their results; 2 seconds is 20 steps.
         */
        private static void run(int seconds) throws InterruptedException {
            for (int i = 0; i < seconds * 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(20);
            }
        }
    }
}

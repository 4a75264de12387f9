package com.peldadex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.RecordingListener;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;
import testsupport.TestSupport;

/**
 * Starts the account SDK as the app does (the player accepts the privacy policy), with the
 * publisher and account requests pointed at the server stand-in and no token held.
 */
public class SdkStart {
    public final StubServer server = TestSupport.server();
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final RecordingListener sdkResults = new RecordingListener();

    public SdkStart() {
        PeldaDexSDK.getInstance().setReportServerUrl(server.baseUrl());
        MiGameSdk.getInstance().setServerBaseUrl(server.baseUrl());
        MiGameSdk.getInstance().init(activity, sdkResults);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> sdkResults.results.contains("init:51810"));
        MiToken.reset();
    }
}

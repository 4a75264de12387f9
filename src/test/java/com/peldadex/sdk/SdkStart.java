/*
 * Test helper whose constructor performs the full app start that other tests build on. It exposes
 * the server, the activity controller and the activity. Each step waits for the one before it, so
 * the constructor returns only once start-up is quiet.
 */
package com.peldadex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import com.peldadex.sdk.constants.PathConstants;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.utils.SdkUtils;

import org.cocos2dx.javascript.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StubServer;
import testsupport.TestSupport;

/**
 * Starts the app (AppActivity) with the publisher and account requests pointed at the server
 * stand-in; the player accepts the privacy policy. Afterwards no token is held and the login page
 * the start opened is forgotten.
 */
public class SdkStart {
    public final StubServer server = TestSupport.server();
    public final ActivityController<AppActivity> controller;
    public final AppActivity activity;

    public SdkStart() {
        // Both base URLs are set before the activity is built, so the requests made by
        // MiGameSdk.init already go to this server.
        PeldaDexSDK.getInstance().setReportServerUrl(server.baseUrl());
        MiGameSdk.getInstance().setServerBaseUrl(server.baseUrl());
        // Grant reports are counted before the start, so the wait below looks only for the new
        // one.
        int grants = server.received(PathConstants.PATH_PRIVATE_GRANT).size();
        // setup() runs create, start and resume, which starts the SDK through AppActivity.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is taken as the privacy dialog; pressing its positive button accepts
        // the policy.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // On init code 51810 AppActivity starts the login by itself, which opens the page that is
        // cleared below.
        TestSupport.waitUntil(() -> TestSupport.scripts().contains("window.wdNativeInitResult('51810')"));
        // the app reports the consent after its start; a test's own report comes after that one
        // has been sent and its answer stored (the report runs on the SDK's pool)
        ThreadPoolExecutor pool = (ThreadPoolExecutor) SdkUtils.getThreadPool();
        TestSupport.waitUntil(() -> server.received(PathConstants.PATH_PRIVATE_GRANT).size() > grants
                && pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(activity).clearNextStartedActivities();
        MiToken.reset();
    }
}

/*
 * Checks that the application Robolectric creates from the settings starts the SDKs. The proxy
 * hooks must have run, PeldaDexSDK and Analytics must hold this application, and the report
 * settings must carry the configured region and app id. The test then drives two more application
 * callbacks and checks that the proxy heard them.
 */
package com.peldadex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;

import com.peldadex.sdk.analytics.Analytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Robolectric creates PeldaDexApplication before the test body runs, so its attach and create logs
 * already exist.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeldaDexApplication.class)
public class PeldaDexApplicationTest {

    /**
     * True when any log line with this tag contains msg as a substring, so a longer message still
     * matches.
     */
    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void createdApplicationDrivesSdkAndCallsTheProxiesFromTheSettings() {
        PeldaDexApplication app = (PeldaDexApplication) RuntimeEnvironment.getApplication();
        assertTrue(logged("PeldaDexSDK", "GameProxyApplication onProxyAttachBaseContext"));
        assertTrue(logged("PeldaDexSDK", "GameProxyApplication onProxyCreate"));
        assertTrue(logged("PeldaDexSDK", "AdApplicationProxy:onProxyCreate"));
        assertEquals(app, PeldaDexSDK.getInstance().getApplication());
        assertEquals(app, Analytics.getContext());
        assertEquals("CN", ReportSDK.getInstance().getConfigs().getDataRegion());
        assertEquals("10001", ReportSDK.getInstance().getConfigs().getAppId());

        // The test calls these two directly to reach the proxy's configuration and terminate
        // hooks.
        app.onConfigurationChanged(new Configuration());
        app.onTerminate();
        assertTrue(logged("PeldaDexSDK", "GameProxyApplication onProxyConfigurationChanged"));
        assertTrue(logged("PeldaDexSDK", "GameProxyApplication onProxyTerminate"));
    }
}

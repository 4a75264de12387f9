/*
 * Checks that AdUtils.buglyInit() follows the Bugly id held by PeldaDexSDK. With the empty id from
 * the settings, CrashReport keeps the app id "unknown". After setBuglyId, a second call starts it
 * with that id.
 */
package com.peldadex.sdk.adjust;

import static org.junit.Assert.assertEquals;

import com.peldadex.sdk.PeldaDexApplication;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.utils.adjust.AdUtils;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = PeldaDexApplication.class)
public class BuglyInitTest {

    @Test
    public void emptyIdFromTheSettingsLeavesBuglyOffThenASetIdStartsIt() {
        assertEquals("", PeldaDexSDK.getInstance().getBuglyId());
        AdUtils.buglyInit();
        assertEquals("unknown", CrashReport.getAppID());

        PeldaDexSDK.getInstance().setBuglyId("0a1b2c3d4e");
        AdUtils.buglyInit();
        assertEquals("0a1b2c3d4e", CrashReport.getAppID());
    }
}

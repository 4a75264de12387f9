/*
 * Starts AppActivity with the ATRewardVideoAd and RCGameSDK test hooks set, then calls
 * WDNativePlatform as the game's JavaScript would and checks the scripts it sends back through
 * TestSupport.scripts. Each test gets a fresh activity in @Before once the tap throttle has
 * passed. @After clears the paid flag so a paid result does not carry into the next test. The last
 * test reads placement settings from an XML stream with ToponService.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.TestSupport.scripts;
import static testsupport.TestSupport.waitUntil;

import com.anythink.core.api.ATSDK;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.rcgame.sdk.RCGameSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WDNativePlatformTest {
    /**
     * A complete order; paymentWithAMissingKeyMakesNoCall renames roleId in it to show that a
     * missing key stops the call.
     */
    private static final String ORDER = "{\"extraParams\":\"x\",\"payMoney\":6,\"productId\":\"p1\","
            + "\"productName\":\"Gems\",\"productDesc\":\"60 gems\",\"roleId\":\"r1\",\"level\":3,"
            + "\"roleName\":\"Hero\",\"cpServerId\":\"s1\",\"serverName\":\"One\",\"vipLv\":0,\"cpOrderId\":\"c1\"}";

    @Before
    public void startApp() throws InterruptedException {
        Thread.sleep(550); // past the 500 ms tap throttle of the test before
        // Resets the ad hooks, which a previous test may have changed.
        ATRewardVideoAd.failLoads = false;
        ATRewardVideoAd.ecpm = 55.0;
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    @After
    public void unpaid() {
        RCGameSDK.getInstance().setPaidForTest(false);
    }

    @Test
    public void startSetsUpTopOnAndLoadsTheRewardedVideo() {
        // Starting the activity set up TopOn with the game's id and key from Config.
        assertEquals(Config.GAME_ID, ATSDK.appId);
        assertEquals(Config.APP_KEY, ATSDK.appKey);
        int loads = ATRewardVideoAd.loads;
        Robolectric.buildActivity(AppActivity.class).setup();
        // Each start loads the rewarded video once.
        assertEquals(loads + 1, ATRewardVideoAd.loads);
    }

    @Test
    public void rewardedVideoSendsTheEcpmBandThenTheRewardAndIgnoresAQuickSecondTap() {
        scripts();
        WDNativePlatform.showAD();
        waitUntil(() -> scripts().contains("window.wdNativeVideoResult('1')"));
        // With ecpm 55.0, the first script sent is 2002, ahead of the reward result.
        assertEquals("window.wdNativeVideoResult('2002')", scripts().get(0));
        int sent = scripts().size();
        // A second tap straight after falls within the throttle and sends nothing.
        WDNativePlatform.showAD();
        assertEquals(sent, scripts().size());
    }

    @Test
    public void noAdReadyTellsTheGameAndLoadsAgain() {
        ATRewardVideoAd.failLoads = true;
        // A new activity is started whose load fails, so no ad is ready.
        Robolectric.buildActivity(AppActivity.class).setup();
        scripts();
        int loads = ATRewardVideoAd.loads;
        WDNativePlatform.showAD();
        // The tip callback is the only script, and showAD starts one more load.
        assertEquals(Arrays.asList("window.wdTipCallback('2')"), scripts());
        assertEquals(loads + 1, ATRewardVideoAd.loads);
    }

    @Test
    public void paymentAnswersUnpaidUnlessThePaymentWentThrough() {
        WDNativePlatform.payment(ORDER);
        // While unpaid, the answer is 2; after setPaidForTest(true), the next call adds 1 as the
        // second script.
        assertEquals(Arrays.asList("window.wdPaymentResult('2')"), scripts());
        RCGameSDK.getInstance().setPaidForTest(true);
        WDNativePlatform.payment(ORDER);
        assertEquals("window.wdPaymentResult('1')", scripts().get(1));
    }

    @Test
    public void paymentWithAMissingKeyMakesNoCall() {
        // Renaming roleId to role leaves the order without that key, so no result script is sent.
        WDNativePlatform.payment(ORDER.replace("\"roleId\"", "\"role\""));
        assertTrue(scripts().isEmpty());
    }

    @Test
    public void placementSettingsAreReadFromXml() throws Exception {
        String xml = "<params><param name=\"reward\"><id>b1</id></param><param name=\"banner\"><id>b2</id></param></params>";
        List<ToponInfo> infos = ToponService.getInfoFromXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // The params come back in document order, each with its name attribute and its id text.
        assertEquals("[ToponInfo{name=reward, id=b1}, ToponInfo{name=banner, id=b2}]", infos.toString());
        // A document with no params element gives null, not an empty list.
        assertNull(ToponService.getInfoFromXML(new ByteArrayInputStream("<other/>".getBytes(StandardCharsets.UTF_8))));
    }
}

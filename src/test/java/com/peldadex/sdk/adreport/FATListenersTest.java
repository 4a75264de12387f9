/*
 * Checks that the FAT listener wrappers report ad callbacks. Each wrapper is an anonymous subclass
 * with no overrides, driven through every callback of its AT listener interface. Only callbacks
 * that carry an ATAdInfo are expected to produce an "ad" report. For each such call, ad() records
 * the expected placement, ad_format and ad_event. The test then waits for one report per record
 * and checks that no extra ad reports arrived for this app id.
 */
package com.peldadex.sdk.adreport;

import static org.junit.Assert.assertEquals;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.anythink.splashad.api.ATSplashAdListener;
import com.peldadex.sdk.adreport.topon.listener.banner.FATBannerExListener;
import com.peldadex.sdk.adreport.topon.listener.banner.FATBannerListener;
import com.peldadex.sdk.adreport.topon.listener.interstitial.FATInterstitialExListener;
import com.peldadex.sdk.adreport.topon.listener.interstitial.FATInterstitialListener;
import com.peldadex.sdk.adreport.topon.listener.splash.FATSplashAdListener;
import com.peldadex.sdk.adreport.topon.listener.splash.FATSplashExListener;
import com.peldadex.sdk.adreport.topon.listener.splash.FATSplashExListenerWithConfirmInfo;
import com.peldadex.sdk.adreport.topon.listener.video.FATRewardVideoExListener;
import com.peldadex.sdk.adreport.topon.listener.video.FATRewardVideoListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FATListenersTest extends AdReportTestBase {
    /**
     * Records of placement id, ad_format and ad_event, kept in call order; the list size also
     * numbers the next placement.
     */
    private final List<String[]> expected = new ArrayList<>();
    private final AdError error = new AdError("4001", "no fill");

    /** Ad info with its own placement id, expected to come back with this format and event. */
    private ATAdInfo ad(String format, String event) {
        // Placement ids run p-0, p-1, p-2 and so on, so each report can be found by placement
        // alone; the third call to ad() records p-2. The ecpm is always 9.5, which the check below
        // relies on.
        String placement = "p-" + expected.size();
        expected.add(new String[]{placement, format, event});
        return new ATAdInfo(placement, 9.5);
    }

    private void banner(ATBannerListener l) {
        // Callbacks without ad info (loaded, failed, auto-refresh fail) add no record; the final
        // count checks that they report nothing.
        l.onBannerLoaded();
        l.onBannerFailed(error);
        l.onBannerAutoRefreshFail(error);
        l.onBannerShow(ad("BANNER", "SHOW"));
        l.onBannerClicked(ad("BANNER", "CLICK"));
        l.onBannerAutoRefreshed(ad("BANNER", "REFRESHED"));
        l.onBannerClose(ad("BANNER", "CLOSE"));
    }

    private void interstitial(ATInterstitialListener l) {
        l.onInterstitialAdLoaded();
        l.onInterstitialAdLoadFail(error);
        l.onInterstitialAdVideoError(error);
        l.onInterstitialAdShow(ad("AT", "SHOW"));
        l.onInterstitialAdVideoStart(ad("AT", "VIDEO_START"));
        l.onInterstitialAdVideoEnd(ad("AT", "VIDEO_END"));
        l.onInterstitialAdClicked(ad("AT", "CLICK"));
        l.onInterstitialAdClose(ad("AT", "CLOSE"));
    }

    private void splash(ATSplashAdListener l) {
        l.onAdLoaded();
        l.onNoAdError(error);
        l.onAdShow(ad("SPLASH", "SHOW"));
        l.onAdClick(ad("SPLASH", "CLICK"));
        l.onAdDismiss(ad("SPLASH", "DISMISS"));
    }

    private void reward(ATRewardVideoListener l) {
        l.onRewardedVideoAdLoaded();
        l.onRewardedVideoAdFailed(error);
        l.onRewardedVideoAdPlayStart(ad("REWARD", "AD_PLAY_START"));
        l.onRewardedVideoAdPlayClicked(ad("REWARD", "CLICK"));
        l.onRewardedVideoAdPlayEnd(ad("REWARD", "AD_PLAY_END"));
        // This callback carries both an error and ad info, and because ad info is present it is
        // expected to report AD_PLAY_FAILED.
        l.onRewardedVideoAdPlayFailed(error, ad("REWARD", "AD_PLAY_FAILED"));
        l.onReward(ad("REWARD", "REWARD"));
        l.onRewardedVideoAdClosed(ad("REWARD", "CLOSE"));
    }

    @Test
    public void reportedCallbacksSubmitFormatEventAndAdInfoAndTheOthersStaySilent() throws Exception {
        init(true);
        // Waits for the launch report, so reporting is running before any callback fires.
        awaitReport("launch");
        banner(new FATBannerListener() { });
        FATBannerExListener bannerEx = new FATBannerExListener() { };
        banner(bannerEx);
        // The Ex listeners add a deeplink callback; each such call adds one DEEPLINK record on top
        // of the base callbacks driven through banner() and the others.
        bannerEx.onDeeplinkCallback(false, ad("BANNER", "DEEPLINK"), true);
        interstitial(new FATInterstitialListener() { });
        FATInterstitialExListener interstitialEx = new FATInterstitialExListener() { };
        interstitial(interstitialEx);
        interstitialEx.onDeeplinkCallback(ad("AT", "DEEPLINK"), true);
        splash(new FATSplashAdListener() { });
        FATSplashExListener splashEx = new FATSplashExListener() { };
        splash(splashEx);
        splashEx.onDeeplinkCallback(ad("SPLASH", "DEEPLINK"), false);
        FATSplashExListenerWithConfirmInfo confirm = new FATSplashExListenerWithConfirmInfo() { };
        splash(confirm);
        confirm.onDeeplinkCallback(ad("SPLASH", "DEEPLINK"), true);
        // The null third argument does not stop the report; the call still carries ad info and is
        // expected to report DOWNLOADCONFIRM.
        confirm.onDownloadConfirm(activity, ad("SPLASH", "DOWNLOADCONFIRM"), null);
        reward(new FATRewardVideoListener() { });
        FATRewardVideoExListener rewardEx = new FATRewardVideoExListener() { };
        reward(rewardEx);
        rewardEx.onDeeplinkCallback(ad("REWARD", "DEEPLINK"), true);

        for (String[] e : expected) {
            // Matches the quoted placement id inside the ad_info string, so "p-1" cannot also
            // match p-10 or p-11.
            JSONObject report = await(REPORT, b -> b.optString("ad_info").contains("\"" + e[0] + "\""));
            assertEquals("ad", report.getString("event"));
            assertEquals(e[1], report.getString("ad_format"));
            assertEquals(e[2], report.getString("ad_event"));
            // ad_info arrives as a JSON string, so it is parsed again to read ecpm; a delta of 0
            // means exact equality.
            assertEquals(9.5, new JSONObject(report.getString("ad_info")).getDouble("ecpm"), 0);
        }
        // Counts every ad report for this app id. Equality with the number of records shows that
        // the callbacks without ad info stayed silent and that no callback reported twice.
        int ads = 0;
        for (JSONObject body : server.received(REPORT)) {
            if (appId.equals(body.optString("app_id")) && "ad".equals(body.optString("event"))) {
                ads++;
            }
        }
        assertEquals(expected.size(), ads);
    }
}

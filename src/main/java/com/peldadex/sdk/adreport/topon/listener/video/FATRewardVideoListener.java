/*
 * Reports rewarded video callbacks from ATRewardVideoListener. Play start, play end, play failure,
 * click, reward and close each call AdReportDeviceInfo.submitAdEvent with AdFormat.REWARD, the
 * matching AdEvent and AdReportDeviceInfo.getAdInfoString(atAdInfo). Load and load-failure
 * callbacks are empty hooks.
 */
package com.peldadex.sdk.adreport.topon.listener.video;

import android.support.annotation.CallSuper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.peldadex.sdk.adreport.AdReportDeviceInfo;
import com.peldadex.sdk.adreport.enu.AdEvent;
import com.peldadex.sdk.adreport.enu.AdFormat;

public abstract class FATRewardVideoListener implements ATRewardVideoListener {

    @CallSuper
    @Override
    public void onReward(ATAdInfo atAdInfo) {
        AdReportDeviceInfo.submitAdEvent(AdFormat.REWARD, AdEvent.REWARD, AdReportDeviceInfo.getAdInfoString(atAdInfo));
    }

    @CallSuper
    @Override
    public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
        AdReportDeviceInfo.submitAdEvent(AdFormat.REWARD, AdEvent.CLOSE, AdReportDeviceInfo.getAdInfoString(atAdInfo));
    }

    @Override
    public void onRewardedVideoAdFailed(AdError adError) {

    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }
    /**
     * The play click is reported as CLICK, the same AdEvent the other formats use; only
     * AdFormat.REWARD tells them apart.
     */
    @CallSuper
    @Override
    public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
        AdReportDeviceInfo.submitAdEvent(AdFormat.REWARD, AdEvent.CLICK, AdReportDeviceInfo.getAdInfoString(atAdInfo));
    }

    @CallSuper
    @Override
    public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
        AdReportDeviceInfo.submitAdEvent(AdFormat.REWARD, AdEvent.AD_PLAY_END, AdReportDeviceInfo.getAdInfoString(atAdInfo));

    }

    /**
     * The event is built from atAdInfo alone, so the report shows which ad failed but not the
     * AdError cause.
     */
    @CallSuper
    @Override
    public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
        AdReportDeviceInfo.submitAdEvent(AdFormat.REWARD, AdEvent.AD_PLAY_FAILED, AdReportDeviceInfo.getAdInfoString(atAdInfo));

    }

    @CallSuper
    @Override
    public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
        AdReportDeviceInfo.submitAdEvent(AdFormat.REWARD, AdEvent.AD_PLAY_START, AdReportDeviceInfo.getAdInfoString(atAdInfo));
    }
}

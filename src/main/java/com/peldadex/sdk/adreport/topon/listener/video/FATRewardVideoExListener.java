/*
 * Reports rewarded video callbacks from ATRewardVideoExListener to
 * AdReportDeviceInfo.submitAdEvent under AdFormat.REWARD. Play start, play end, play failure,
 * click, reward, close and deeplink each send their own AdEvent with
 * AdReportDeviceInfo.getAdInfoString(atAdInfo). Load and load-failure callbacks are empty.
 * Subclasses that override a @CallSuper method call super to keep its report.
 */
package com.peldadex.sdk.adreport.topon.listener.video;

import android.support.annotation.CallSuper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoExListener;
import com.peldadex.sdk.adreport.AdReportDeviceInfo;
import com.peldadex.sdk.adreport.enu.AdEvent;
import com.peldadex.sdk.adreport.enu.AdFormat;

public abstract class FATRewardVideoExListener implements ATRewardVideoExListener {

    @CallSuper
    @Override
    public void onDeeplinkCallback(ATAdInfo atAdInfo, boolean isSuccess) {
        AdReportDeviceInfo.submitAdEvent(AdFormat.REWARD, AdEvent.DEEPLINK, AdReportDeviceInfo.getAdInfoString(atAdInfo));
    }

    /**
     * REWARD is its own event, apart from AD_PLAY_END and CLOSE, so an override without super
     * drops only this report.
     */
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

    /**
     * Load failure has no ATAdInfo and reports nothing.
     */
    @Override
    public void onRewardedVideoAdFailed(AdError adError) {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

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
     * Only atAdInfo goes into the report; the AdError describing why playback failed is not passed
     * to submitAdEvent.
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

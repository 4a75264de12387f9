/*
 * Reports interstitial ad callbacks from ATInterstitialExListener to
 * AdReportDeviceInfo.submitAdEvent under AdFormat.AT. Each callback sends one AdEvent (SHOW,
 * CLICK, CLOSE, VIDEO_START, VIDEO_END or DEEPLINK) with the text
 * AdReportDeviceInfo.getAdInfoString makes from the ATAdInfo. Failure and load callbacks are empty
 * hooks. Subclasses override what they need and call super on the @CallSuper methods to keep the
 * reporting.
 */
package com.peldadex.sdk.adreport.topon.listener.interstitial;

import android.support.annotation.CallSuper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitialExListener;
import com.peldadex.sdk.adreport.AdReportDeviceInfo;
import com.peldadex.sdk.adreport.enu.AdEvent;
import com.peldadex.sdk.adreport.enu.AdFormat;

public abstract class FATInterstitialExListener implements ATInterstitialExListener {


    @CallSuper
    @Override
    public void onDeeplinkCallback(ATAdInfo atAdInfo, boolean isSuccess) {
        AdReportDeviceInfo.submitAdEvent(AdFormat.AT, AdEvent.DEEPLINK, AdReportDeviceInfo.getAdInfoString(atAdInfo));
    }

    @CallSuper
    @Override
    public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
        AdReportDeviceInfo.submitAdEvent(AdFormat.AT, AdEvent.CLICK, AdReportDeviceInfo.getAdInfoString(atAdInfo));
    }

    @CallSuper
    @Override
    public void onInterstitialAdClose(ATAdInfo atAdInfo) {
        AdReportDeviceInfo.submitAdEvent(AdFormat.AT, AdEvent.CLOSE, AdReportDeviceInfo.getAdInfoString(atAdInfo));
    }

    @Override
    public void onInterstitialAdLoadFail(AdError adError) {

    }

    @Override
    public void onInterstitialAdLoaded() {

    }

    @CallSuper
    @Override
    public void onInterstitialAdShow(ATAdInfo atAdInfo) {
        AdReportDeviceInfo.submitAdEvent(AdFormat.AT, AdEvent.SHOW, AdReportDeviceInfo.getAdInfoString(atAdInfo));
    }

    @CallSuper
    @Override
    public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
        AdReportDeviceInfo.submitAdEvent(AdFormat.AT, AdEvent.VIDEO_END, AdReportDeviceInfo.getAdInfoString(atAdInfo));
    }

    /**
     * Video errors carry only an AdError and produce no report, so a VIDEO_START can be logged
     * with no matching VIDEO_END.
     */
    @Override
    public void onInterstitialAdVideoError(AdError adError) {

    }

    @CallSuper
    @Override
    public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
        AdReportDeviceInfo.submitAdEvent(AdFormat.AT, AdEvent.VIDEO_START, AdReportDeviceInfo.getAdInfoString(atAdInfo));
    }
}

/*
 * Reports interstitial callbacks from ATInterstitialListener. Show, click, close, video start and
 * video end each call AdReportDeviceInfo.submitAdEvent with AdFormat.AT, the matching AdEvent and
 * AdReportDeviceInfo.getAdInfoString(atAdInfo). Load and error callbacks do nothing and are left
 * for subclasses.
 */
package com.peldadex.sdk.adreport.topon.listener.interstitial;

import android.support.annotation.CallSuper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.peldadex.sdk.adreport.AdReportDeviceInfo;
import com.peldadex.sdk.adreport.enu.AdEvent;
import com.peldadex.sdk.adreport.enu.AdFormat;

public abstract class FATInterstitialListener implements ATInterstitialListener {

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

    /**
     * Nothing is reported on load failure because there is no ATAdInfo to describe. The AdError is
     * dropped unless a subclass handles it.
     */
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

    @Override
    public void onInterstitialAdVideoError(AdError adError) {

    }

    @CallSuper
    @Override
    public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
        AdReportDeviceInfo.submitAdEvent(AdFormat.AT, AdEvent.VIDEO_START, AdReportDeviceInfo.getAdInfoString(atAdInfo));
    }
}

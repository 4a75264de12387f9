/*
 * Sends splash ad show, click and dismiss callbacks from ATSplashAdListener to
 * AdReportDeviceInfo.submitAdEvent under AdFormat.SPLASH, with
 * AdReportDeviceInfo.getAdInfoString(atAdInfo) as the detail. Loading and the no-ad error are left
 * empty.
 */
package com.peldadex.sdk.adreport.topon.listener.splash;

import android.support.annotation.CallSuper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAdListener;
import com.peldadex.sdk.adreport.AdReportDeviceInfo;
import com.peldadex.sdk.adreport.enu.AdEvent;
import com.peldadex.sdk.adreport.enu.AdFormat;

public abstract class FATSplashAdListener implements ATSplashAdListener {

    @CallSuper
    @Override
    public void onAdClick(ATAdInfo atAdInfo) {
        AdReportDeviceInfo.submitAdEvent(AdFormat.SPLASH, AdEvent.CLICK, AdReportDeviceInfo.getAdInfoString(atAdInfo));
    }

    /**
     * Reports DISMISS; an overriding subclass keeps that report only by calling super.
     */
    @CallSuper
    public void onAdDismiss(ATAdInfo atAdInfo) {
        AdReportDeviceInfo.submitAdEvent(AdFormat.SPLASH, AdEvent.DISMISS, AdReportDeviceInfo.getAdInfoString(atAdInfo));
    }

    public void onAdLoaded() {
    }

    @CallSuper
    @Override
    public void onAdShow(ATAdInfo atAdInfo) {
        AdReportDeviceInfo.submitAdEvent(AdFormat.SPLASH, AdEvent.SHOW, AdReportDeviceInfo.getAdInfoString(atAdInfo));
    }

    /**
     * No AdError is reported, so a splash slot that got no ad leaves no event.
     */
    @Override
    public void onNoAdError(AdError adError) {
    }

}

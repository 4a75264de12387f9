/*
 * Reports splash callbacks from ATSplashExListener to AdReportDeviceInfo.submitAdEvent under
 * AdFormat.SPLASH. Show, click, dismiss and deeplink each send their AdEvent with
 * AdReportDeviceInfo.getAdInfoString(atAdInfo). Load and no-ad callbacks do nothing.
 */
package com.peldadex.sdk.adreport.topon.listener.splash;

import android.support.annotation.CallSuper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashExListener;
import com.peldadex.sdk.adreport.AdReportDeviceInfo;
import com.peldadex.sdk.adreport.enu.AdEvent;
import com.peldadex.sdk.adreport.enu.AdFormat;

public abstract class FATSplashExListener implements ATSplashExListener {

    @CallSuper
    @Override
    public void onAdClick(ATAdInfo atAdInfo) {
        AdReportDeviceInfo.submitAdEvent(AdFormat.SPLASH, AdEvent.CLICK, AdReportDeviceInfo.getAdInfoString(atAdInfo));
    }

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
     * isSuccess is not passed on, so failed and successful deeplinks both send DEEPLINK.
     */
    @CallSuper
    @Override
    public void onDeeplinkCallback(ATAdInfo atAdInfo, boolean isSuccess) {
        AdReportDeviceInfo.submitAdEvent(AdFormat.SPLASH, AdEvent.DEEPLINK, AdReportDeviceInfo.getAdInfoString(atAdInfo));
    }

    @Override
    public void onNoAdError(AdError adError) {
    }

}

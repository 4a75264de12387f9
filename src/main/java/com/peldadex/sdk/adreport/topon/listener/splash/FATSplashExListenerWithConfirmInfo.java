/*
 * Reports splash callbacks from ATSplashExListenerWithConfirmInfo to
 * AdReportDeviceInfo.submitAdEvent under AdFormat.SPLASH. It adds a DOWNLOADCONFIRM event to the
 * show, click, dismiss and deeplink ones. Every reported event carries
 * AdReportDeviceInfo.getAdInfoString(atAdInfo). Subclasses override the @CallSuper methods and
 * call super to keep the reporting.
 */
package com.peldadex.sdk.adreport.topon.listener.splash;

import android.content.Context;
import android.support.annotation.CallSuper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashExListenerWithConfirmInfo;
import com.peldadex.sdk.adreport.AdReportDeviceInfo;
import com.peldadex.sdk.adreport.enu.AdEvent;
import com.peldadex.sdk.adreport.enu.AdFormat;

public abstract class FATSplashExListenerWithConfirmInfo implements ATSplashExListenerWithConfirmInfo {

    @CallSuper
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
    public void onAdShow(ATAdInfo atAdInfo) {
        AdReportDeviceInfo.submitAdEvent(AdFormat.SPLASH, AdEvent.SHOW, AdReportDeviceInfo.getAdInfoString(atAdInfo));
    }

    @CallSuper
    public void onDeeplinkCallback(ATAdInfo atAdInfo, boolean isSuccess) {
        AdReportDeviceInfo.submitAdEvent(AdFormat.SPLASH, AdEvent.DEEPLINK, AdReportDeviceInfo.getAdInfoString(atAdInfo));
    }

    /**
     * Only the DOWNLOADCONFIRM event is sent here. The Context and ATNetworkConfirmInfo are left
     * unused, so any handling of the confirm info is up to an overriding subclass.
     */
    @CallSuper
    public void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo atNetworkConfirmInfo) {
        AdReportDeviceInfo.submitAdEvent(AdFormat.SPLASH, AdEvent.DOWNLOADCONFIRM, AdReportDeviceInfo.getAdInfoString(atAdInfo));
    }

    /**
     * The AdError is not reported, so no-ad outcomes leave no event.
     */
    public void onNoAdError(AdError adError) {
    }

}

/*
 * Reports banner events from ATBannerListener callbacks. Show, click, close and auto-refresh each
 * pass AdFormat.BANNER, the matching AdEvent and AdReportDeviceInfo.getAdInfoString(atAdInfo) to
 * AdReportDeviceInfo.submitAdEvent. Subclasses add their own handling by overriding and calling
 * super.
 */
package com.peldadex.sdk.adreport.topon.listener.banner;

import android.support.annotation.CallSuper;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.peldadex.sdk.adreport.AdReportDeviceInfo;
import com.peldadex.sdk.adreport.enu.AdEvent;
import com.peldadex.sdk.adreport.enu.AdFormat;

public abstract class FATBannerListener implements ATBannerListener {

    @CallSuper
    @Override
    public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
        AdReportDeviceInfo.submitAdEvent(AdFormat.BANNER, AdEvent.REFRESHED, AdReportDeviceInfo.getAdInfoString(atAdInfo));
    }

    @CallSuper
    @Override
    public void onBannerClicked(ATAdInfo atAdInfo) {
        AdReportDeviceInfo.submitAdEvent(AdFormat.BANNER, AdEvent.CLICK, AdReportDeviceInfo.getAdInfoString(atAdInfo));
    }

    @CallSuper
    @Override
    public void onBannerClose(ATAdInfo atAdInfo) {
        AdReportDeviceInfo.submitAdEvent(AdFormat.BANNER, AdEvent.CLOSE, AdReportDeviceInfo.getAdInfoString(atAdInfo));
    }

    /**
     * The AdError is not forwarded anywhere, so load and refresh failures leave no trace in the ad
     * report.
     */
    @Override
    public void onBannerAutoRefreshFail(AdError adError) {

    }

    @Override
    public void onBannerFailed(AdError adError) {

    }

    @Override
    public void onBannerLoaded() {

    }

    @CallSuper
    @Override
    public void onBannerShow(ATAdInfo atAdInfo) {
        AdReportDeviceInfo.submitAdEvent(AdFormat.BANNER, AdEvent.SHOW, AdReportDeviceInfo.getAdInfoString(atAdInfo));
    }
}

/*
 * Forwards banner ad callbacks from ATBannerExListener to AdReportDeviceInfo.submitAdEvent. Each
 * report is tagged AdFormat.BANNER and carries an AdEvent plus the string
 * AdReportDeviceInfo.getAdInfoString builds from the ATAdInfo. Apps subclass it and keep the
 * reporting by calling super in the @CallSuper methods.
 */
package com.peldadex.sdk.adreport.topon.listener.banner;

import android.support.annotation.CallSuper;

import com.anythink.banner.api.ATBannerExListener;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.peldadex.sdk.adreport.AdReportDeviceInfo;
import com.peldadex.sdk.adreport.enu.AdEvent;
import com.peldadex.sdk.adreport.enu.AdFormat;

public abstract class FATBannerExListener implements ATBannerExListener {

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
     * The failure and load callbacks have no ATAdInfo and report nothing, so an override need not
     * call super.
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

    /**
     * clickSuccess and isRefresh are not read, so failed and successful deeplinks both report the
     * same DEEPLINK event.
     */
    @CallSuper
    @Override
    public void onDeeplinkCallback(boolean clickSuccess, ATAdInfo atAdInfo ,boolean isRefresh) {
        AdReportDeviceInfo.submitAdEvent(AdFormat.BANNER, AdEvent.DEEPLINK, AdReportDeviceInfo.getAdInfoString(atAdInfo));
    }

}

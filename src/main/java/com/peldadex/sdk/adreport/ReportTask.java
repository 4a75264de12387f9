/*
 * Runnable that sends one sdk_init report carrying the consent flag ReportHelper gives when it
 * runs; it calls report directly rather than submit, so the network call happens on whatever
 * thread runs this task.
 */
package com.peldadex.sdk.adreport;

import com.peldadex.sdk.adreport.data.bean.BeanFactory;

/**
 * Reports the start of ad reporting with the privacy consent state. Device fields go along only
 * when consent let init gather them.
 */
public class ReportTask implements Runnable {

    @Override
    public void run() {
        ReportHelper helper = ReportHelper.getInstance();
        AdReportDeviceInfo.report(BeanFactory.createBean("sdk_init", helper.getUserId())
                .put("privacy_accepted", helper.isCustomPrivacyPolicyAccepted()));
    }
}

/*
 * Turns app lifecycle, account, order, ad and custom events into ReportBean objects from
 * BeanFactory and hands each to AdReportDeviceInfo.submit. Every report starts as
 * createBean(event, userId) and gains its event-specific keys through chained put calls. The
 * payload-free lifecycle events and the custom event read the user id from ReportHelper at call
 * time, while login, register, order and ad events use the id the caller passes.
 */
package com.peldadex.sdk.adreport.plugin;

import com.peldadex.sdk.adreport.AdReportDeviceInfo;
import com.peldadex.sdk.adreport.ReportHelper;
import com.peldadex.sdk.adreport.bean.FcAdInfo;
import com.peldadex.sdk.adreport.bean.FcOrderInfo;
import com.peldadex.sdk.adreport.data.bean.ReportBean;
import com.peldadex.sdk.adreport.data.bean.BeanFactory;

/**
 * Turns ReportHelper's events into reports, each sent on the shared pool.
 */
public class ReportManager {
    private static ReportManager sInstance;

    /**
     * Synchronized so two threads racing on first use get the same instance.
     */
    public static synchronized ReportManager getInstance() {
        if (sInstance == null) {
            sInstance = new ReportManager();
        }
        return sInstance;
    }

    /**
     * Reports the launch, once device info and id are known.
     */
    public void init() {
        send("launch");
    }

    public void onLoginFinished(String userId, String loginType, boolean isSuccess) {
        AdReportDeviceInfo.submit(BeanFactory.createBean("login", userId)
                .put("login_type", loginType)
                .put("success", isSuccess));
    }

    public void onRegister(String userId, String registrationMethod, boolean isSuccess) {
        AdReportDeviceInfo.submit(BeanFactory.createBean("register", userId)
                .put("register_method", registrationMethod)
                .put("success", isSuccess));
    }

    public void onCreateOrder(String userId, FcOrderInfo orderInfo) {
        AdReportDeviceInfo.submit(orderBean("create_order", userId, orderInfo));
    }

    public void onPurchaseFinished(String userId, FcOrderInfo orderInfo, boolean isSuccess) {
        AdReportDeviceInfo.submit(orderBean("purchase", userId, orderInfo).put("success", isSuccess));
    }

    /**
     * The ad keys take the values of FcAdInfo's getters as they are; adInfo must not be null.
     */
    public void reportAdData(String userId, FcAdInfo adInfo) {
        AdReportDeviceInfo.submit(BeanFactory.createBean("ad", userId)
                .put("ad_group", adInfo.getAdGroupSdkId())
                .put("ad_event", adInfo.getAdEvent())
                .put("ad_format", adInfo.getAdFormat()));
    }

    /**
     * Unlike the other events with a payload, the user id here comes from ReportHelper, not from
     * the caller.
     */
    public void reportCustom(String customType, String content) {
        AdReportDeviceInfo.submit(BeanFactory.createBean("custom", ReportHelper.getInstance().getUserId())
                .put("custom_type", customType)
                .put("content", content));
    }

    public void onLogout() {
        send("logout");
    }

    public void onPause() {
        send("pause");
    }

    public void onResume() {
        send("resume");
    }

    public void onDestory() {
        send("destroy");
    }

    /**
     * Shared by the events that carry nothing beyond the event name and the current user id.
     */
    private void send(String event) {
        AdReportDeviceInfo.submit(BeanFactory.createBean(event, ReportHelper.getInstance().getUserId()));
    }

    /**
     * Shared by create_order and purchase so both carry the same three order keys; purchase then
     * adds success. orderInfo must not be null.
     */
    private ReportBean orderBean(String event, String userId, FcOrderInfo orderInfo) {
        return BeanFactory.createBean(event, userId)
                .put("order_id", orderInfo.getOrderId())
                .put("product_id", orderInfo.getProductId())
                .put("amount", orderInfo.getAmount());
    }
}

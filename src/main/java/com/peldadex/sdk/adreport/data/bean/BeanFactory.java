/*
 * Builds every ad-report bean from one base: createBean sets the common fields and then copies in
 * DataSDK's app info and the shared device fields. createHeartbeatBean adds the heartbeat fields
 * on top of that base.
 */
package com.peldadex.sdk.adreport.data.bean;

import com.peldadex.sdk.adreport.AdReportDeviceInfo;
import com.peldadex.sdk.adreport.ReportHelper;
import com.peldadex.sdk.adreport.ReportState;
import com.peldadex.sdk.adreport.enu.HeartBeatType;
import com.peldadex.sdk.adreport.data.datasdk.DataSDK;

import org.json.JSONObject;

/**
 * Builds ad-report beans: the event, the time it happened, the app and device fields and the user.
 */
public class BeanFactory {

    public static ReportBean createBean(String event, String userId) {
        ReportHelper helper = ReportHelper.getInstance();
        // Order matters for duplicate keys: DataSDK's app info and then the device fields
        // overwrite any base field with the same name.
        ReportBean bean = new ReportBean(new JSONObject())
                .put("event", event)
                .put("time", System.currentTimeMillis())
                .put("app_id", helper.getAppId())
                .put("channel", helper.getFcChannel())
                .put("sdk_version", helper.getSdkVersion())
                .put("user_id", userId)
                .put("active", ReportState.isActive())
                .putAll(DataSDK.getAppInfo());
        AdReportDeviceInfo.putDeviceInfo(bean);
        return bean;
    }

    public static ReportBean createHeartbeatBean(String userId, String sessionId, HeartBeatType type, int interval, int sendCount) {
        // The heartbeat fields are put last, so they win over any key of the same name from app or
        // device info.
        return createBean("heartbeat", userId)
                .put("session_id", sessionId)
                .put("type", type.toString())
                .put("interval", interval)
                .put("send_count", sendCount);
    }
}

/*
 * Turns a map of event fields into a JSON body and posts it encrypted to the event-report URL
 * through PeldaDexHttpUtils. Both entry points share toJson and send; the named form adds the
 * event name as a field. A failed send is only logged, with no retry or storage.
 */
package com.peldadex.sdk;

import android.util.Log;

import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;
import com.xiaomi.mgp.sdk.utils.net.NetworkSuccessStatus;
import com.xiaomi.mgp.sdk.utils.net.RequestResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Sends analytics events to the report server, on the calling thread (Analytics' own thread), so
 * events arrive in the order they were tracked.
 */
public class ReportUtils {

    private static final String TAG = "ReportSDK";

    public static void reportCustom(String event, Map<String, Object> map) {
        JSONObject body = toJson(map);
        try {
            // Put after the map fields, so an "event" key already in the map is overwritten by the
            // argument.
            body.put("event", event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(body);
    }

    public static void reportCustom(Map<String, Object> map) {
        send(toJson(map));
    }

    private static JSONObject toJson(Map<String, Object> map) {
        JSONObject body = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // Null values become "" so the key stays in the body, since JSONObject.put drops a
                // null value.
                body.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        } catch (JSONException e) {
            // A failed put ends the loop, so the entries after it are missing from the body.
            e.printStackTrace();
        }
        return body;
    }

    private static void send(JSONObject body) {
        RequestResult result = PeldaDexHttpUtils.sendEncPostNew(PathConstants.getInstance().getEventReportUrl(), body);
        // Success needs both a transport status of OK and an API code of 1.
        if (result.getStatus() != NetworkSuccessStatus.OK || result.getmApiCode() != 1) {
            Log.e(TAG, "report failed: " + result);
        }
    }
}

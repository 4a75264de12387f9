/*
 * Builds the common request fields from ReportSDK's configs and the application, and posts signed
 * JSON bodies through ConnectionV3. TouristLoginTask uses both in turn: getconfigParams, then its
 * own fields, then sendEncPostNew.
 */
package com.peldadex.sdk.utils;

import android.app.Application;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.ReportConfigs;
import com.peldadex.sdk.ReportSDK;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.net.ConnectionV3;
import com.xiaomi.mgp.sdk.utils.net.RequestResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests of the publisher layer, in the SDK's one wire format (ConnectionV3).
 */
public class PeldaDexHttpUtils {

    /**
     * The fields every publisher request carries: game, channel, package and time.
     */
    public static JSONObject getconfigParams() {
        JSONObject params = new JSONObject();
        ReportConfigs configs = ReportSDK.getInstance().getConfigs();
        Application app = PeldaDexSDK.getInstance().getApplication();
        try {
            // Missing configs or a missing application do not fail the call; the fields fall back
            // to the empty string or 0.
            params.put("gameid", configs == null ? "" : configs.getAppId());
            params.put("channelId", configs == null ? 0 : configs.getChannelId());
            params.put("packageName", app == null ? "" : app.getPackageName());
            // Milliseconds since the epoch, taken when the fields are built, not when the request
            // is sent.
            params.put("timestamp", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Signs params (SignUtils) and posts them on the calling thread; the answer is never null.
     */
    public static RequestResult sendEncPostNew(String url, JSONObject params) {
        SignUtils.encStr(params);
        ConnectionV3 connection = new ConnectionV3();
        connection.setUrlString(url);
        // Callers must be off the main thread, since Android forbids network access on it.
        return connection.execute(params, false);
    }
}

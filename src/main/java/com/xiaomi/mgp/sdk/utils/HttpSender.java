/*
 * Wraps ConnectionV3 and ConnectionTar POSTs that send a JSON body to a URL string. sendAsyncPost
 * starts a new thread per call and reports only through the listener. sendTargetPost runs on the
 * calling thread, and the remaining three methods block the caller and return the result.
 */
package com.xiaomi.mgp.sdk.utils;

import com.xiaomi.mgp.sdk.utils.net.ConnectionTar;
import com.xiaomi.mgp.sdk.utils.net.ConnectionV3;
import com.xiaomi.mgp.sdk.utils.net.NetworkSuccessStatus;
import com.xiaomi.mgp.sdk.utils.net.RequestResult;

import org.json.JSONObject;

public class HttpSender {

    /**
     * Each call creates its own unpooled thread, so nothing limits how many requests run at once.
     */
    public static void sendAsyncPost(final String urlStr, final JSONObject body, final HttpListener listener) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectionV3 connection = new ConnectionV3();
                connection.setUrlString(urlStr);
                connection.setListener(listener);
                connection.execute(body,true);
            }
        }).start();
    }

    public static void sendTargetPost(String urlStr, final JSONObject body, final HttpListener listener) {
        ConnectionTar connection = new ConnectionTar();
        connection.setUrlString(urlStr);
        connection.setListener(listener);
        // The flag passed to execute is false here, unlike every other call in this class.
        connection.execute(body,false);
    }

    /**
     * Returns the response JSON as text only when the status is NetworkSuccessStatus.OK, and null
     * for any other status.
     */
    public static String httpSyncPost(String url, JSONObject json) {
        ConnectionV3 connection = new ConnectionV3();
        connection.setUrlString(url);
        RequestResult result = connection.execute(json,true);
        if (result.getStatus() == NetworkSuccessStatus.OK) {
            return result.getmResponseJson().toString();
        } else {
            return null;
        }
    }

    public static RequestResult synHttpPost(String urlString, JSONObject body) {
        ConnectionV3 connection = new ConnectionV3();
        connection.setUrlString(urlString);
        return connection.execute(body,true);
    }
    /**
     * Does exactly what synHttpPost does: a fresh ConnectionV3 with no listener, returning the raw
     * RequestResult.
     */
    public static RequestResult syncPostForResult(String url, JSONObject body) {
        ConnectionV3 connection = new ConnectionV3();
        connection.setUrlString(url);
        return connection.execute(body,true);
    }
}

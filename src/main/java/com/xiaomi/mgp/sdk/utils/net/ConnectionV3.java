/*
 * Sends one JSON POST per execute() call, turns the answer into a RequestResult and tells the
 * listener. execute() blocks in post(), which writes the body and reads the success or error
 * stream. post() then maps each outcome to a status and code, and execute() picks onSuccess or
 * onFailed and the thread that hears it. The URL and listener must be set before execute().
 */
package com.xiaomi.mgp.sdk.utils.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.mgp.sdk.utils.HttpListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's wire format: the body is POSTed as JSON; the answer is {"code":1,"msg":"","data":{...}}
 * on success or {"code":<error>,"msg":"..."}. Code 1 reaches HttpListener.onSuccess(1, data, msg),
 * any other code or a failed request reaches onFailed(code, msg).
 */
public class ConnectionV3 {

    /** onFailed code when the server cannot be reached or does not answer in time. */
    private static final int CODE_NETWORK_ERROR = -1;
    /** onFailed code for an HTTP status other than 200 or an unreadable body. */
    private static final int CODE_BAD_RESPONSE = -2;

    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 15000;

    private String urlString;
    private HttpListener listener;

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public void setListener(HttpListener listener) {
        this.listener = listener;
    }

    /**
     * Runs the request on the calling thread and returns its result. With callbackOnMain the
     * listener is called on the main thread, otherwise on the calling thread.
     */
    public RequestResult execute(JSONObject body, boolean callbackOnMain) {
        final RequestResult result = post(body);
        // The listener is read once, so a setListener call made while a delivery waits on the main
        // thread does not change who hears this result.
        final HttpListener callback = listener;
        if (callback != null) {
            Runnable deliver = new Runnable() {
                @Override
                public void run() {
                    // Both checks are needed, because status OK only means the body was readable.
                    // An HTTP 200 answer of {"code":3,"msg":"x"} therefore reaches onFailed(3,
                    // "x").
                    if (result.getStatus() == NetworkSuccessStatus.OK && result.getmApiCode() == 1) {
                        callback.onSuccess(result.getmApiCode(), result.getmResponseJson(), result.getErrorMsg());
                    } else {
                        callback.onFailed(result.getmApiCode(), result.getErrorMsg());
                    }
                }
            };
            // On the main thread, the listener runs before execute() returns. On any other thread
            // the delivery is queued and may run after execute() returns.
            if (callbackOnMain && Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(deliver);
            } else {
                deliver.run();
            }
        }
        return result;
    }

    private RequestResult post(JSONObject body) {
        HttpURLConnection conn = null;
        String raw;
        int httpCode;
        try {
            conn = (HttpURLConnection) new URL(urlString).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] out = (body == null ? "{}" : body.toString()).getBytes(StandardCharsets.UTF_8);
            OutputStream os = conn.getOutputStream();
            os.write(out);
            os.close();
            httpCode = conn.getResponseCode();
            // For status 400 and above the error stream is read, so the server's code and msg can
            // still be used. A null error stream becomes "" in read().
            InputStream in = httpCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            raw = read(in);
        } catch (IOException | RuntimeException e) {
            Log.e("MiGameSDK", "request failed " + urlString + " : " + e);
            return new RequestResult(NetworkSuccessStatus.NETWORK_ERROR, CODE_NETWORK_ERROR,
                    "network error: " + e.getMessage(), null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        JSONObject json = null;
        try {
            // An empty or non-JSON answer throws JSONException and leaves json null.
            json = new JSONObject(raw);
        } catch (JSONException e) {
            Log.e("MiGameSDK", "unreadable answer from " + urlString);
        }
        // For example, HTTP 500 with {"code":7,"msg":"busy"} gives HTTP_ERROR, 7 and "busy". HTTP
        // 404 with an HTML page gives HTTP_ERROR, -2 and "http 404". Data is always dropped here.
        if (httpCode != HttpURLConnection.HTTP_OK) {
            return new RequestResult(NetworkSuccessStatus.HTTP_ERROR,
                    json == null ? CODE_BAD_RESPONSE : json.optInt("code", CODE_BAD_RESPONSE),
                    json == null ? "http " + httpCode : json.optString("msg", "http " + httpCode), null);
        }
        if (json == null) {
            return new RequestResult(NetworkSuccessStatus.PARSE_ERROR, CODE_BAD_RESPONSE, "bad response", null);
        }
        // A missing code becomes CODE_BAD_RESPONSE and a missing msg becomes "". A missing or
        // non-object data becomes null, which RequestResult replaces with an empty object.
        return new RequestResult(NetworkSuccessStatus.OK, json.optInt("code", CODE_BAD_RESPONSE), json.optString("msg"),
                json.optJSONObject("data"));
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            // The bytes are gathered whole before decoding, so a UTF-8 character split across two
            // 4096-byte chunks still decodes.
            return buf.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}

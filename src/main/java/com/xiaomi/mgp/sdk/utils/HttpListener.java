/*
 * Receives the result of a server call: onSuccess for code 1 with the "data" object, and onFailed
 * with the server's code and message or a network error code.
 */
package com.xiaomi.mgp.sdk.utils;

import org.json.JSONObject;

/**
 * Result of a server call: onSuccess for code 1 with the "data" object, otherwise onFailed with
 * the server's code and msg (or a network error code).
 */
public interface HttpListener {

    void onSuccess(int apiCode, JSONObject data, String msg);

    void onFailed(int errorCode, String errorMsg);
}

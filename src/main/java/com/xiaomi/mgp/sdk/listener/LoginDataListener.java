/*
 * Answers a login data request: code, JSON data and message on success; code and message on
 * failure.
 */
package com.xiaomi.mgp.sdk.listener;

import org.json.JSONObject;

public interface LoginDataListener {

    void onLoginDataSuccess(int code, JSONObject data, String msg);

    void onLoginDataFailed(int code, String msg);
}

/*
 * Answers a bind-state query: code, JSON data and message on success; code and message on failure.
 */
package com.xiaomi.mgp.sdk.listener;

import org.json.JSONObject;

public interface BindDataQueryListener {

    void onBindDataQuerySuccess(int code, JSONObject data, String msg);

    void onBindDataQueryFailed(int code, String msg);
}

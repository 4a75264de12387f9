/*
 * Answers a protection configs fetch: JSON data and message on success with no code, and code and
 * message on failure.
 */
package com.xiaomi.mgp.sdk.listener;

import org.json.JSONObject;

public interface ProtectionConfigsListener {

    void onFetchProtectionConfigsSuccess(JSONObject data, String msg);

    void onFetchProtectionConfigsFailed(int code, String msg);
}

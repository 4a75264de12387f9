/*
 * Three outcomes of a plugin login; all carry the channel and a sub-code, and only success has
 * JSON data.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import org.json.JSONObject;

/**
 * A login plugin's answer; the channel id comes first.
 */
public interface OnLoginUserCallback {

    void onLoginUserSuccess(int channelId, int subCode, JSONObject data);

    void onLoginUserCancel(int channelId, int subCode);

    void onLoginUserFailed(int channelId, int subCode);
}

/*
 * Replaces the "sign" field of a request body with a signature over the remaining fields, using
 * the appkey from MiGameSdk's configurations. Any failure while signing is only logged. Because
 * the old value is removed first, such a failure leaves the body with no "sign" field at all.
 */
package com.xiaomi.mgp.sdk.utils;

import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.SDKConfigurations;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request body in place: "sign" = lower-case hex HMAC-SHA1, keyed with the game's appkey,
 * of the other fields as "key=value" sorted by key and joined by "&" (nested objects by their JSON
 * text).
 */
public class SignUtils {

    private static final String SIGN_KEY = "sign";

    public static void encStr(JSONObject body) {
        if (body == null) {
            return;
        }
        try {
            // sign() also skips the key. Removing it here means a stale value never survives a
            // failed signing.
            body.remove(SIGN_KEY);
            body.put(SIGN_KEY, sign(body, appKey()));
        } catch (Exception e) {
            Log.e("MiGameSDK", "sign failed: " + e);
        }
    }

    private static String sign(JSONObject body, String key) throws Exception {
        List<String> keys = new ArrayList<>();
        Iterator<String> it = body.keys();
        while (it.hasNext()) {
            String k = it.next();
            if (!SIGN_KEY.equals(k)) {
                keys.add(k);
            }
        }
        // Sorting makes the text independent of JSONObject's key order. For example,
        // {"b":2,"a":"x"} gives "a=x&b=2".
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String k : keys) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(k).append('=').append(body.get(k));
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        byte[] digest = mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff maps negative bytes to 0..255, so each byte gives exactly two
            // digits; -1 gives "ff".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static String appKey() {
        SDKConfigurations configs = MiGameSdk.getInstance().getSdkConfigurations();
        String key = configs == null ? null : configs.getString("appkey");
        // SecretKeySpec throws on an empty key. A missing or empty appkey therefore falls back to
        // a one-space key instead of making signing fail.
        return key == null || key.isEmpty() ? " " : key;
    }
}

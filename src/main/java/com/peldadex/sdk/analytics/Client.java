/*
 * Computes once, at init, the MD5 of the Wi-Fi MAC address and keeps it in a public static field
 * for event code to read.
 */
package com.peldadex.sdk.analytics;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Device facts sent with every analytics event.
 */
public class Client {

    /**
     * MD5 (hex) of the Wi-Fi MAC address the system reports; "" when there is none.
     */
    public static String MAC_MD5 = "";

    public static void init(Context context) {
        // Until init runs, and whenever the address cannot be read, the field holds the empty
        // string.
        MAC_MD5 = md5(readMac(context));
    }

    private static String readMac(Context context) {
        // Any failure, such as a missing service, yields null, which md5 maps to the empty string.
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            return info == null ? null : info.getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    private static String md5(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // %032x left-pads with zeros, so a digest whose first byte is zero still gives 32 hex
            // digits; signum 1 keeps the number non-negative.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }
}

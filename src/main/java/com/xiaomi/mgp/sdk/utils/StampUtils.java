/*
 * Builds the time and single-use values that requests carry; the random part comes from one shared
 * SecureRandom.
 */
package com.xiaomi.mgp.sdk.utils;

import java.security.SecureRandom;

/**
 * The "timestamp" and "nonce" fields of a request.
 */
public class StampUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Milliseconds since the epoch.
     */
    public static long timestamp() {
        return System.currentTimeMillis();
    }

    /**
     * A single-use value for a request to `url`: 16 random hex digits, ":" and the time in ms.
     */
    public static String randstamp(String url) {
        // A negative long prints as its two's-complement hex, so the random part is always exactly
        // 16 digits.
        return String.format("%016x", RANDOM.nextLong()) + ":" + timestamp();
    }
}

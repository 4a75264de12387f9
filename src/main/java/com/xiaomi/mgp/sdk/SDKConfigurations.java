/*
 * Typed, read-only lookups over a map of string settings. The numeric getters parse the value on
 * every call and return 0 instead of throwing.
 */
package com.xiaomi.mgp.sdk;

import android.text.TextUtils;

import java.util.Map;

/**
 * The settings read from assets/mi_osdk_configs.properties.
 */
public class SDKConfigurations {

    /**
     * The map is kept as passed, not copied, so later changes the caller makes to it show through
     * here.
     */
    private final Map<String, String> configs;

    public SDKConfigurations(Map<String, String> configs) {
        this.configs = configs;
    }

    /**
     * Null when the key is absent.
     */
    public String getString(String key) {
        return configs.get(key);
    }

    public int getInt(String key) {
        // The long is narrowed to int, so values outside the int range wrap. For example,
        // 4294967297 gives 1.
        return (int) getLong(key);
    }

    /**
     * 0 when the key is absent or not a number.
     */
    public long getLong(String key) {
        String value = configs.get(key);
        // This covers both an absent key (null) and an empty value.
        if (TextUtils.isEmpty(value)) {
            return 0L;
        }
        try {
            // Signs are accepted, but decimals are not: "12.5" is caught below and gives 0.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}

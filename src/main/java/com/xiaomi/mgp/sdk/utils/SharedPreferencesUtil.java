/*
 * Wraps one private SharedPreferences file in a singleton, and every read and write first picks a
 * context in prefs(). The application held by MiGameSdk wins whenever it is a new one; otherwise
 * the context last passed to getInstance(Context) is used. With neither set, every getter and
 * saver throws IllegalStateException. Saves go through apply(), so they return before the value
 * reaches disk.
 */
package com.xiaomi.mgp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.mgp.sdk.MiGameSdk;

/**
 * The one preference store of the app (SDK and publisher layer). It uses the context it was
 * given last: the one of getInstance(Context) or the one MiGameSdk.init took.
 */
public class SharedPreferencesUtil {

    private static final String PREF_NAME = "mgp_sdk_prefs";
    private static final SharedPreferencesUtil INSTANCE = new SharedPreferencesUtil();
    /**
     * The context of getInstance(Context) or the SDK application, whichever was set last; prefs()
     * reads it on every access.
     */
    private static Context sContext;
    /**
     * The SDK application last seen by prefs(). Keeping it lets that application override sContext
     * only when it changes, not on every call.
     */
    private static Context sSdkContext;

    private SharedPreferencesUtil() {
    }

    public static SharedPreferencesUtil getInstance() {
        return INSTANCE;
    }

    public static SharedPreferencesUtil getInstance(Context context) {
        if (context != null) {
            // The application context is kept when there is one, so a passed activity is not held
            // after it ends.
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        Context sdk = MiGameSdk.getInstance().getApplication();
        // Comparing with sSdkContext lets a later getInstance(Context) call win until MiGameSdk
        // returns a different application.
        if (sdk != null && sdk != sSdkContext) {
            sSdkContext = sdk;
            sContext = sdk;
        }
        Context context = sContext;
        if (context == null) {
            throw new IllegalStateException("SharedPreferencesUtil used before any context was set");
        }
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    /**
     * "" when the key is absent.
     */
    public String getString(String key) {
        return prefs().getString(key, "");
    }

    public void saveBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void saveInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void saveLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public void saveString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}

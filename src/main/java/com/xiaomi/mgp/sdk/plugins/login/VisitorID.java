/*
 * Supplies a visitor id kept in the private "v_pref" SharedPreferences, along with the device's
 * Android ID. init must run first: get() throws without it, and getID and updateVisitorState log a
 * message and return early. getID returns the stored id, or it generates and saves a random UUID
 * when no id is stored or the stored state is false. updateVisitorState overwrites both values,
 * and reInit empties the stored id so that the next getID creates a fresh one. sUnionId and
 * preferences are static, so every instance shares them.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.UUID;

public class VisitorID {

    private static final String TAG = "MiGameSDK";

    private static final String PREF_NAME = "v_pref";
    private static final String DEFAULT_DEVICE_ID = "mgp_union_id";

    private static final String DEFAULT_VISITOR_STATE = "mgp_union_state";

    private static volatile VisitorID sInstance;
    /**
     * uState belongs to each instance, while sUnionId is shared by all of them.
     */
    private boolean uState = true;
    private static String sUnionId;
    private static SharedPreferences preferences;

    /**
     * Read once, when the class is first loaded, so MiGameSdk must already hold its application at
     * that point.
     */
    public static String sAndroidId = getAndroidId(MiGameSdk.getInstance().getApplication());

    public static VisitorID get() {
        if (sInstance == null) {
            throw new IllegalStateException("Please call VisitorID.init() first");
        }
        return sInstance;
    }

    public static void init(Context context) {
        // The instance and the preferences are set up separately, and each only once, so repeated
        // calls do nothing and the first context given is the one kept.
        if (sInstance == null) {
            synchronized (VisitorID.class) {
                if (sInstance == null) {
                    sInstance = new VisitorID();
                }
            }
        }

        if (preferences == null) {
            synchronized (VisitorID.class) {
                if (preferences == null) {
                    preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                }
            }
        }
    }

    public String getID() {
        if (preferences == null) {
            Log.d(TAG, "Please call VisitorID.init() first");
            return "";
        }
        sUnionId = preferences.getString(DEFAULT_DEVICE_ID, "");
        uState = preferences.getBoolean(DEFAULT_VISITOR_STATE, true);
        // An empty stored id, or a stored state of false, causes a new UUID to be generated and
        // the state to be reset to true. For example, after updateVisitorState(id, false), the
        // next getID discards that id.
        if (TextUtils.isEmpty(sUnionId) || !uState) {
            uState = true;
            sUnionId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(DEFAULT_DEVICE_ID, sUnionId);
            editor.putBoolean(DEFAULT_VISITOR_STATE, true);
            editor.commit();
            Log.d(TAG, "save mUnionId SharePref[GET]:" + sUnionId);
            Log.d(TAG, "save visitorState SharePref[GET]:" + uState);
            return sUnionId;
        }
        return sUnionId;
    }

    public void updateVisitorState(String unionId, boolean state) {
        if (preferences == null) {
            Log.d(TAG, "Please call VisitorID.init() first");
            return;
        }
        // A null id is rejected, but an empty string is stored, and getID then treats it as
        // missing and generates a new one.
        if (unionId == null) {
            Log.d(TAG, "The parameter visitorId is null,please check and try again");
            return;
        }
        sUnionId = unionId;
        uState = state;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DEFAULT_DEVICE_ID, sUnionId);
        editor.putBoolean(DEFAULT_VISITOR_STATE, uState);
        editor.commit();
        Log.d(TAG, "save mUnionId SharePref[UPDATE]:" + sUnionId);
        Log.d(TAG, "save mUnionState SharePref[UPDATE]:" + uState);
    }

    public boolean hasID() {
        // Checks the shared cached id first and falls back to the stored value. It never generates
        // an id.
        if (!TextUtils.isEmpty(sUnionId)) {
            return true;
        }
        sUnionId = preferences.getString(DEFAULT_DEVICE_ID, null);
        return !TextUtils.isEmpty(sUnionId);
    }

    /**
     * 清除已保存的游客ID，保证生成的游客ID 和先前的不一样
     * @param context Context
     */
    public static void reInit(Context context) {
        synchronized (VisitorID.class) {
            // Unlike init, this always replaces both the instance and the preferences.
            sInstance = new VisitorID();
        }

        synchronized (VisitorID.class) {
            preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        sUnionId = null;
        SharedPreferences.Editor editor = preferences.edit();
        // Writes an empty string rather than removing the key, which getID treats the same as a
        // missing id. The stored state is left as it is.
        editor.putString(DEFAULT_DEVICE_ID, "");
        editor.commit();
    }

    /**
     * Returns the first line of the file, or null on any error, including a missing file.
     */
    private String checkFile(String path) {
        String line = null;
        BufferedReader reader = null;
        try {
            File file = new File(path);
            reader = new BufferedReader(new FileReader(file));
            line = reader.readLine();
        } catch (Exception e) {
            line = null;
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return line;
    }

    /**
     * Overwrites the file with the given text, creating it if needed. Errors are only printed.
     */
    private void saveFile(String path, String did) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileWriter writer = new FileWriter(file);
            writer.write(did);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasDeviceInfo(){
        return checkDeviceCanUse(sAndroidId);
    }

    /**
     * Rejects an id that is null, empty, one character long, or made of a single repeated
     * character. For example, "0000" fails while "a1" passes.
     */
    private static boolean checkDeviceCanUse(String deviceId) {
        boolean state = true;
        if(TextUtils.isEmpty(deviceId) || deviceId.length()<2){
            return false;
        } else {
            char[] chars = deviceId.toCharArray();
            //重复ID数据合法性检查
            char same = chars[0];
            for (int i =1;i < chars.length;i ++) {
                // Returns true at the first character that differs from the first one. Reaching
                // the end of the loop means every character was the same.
                if (same != chars[i]) return true;
            }
            state = false;
        }
        return state;
    }

    /**
     * 获取AndroidId
     */
    private static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
    }

}

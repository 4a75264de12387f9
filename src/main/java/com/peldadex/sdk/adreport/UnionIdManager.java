/*
 * Keeps one random UUID as a persistent union id in the app's default SharedPreferences.
 * initPreferences creates the instance and loads the preferences once, and must run before
 * getUnionId, which otherwise returns an empty string. getUnionId returns the stored id while it
 * is non-empty and its state flag is true; otherwise it creates a new id, writes both values and
 * returns the new id.
 */
package com.peldadex.sdk.adreport;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

public class UnionIdManager {
    public static String unionId;
    public static SharedPreferences prefs;
    public static volatile UnionIdManager instance = null;
    public boolean visitorState = true;

    public UnionIdManager() {
    }

    public static void initPreferences(Context context) {
        if (instance == null) {
            synchronized (UnionIdManager.class) {
                if (instance == null) {
                    instance = new UnionIdManager();
                }
            }
        }

        if (prefs == null) {
            synchronized (UnionIdManager.class) {
                if (prefs == null) {
                    prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                }
            }
        }
    }

    public String getUnionId() {
        if (prefs == null) {
            Log.d("FC_ADREPORT", "Please call VisitorID.init() first");
            return "";
        }

        unionId = prefs.getString("reprot_union_id", "");
        visitorState = prefs.getBoolean("reprot_union_state", true);

        if (!TextUtils.isEmpty(unionId) && visitorState) {
            return unionId;
        }

        visitorState = true;
        unionId = UUID.randomUUID().toString();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("reprot_union_id", unionId);
        editor.putBoolean("reprot_union_state", true);
        // commit writes synchronously, so the new id is on disk before it is returned and a
        // following call reads the same value.
        editor.commit();
        Log.d("FC_ADREPORT", "save mUnionId SharePref[GET]:" + unionId);
        Log.d("FC_ADREPORT", "save visitorState SharePref[GET]:" + visitorState);
        return unionId;
    }

}

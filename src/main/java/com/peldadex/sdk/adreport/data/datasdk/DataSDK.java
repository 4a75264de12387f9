/*
 * Builds the package and version fields once from the package manager and serves that same object
 * to every report until initApplication runs again.
 */
package com.peldadex.sdk.adreport.data.datasdk;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.json.JSONObject;

/**
 * The app fields of every report: package and version.
 */
public class DataSDK {
    /**
     * Volatile so a report thread sees the object initApplication last published; before any init
     * it is an empty object.
     */
    private static volatile JSONObject sAppInfo = new JSONObject();

    public static void initApplication(Application application) {
        JSONObject info = new JSONObject();
        try {
            PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            info.put("package", application.getPackageName());
            info.put("app_version", packageInfo.versionName);
            info.put("app_version_code", packageInfo.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Published after the try, so a failed lookup still replaces the old fields with whatever
        // was put, possibly nothing at all.
        sAppInfo = info;
    }

    public static JSONObject getAppInfo() {
        return sAppInfo;
    }
}

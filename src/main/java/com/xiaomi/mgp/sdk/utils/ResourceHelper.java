/*
 * Looks up resource ids and strings by name in the app's own package, so resources can be
 * referenced by a "R.type.name" string.
 */
package com.xiaomi.mgp.sdk.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's package. Names have the form "R.type.name".
 */
public class ResourceHelper {

    /**
     * 0 when no such resource exists.
     */
    public static int getIdentifier(Context context, String rName) {
        // "R.string.app_name" splits into R, string and app_name, giving getIdentifier("app_name",
        // "string", package); a name with fewer than three parts throws.
        String[] parts = rName.split("\\.");
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }

    /**
     * The text of string resource `stringName`, or "" when there is none.
     */
    public static String getString(Context context, String stringName) {
        int id = ResourcesUtils.getStringId(context, stringName);
        return id == 0 ? "" : context.getString(id);
    }

    public static String getStringByIdentifier(Context context, String rName) {
        // Only the part after the last dot is used: "R.string.app_name" looks up "app_name".
        return getString(context, rName.substring(rName.lastIndexOf('.') + 1));
    }
}

package com.xiaomi.mgp.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Looks resources up by name in the app's package. Names have the form "R.type.name".
 */
public class ResourceHelper {

    /**
     * 0 when the name is malformed or no such resource exists.
     */
    public static int getIdentifier(Context context, String rName) {
        if (context == null || TextUtils.isEmpty(rName)) {
            return 0;
        }
        String[] parts = rName.split("\\.");
        if (parts.length != 3 || !"R".equals(parts[0])) {
            return 0;
        }
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }

    /**
     * The text of string resource `stringName`, or "" when there is none.
     */
    public static String getString(Context context, String stringName) {
        return getStringByIdentifier(context, "R.string." + stringName);
    }

    public static String getStringByIdentifier(Context context, String rName) {
        int id = getIdentifier(context, rName);
        return id == 0 ? "" : context.getString(id);
    }
}

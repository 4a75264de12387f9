/*
 * Looks up resource ids by name and type in the context's own package through
 * Resources.getIdentifier, with one wrapper per resource type and a getString that also resolves
 * the text.
 */
package com.xiaomi.mgp.sdk.utils;

import android.content.Context;

public class ResourcesUtils {
	
	/**
	 * getIdentifier returns 0 for an unknown name, and getString(0) then throws
	 * Resources.NotFoundException, so a misspelled name fails here instead of returning null.
	 */
	public static String getString(Context context, String name) {
		int id = getStringId(context, name);
		return context.getResources().getString(id);
	}

	public static int getLayoutId(Context context, String name) {

		return getResourceIdentifier(context, name, "layout");
	}

	public static int getViewId(Context context, String name) {

		return getResourceIdentifier(context, name, "id");
	}

	public static int getStringId(Context context, String name) {

		return getResourceIdentifier(context, name, "string");

	}

	public static int getDrawableId(Context context, String name) {

		return getResourceIdentifier(context, name, "drawable");
	}

	public static int getStyleId(Context context, String name) {

		return getResourceIdentifier(context, name, "style");
	}
	
	public static int getAnimId(Context context, String name) {
		
		return getResourceIdentifier(context, name, "anim");
	}
	
	public static int getColorId(Context context, String name) {

        return getResourceIdentifier(context, name, "color");
    }

	/**
	 * Names are resolved in the package from getPackageName(). A miss yields 0, which every id
	 * getter passes straight back to its caller.
	 */
	private static int getResourceIdentifier(Context mContext, String name,
                                             String type) {
		return mContext.getResources().getIdentifier(name, type,
				mContext.getPackageName());
	}
}

/*
 * Base LinearLayout for plugin views that inflate their own layout into themselves.
 */
package com.xiaomi.mgp.sdk.plugins.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base of the plugin views that inflate their own layout into themselves.
 */
public class BasicView extends LinearLayout {

    public BasicView(Context context) {
        super(context);
    }

    /**
     * The two-argument constructor is the one used when the view is declared in a layout file.
     */
    public BasicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

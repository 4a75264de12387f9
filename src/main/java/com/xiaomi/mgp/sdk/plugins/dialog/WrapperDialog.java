/*
 * AlertDialog that, each time its content view is set, clears the focus-blocking flags and makes
 * the window background transparent.
 */
package com.xiaomi.mgp.sdk.plugins.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A bare dialog around a content view set after show(); the view draws its own frame and may
 * take text input.
 */
public class WrapperDialog extends AlertDialog {

    public WrapperDialog(Context context) {
        super(context);
    }

    /**
     * Clearing both flags lets a text field in the view take focus and raise the soft keyboard.
     * The transparent background leaves the frame to the view.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        Window window = getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}

/*
 * Builds a dialog with no title that the user cannot cancel. Its only content is a ProgressView
 * with its title hidden, shown over a transparent window background.
 */
package com.xiaomi.mgp.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.xiaomi.mgp.sdk.view.ProgressView;

/**
 * A loading overlay the user cannot dismiss, shown while the mobile login gets ready.
 */
public class ProcessingDialog extends Dialog {

    public ProcessingDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps do not dismiss it, so the code that showed it must dismiss it.
        setCancelable(false);
        ProgressView view = new ProgressView(activity);
        view.hideTitle(true);
        setContentView(view);
        // getWindow can return null, so the background is set only when a window exists.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}

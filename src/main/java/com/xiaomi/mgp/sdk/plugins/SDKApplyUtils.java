/*
 * Shows modal consent dialogs and maps each button to one method of the matching callback. All
 * three go through build, which takes the title, message, accept and decline texts from string
 * resources and makes the dialog non-cancelable, so a button is the only way out. The privacy
 * dialog adds a third button that reports without closing.
 */
package com.xiaomi.mgp.sdk.plugins;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.xiaomi.mgp.sdk.plugins.listener.OnApplyMinorCallback;
import com.xiaomi.mgp.sdk.plugins.listener.OnApplyPrivacyCallback;
import com.xiaomi.mgp.sdk.plugins.listener.OnApplyRealnameCallback;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

/**
 * The consent dialogs: privacy policy, real-name information, guardian consent for a minor. Each
 * has an accept and a decline button and cannot be dismissed otherwise.
 */
public class SDKApplyUtils {

    /**
     * Accept / decline close the dialog; "details" opens the policy and leaves the dialog up.
     */
    public static void applyPrivacy(Context context, final OnApplyPrivacyCallback callback) {
        // Created but not yet shown, so a neutral button can still be added.
        AlertDialog dialog = build(context, "migame_apply_privacy_title", "migame_apply_privacy_content",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onApplyPrivacyAccepted();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onApplyPrivacyDeclined();
                    }
                });
        // The null listener only makes the button exist; its real click handler is attached after
        // show.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                ResourceHelper.getString(context, "migame_apply_privacy_details"), (DialogInterface.OnClickListener) null);
        dialog.show();
        // getButton has a button only after show(). A View listener set here replaces the dialog's
        // own handler, which would dismiss it. The user can therefore open the policy any number
        // of times and still has to accept or decline.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onApplyBrowsePrivacyDetails();
            }
        });
    }

    /**
     * Accept and decline each call the callback once and close the dialog, so one answer arrives
     * per showing.
     */
    public static void applyRealnameAuth(Context context, final OnApplyRealnameCallback callback) {
        build(context, "migame_apply_realname_title", "migame_apply_realname_content",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onApplyRealnameAccepted();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onApplyRealnameDeclined();
                    }
                }).show();
    }

    /**
     * Guardian consent for a minor, with the same two-button, non-cancelable shape as the
     * real-name dialog.
     */
    public static void applyMinorGuardian(Context context, final OnApplyMinorCallback callback) {
        build(context, "migame_apply_minor_title", "migame_apply_minor_content",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onApplyMinorAccepted();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onApplyMinorDeclined();
                    }
                }).show();
    }

    /**
     * Returns the dialog unshown so callers can add buttons first, and each caller must call
     * show().
     */
    private static AlertDialog build(Context context, String title, String content,
                                     DialogInterface.OnClickListener accept, DialogInterface.OnClickListener decline) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(ResourceHelper.getString(context, title))
                .setMessage(ResourceHelper.getString(context, content))
                .setPositiveButton(ResourceHelper.getString(context, "migame_apply_accept"), accept)
                .setNegativeButton(ResourceHelper.getString(context, "migame_apply_decline"), decline)
                .create();
        // Both are needed: the first blocks the back key and the second blocks taps outside, so
        // only a button ends the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}

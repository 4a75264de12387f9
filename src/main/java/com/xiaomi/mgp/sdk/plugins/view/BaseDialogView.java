/*
 * Base for views that serve as a Dialog's content. setDialog wires the dialog's dismiss, back-key
 * and show events to an OnDialogClickListener and to the overridable hooks backEvent and
 * dialogShow, which are empty here. dismissDialog closes the dialog only while the context is
 * still usable. The callbacks read mListener when they fire, so setOnDialogClickListener may be
 * called before or after setDialog.
 */
package com.xiaomi.mgp.sdk.plugins.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.xiaomi.mgp.sdk.plugins.utils.DialogUtils;

public class BaseDialogView<T extends Dialog> extends RelativeLayout {
    protected OnDialogClickListener mListener;
    /**
     * Set by setDialog and cleared once dismissDialog closes it, so later dismissDialog calls do
     * nothing.
     */
    protected T mDialog;

    public BaseDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseDialogView(Context context) {
        super(context);
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.mListener = listener;
    }

    public void setDialog(T mDialog) {
        this.mDialog = mDialog;
        // A null dialog is stored, but no listeners are registered.
        if (this.mDialog != null) {
            this.mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mListener != null) {
                        mListener.onDismiss();
                    }

                }
            });

            this.mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Acting only on the first ACTION_UP handles each back press once; ACTION_DOWN
                    // and repeat events fall through to return false.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_UP
                            && event.getRepeatCount() == 0) {
                        // With no listener the dialog is not dismissed here and only backEvent
                        // runs. Returning true still consumes the key, so the dialog's default
                        // back handling does not happen.
                        if (mListener != null) {
                            dismissDialog();
                            mListener.onCancelPressed();
                        }
                        backEvent();
                        return true;
                    }
                    return false;
                }
            });

            this.mDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    dialogShow();
                }
            });
        }
    }

    public void backEvent() {

    }

    public void dialogShow() {

    }

    public void dismissDialog() {
        try {
            // A finishing or destroyed Activity is skipped, because dismissing a dialog whose
            // window is gone can throw.
            if (!DialogUtils.checkContext(getContext())) {
                return;
            }
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public interface OnDialogClickListener {
        void onCancelPressed();

        void onOkPressed();

        void onDismiss();
    }
}

/*
 * Shows a non-cancelable full-screen notice with confirm and cancel buttons before a minor's
 * details are submitted. The layout and button ids are looked up by name through ResourcesUtils at
 * runtime, not through generated resource constants. Each button logs a click and calls the
 * optional OnLimitsListener, then dismisses. The listener therefore runs while this dialog is
 * still showing. An exposure event is logged in onCreate.
 */
package com.xiaomi.mgp.sdk.plugins.protection.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.utils.ResourcesUtils;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

public class LimitsDialog extends Dialog {

    /**
     * May be null; both button handlers check it before calling.
     */
    private final OnLimitsListener mListener;

    public LimitsDialog(Context context, OnLimitsListener listener) {
        super(context, ResourcesUtils.getStyleId(context, "protection_dialog_style"));
        this.mListener = listener;
    }

    /**
     * The exposure is logged in onCreate, which Dialog runs only on the first show, so showing the
     * same instance again does not log it twice.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = ResourcesUtils
                .getLayoutId(getContext(), "layout_minor_limits_alert");
        setContentView(layoutId);
        setCancelable(false);
        initView();
        // 实名认证提醒弹窗被展示(165.70.0.1)
        Analytics.track(BeanFactory.createExpose("165.70.0.1.12435"));
    }

    /**
     * Same window setup as the other protection dialogs: full screen, transparent decor, half dim
     * behind.
     */
    @Override
    public void show() {
        super.show();
        final Window dialogWindow = getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setDimAmount(0.5f);
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Ids are resolved by name, so the layout must contain views named tv_minor_limits_cancel and
     * tv_minor_limits_confirm.
     */
    private void initView() {
        TextView tvCancel = this.findViewById(ResourcesUtils
                .getViewId(getContext(), "tv_minor_limits_cancel"));

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //实名认证提醒弹窗取消(165.37.0.1.12443)
                Analytics.track(BeanFactory.createClick("165.37.0.1.12443"));
                // The cancel callback runs before dismiss, so the dialog is still on screen when
                // the caller reacts.
                if (mListener != null) {
                    mListener.onLimitsCancel();
                }
                dismiss();
            }

        });

        TextView tvConfirm = this.findViewById(ResourcesUtils
                .getViewId(getContext(), "tv_minor_limits_confirm"));

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 实名认证提醒弹窗确认(165.37.0.1.12442)
                Analytics.track(BeanFactory.createClick("165.37.0.1.12442"));
                // The caller submits the verification from here, before this dialog is dismissed.
                if (mListener != null) {
                    mListener.onLimitsConfirm();
                }
                dismiss();
            }
        });

    }

    /**
     * Exactly one method is called per button press, followed by dismissal.
     */
    public interface OnLimitsListener {
        void onLimitsConfirm();

        void onLimitsCancel();
    }

}

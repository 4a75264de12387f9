/*
 * Shows a non-cancelable, single-button notice that verification is still in progress. With back
 * and outside touches disabled, the continue button is the only way to close it. That button logs
 * a click, runs the optional OnPendingListener and then dismisses. An exposure event is logged
 * when the dialog is first created.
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

import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

public class PendingDialog extends Dialog {

    /**
     * May be null; the button handler checks it before calling.
     */
    private final OnPendingListener mListener;
    public PendingDialog(Context context, OnPendingListener listener) {
        super(context, ResourcesUtils.getStyleId(context, "protection_dialog_style"));
        this.mListener = listener;
    }

    /**
     * Exposure is logged here, after initView, only on the first show of this instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_realname_auth_pending);
        setCancelable(false);
        initView();
        // 实名认证填写信息弹窗 实名认证等待中(165.37.0.1)12539
        Analytics.track(BeanFactory.createExpose("165.37.0.1.12539"));
    }

    /**
     * Full-screen, transparent, half-dimmed window, applied after super.show() so the window
     * exists.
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

    private void initView() {
        TextView yesBtn = findViewById(R.id.tv_auth_pending_confirm);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 实名认证填写信息弹窗 点击实名认证等待中继续按钮(165.37.0.1.12439)
                Analytics.track(BeanFactory.createClick("165.37.0.1.12439"));
                // The listener runs before dismiss, so the caller can report its result while this
                // notice is still visible.
                if (mListener != null) {
                    mListener.onPendingConfirm();
                }
                dismiss();
            }
        });

    }

    /**
     * Its single method fires once per press of the continue button.
     */
    public interface OnPendingListener {
        void onPendingConfirm();
    }


}

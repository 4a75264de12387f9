/*
 * Shows a dialog for entering a verification code, built around InputVerifyCodeView, which owns
 * the countdown. Showing the dialog starts the countdown and dismissing it stops it. Resend, back
 * and completion events pass from the view to this dialog and then to the optional listener.
 */
package com.xiaomi.mgp.sdk.plugins.mobile.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.xiaomi.mgp.sdk.plugins.mobile.listener.IInputVerifyCodeListener;
import com.xiaomi.mgp.sdk.plugins.mobile.widget.InputVerifyCodeView;
import com.xiaomi.mgp.sdk.plugins.view.BaseDialogView;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;

public class VerifyCodeDialogView extends BaseDialogView<Dialog> {

    private IInputVerifyCodeListener mListener;
    private InputVerifyCodeView mView;

    public VerifyCodeDialogView(Context context) {
        super(context);
        initViews();
    }

    public VerifyCodeDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setInputVerifyCodeListener(IInputVerifyCodeListener listener) {
        mListener = listener;
    }

    /**
     * The number goes into the view's tip text; null is passed through unchanged.
     */
    public void setPhoneNum(String phoneNum) {
        if (null != mView) {
            mView.setTipText(phoneNum);
        }
    }

    private void initViews() {
        
        int lid = ResourcesUtils.getLayoutId(getContext(), "mp_layout_bind_input_vc");
        View root = LayoutInflater.from(getContext()).inflate(lid, this);

        int vid = ResourcesUtils.getViewId(getContext(), "mp_bind_input_vc_view");
        mView = root.findViewById(vid);

        mView.setInputVerifyCodeListener(new IInputVerifyCodeListener() {
            @Override
            public void inputComplete(String code) {
                if (null != mListener) {
                    mListener.inputComplete(code);
                }
            }

            @Override
            public void clickVerifyCode() {
                // Resend restarts the view's countdown and then asks the listener for a new code.
                mView.startTime();
                if (null != mListener) {
                    mListener.clickVerifyCode();
                }
            }

            @Override
            public void clickBackButton() {
                // Going back dismisses first, which stops the countdown, and then notifies the
                // listener.
                dismissDialog();

                if (null != mListener) {
                    mListener.clickBackButton();
                }
            }
        });
    }

    public void setErrorTipText(String tip) {
        // An empty tip is ignored, so this only ever shows a non-empty tip and never hides one.
        if (!TextUtils.isEmpty(tip) && null != mView) {
            mView.setErrorTipVisible(true);
            mView.setErrorTipText(tip);
        }
    }

    @Override
    public void dialogShow() {
        super.dialogShow();

        // The countdown starts each time the dialog is shown, after the base show has run.
        if (null != mView) {
            // 开始倒计时
            mView.startTime();
        }
    }

    @Override
    public void dismissDialog() {
        if (null != mView) {
            // The countdown is stopped before the base dismiss, on each path in this class that
            // closes the dialog.
            mView.stopTime();
        }
        super.dismissDialog();
    }

    @Override
    public void backEvent() {
        // After the base back handling, the dialog is dismissed and the listener gets the same
        // back callback as the view's own back button.
        super.backEvent();

        // 返回上一级
        dismissDialog();

        if (null != mListener) {
            mListener.clickBackButton();
        }
    }
}

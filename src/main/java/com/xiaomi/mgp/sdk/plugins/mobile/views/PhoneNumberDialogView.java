/*
 * Shows a dialog for entering a new phone number to bind, built around InputPhoneNumView. Close,
 * get-code and the back event all dismiss the dialog first and then forward to the optional
 * listener. The listener field is read at click time, so it can be set at any time after
 * construction.
 */
package com.xiaomi.mgp.sdk.plugins.mobile.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.xiaomi.mgp.sdk.plugins.mobile.listener.IInputPhoneNumberListener;
import com.xiaomi.mgp.sdk.plugins.mobile.widget.InputPhoneNumView;
import com.xiaomi.mgp.sdk.plugins.view.BaseDialogView;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;

public class PhoneNumberDialogView extends BaseDialogView<Dialog> {

    private IInputPhoneNumberListener mListener;
    private InputPhoneNumView mPhoneNumView;

    public PhoneNumberDialogView(Context context) {
        super(context);
        initViews();
    }

    public PhoneNumberDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setInputPnListener(IInputPhoneNumberListener listener) {
        mListener = listener;
    }

    /**
     * A null or empty number is ignored and leaves the field as it is.
     */
    public void setPhoneNum(String phoneNum) {
        if (!TextUtils.isEmpty(phoneNum) && null != mPhoneNumView) {
            mPhoneNumView.setPhoneNum(phoneNum);
        }
    }

    public void setTitle(String title) {
        // An empty title keeps the default title set in initViews.
        if (!TextUtils.isEmpty(title)) {
            mPhoneNumView.setTitleText(title);
        }
    }

    private void initViews() {
        int lid = ResourcesUtils.getLayoutId(getContext(), "mp_layout_bind_input_pn");
        View root = LayoutInflater.from(getContext()).inflate(lid, this);

        int vid = ResourcesUtils.getViewId(getContext(), "mp_bind_input_pn_view");
        mPhoneNumView = root.findViewById(vid);
        mPhoneNumView.setTitleText("绑定新手机号");
        // Both callbacks call dismissDialog before notifying the listener, so the listener runs
        // after this dialog's dismiss has been requested.
        mPhoneNumView.setInputPhoneNumListener(new InputPhoneNumView.IInputPhoneNumListener() {
            @Override
            public void onCloseButtonClick() {
                // 关闭
                dismissDialog();

                if (null != mListener) {
                    mListener.onCloseButtonClick();
                }
            }

            @Override
            public void onGetCodeButtonClick(String phoneNum) {
                // 发送验证码
                dismissDialog();

                if (null != mListener) {
                    mListener.onGetCodeButtonClick(phoneNum);
                }
            }
        });
    }

    @Override
    public void backEvent() {
        // After the base back handling, the dialog is dismissed and the listener gets the same
        // close callback as the close button.
        super.backEvent();
        // 关闭
        dismissDialog();

        if (null != mListener) {
            mListener.onCloseButtonClick();
        }
    }

}

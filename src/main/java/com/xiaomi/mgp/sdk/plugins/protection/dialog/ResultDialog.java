/*
 * Shows a non-cancelable full-screen failure notice with the submitted name and ID, plus retry,
 * help and close actions. The caller must pass both values through the setters before the first
 * show, because initView reads them once in onCreate. If a value is unset, string concatenation
 * prints it as "null". Retry and close notify the optional OnResultListener and then dismiss. Help
 * notifies it but leaves this dialog open.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

public class ResultDialog extends Dialog {

    /**
     * May be null; every handler checks it before calling.
     */
    private final OnResultListener mListener;

    /**
     * Read only when initView runs, so changing these after the first show does not update the
     * text views.
     */
    private String userName;
    private String credentialsNo;

    public ResultDialog(Context context, OnResultListener listener) {
        super(context, ResourcesUtils.getStyleId(context, "protection_dialog_style"));
        this.mListener = listener;
    }

    /**
     * Same full-screen window setup as the other protection dialogs.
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


    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setCredentialsNo(String credentialsNo) {
        this.credentialsNo = credentialsNo;
    }

    /**
     * Not cancelable, so one of the three actions must be used to leave.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_realname_auth_failed);
        setCancelable(false);
        initView();
    }

    /**
     * Fills both labels from the stored fields, then wires the three buttons.
     */
    private void initView() {
        final TextView tvUserName = findViewById(R.id.tv_auth_user_name);
        tvUserName.setText("姓名：" + userName);

        final TextView tvCredentialsNo = findViewById(R.id.tv_auth_credentials_number);
        tvCredentialsNo.setText("身份证：" + credentialsNo);

        final TextView retryMore = findViewById(R.id.tv_auth_failed_retry);
        retryMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //				实名认证信息提交失败，重填信息（165.37.0.1.12440）
                Analytics.track(BeanFactory.createClick("165.37.0.1.12440"));
                if (mListener != null) {
                    mListener.onResultForRetry();
                }
                dismiss();
            }
        });

        TextView authForHelp = findViewById(R.id.tv_auth_failed_help);
        authForHelp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //				实名认证信息提交失败， 为什么要实名制的按钮（165.37.0.1.12441）
                Analytics.track(BeanFactory.createClick("165.37.0.1.12441"));
                // Help does not dismiss, so this dialog is still showing when the caller opens its
                // help page.
                if (mListener != null) {
                    mListener.onResultForHelp();
                }
            }

        });

        final ImageView ivClose = findViewById(R.id.iv_auth_failed_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close and retry both call the listener first and dismiss afterwards.
                if (mListener != null) {
                    mListener.onResultClose();
                }
                dismiss();
            }
        });
    }

    /**
     * One method per button; only retry and close are followed by dismissal.
     */
    public interface OnResultListener {

        void onResultForRetry();

        void onResultForHelp();

        void onResultClose();

    }


}

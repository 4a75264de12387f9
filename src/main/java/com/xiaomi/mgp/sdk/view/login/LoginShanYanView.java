/*
 * One-tap login panel that shows a phone number and a carrier label. Clicks on the sign-in button,
 * the close icon and the SMS login text go to an OnShanYanLoginListener; the SMS text maps to
 * onPhoneNumButtonClick. The text setters ignore null or empty input, so the layout's own text
 * stays in place. setLoginMoreVisible shows or hides the more-login separator row.
 */
package com.xiaomi.mgp.sdk.view.login;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.utils.ResourcesUtils;

public class LoginShanYanView extends LinearLayout {
    private TextView mPhoneNumTextView;
    private TextView mSmsTextView;
    private Button mSignInButton;
    private ImageView mCloseButton;
    private OnShanYanLoginListener mListener;
    private TextView mPhoneTelecomTv;
    private LinearLayout mLoginMorell;

    public LoginShanYanView(Context context) {
        super(context);
        initViews(context);
    }

    public LoginShanYanView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // Centers the inflated children inside this LinearLayout.
        setGravity(Gravity.CENTER);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(ResourcesUtils.getLayoutId(getContext(), "mp_layout_n_login_sy"), this);
        mPhoneNumTextView = view.findViewById(ResourcesUtils.getViewId(getContext(), "tv_n_phone_num"));
        mPhoneTelecomTv = view.findViewById(ResourcesUtils.getViewId(getContext(), "tv_n_telecom"));
        mLoginMorell = view.findViewById(ResourcesUtils.getViewId(getContext(), "ll_login_more_sep"));
        mSignInButton = view.findViewById(ResourcesUtils.getViewId(getContext(), "btn_n_sy_quick"));
        mCloseButton = view.findViewById(ResourcesUtils.getViewId(getContext(), "btn_n_login_close"));
        mSmsTextView = view.findViewById(ResourcesUtils.getViewId(getContext(), "tv_n_sms_login"));

        mSignInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSignInButtonClick();
                }
            }
        });

        mCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCloseButtonClick();
                }
            }
        });

        mSmsTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SMS text routes to onPhoneNumButtonClick; the listener interface has no
                // separate SMS callback.
                if (mListener != null) {
                    mListener.onPhoneNumButtonClick();
                }
            }
        });
    }

    public interface OnShanYanLoginListener {
        void onCloseButtonClick();

        void onSignInButtonClick();

        void onPhoneNumButtonClick();
    }

    public void setOnShanYanLoginListener(OnShanYanLoginListener listener) {
        this.mListener = listener;
    }

    public void setPhoneNumText(String phoneNumText) {
        // Null or empty text keeps whatever the number label already shows.
        if (!TextUtils.isEmpty(phoneNumText)) {
            mPhoneNumTextView.setText(phoneNumText);
        }
    }

    public void setPhoneTelecom(String phoneTelecom) {
        if (!TextUtils.isEmpty(phoneTelecom)) {
            mPhoneTelecomTv.setText(phoneTelecom);
        }
    }

    public void setLoginMoreVisible(boolean visible) {
        // If the layout lacks this row, findViewById returns null and the call does nothing.
        if (mLoginMorell != null) {
            mLoginMorell.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}

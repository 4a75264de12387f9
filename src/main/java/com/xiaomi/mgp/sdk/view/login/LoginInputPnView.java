/*
 * Phone-number entry panel that validates every edit and enables the get-code button only for an
 * 11-digit mobile number. Clicks on that button and on the back and close icons go to an
 * OnInputPhoneNumListener. setFrom chooses which of the back or close icon is shown and records
 * the flag that both icons pass to onCloseButtonClick. getPhoneNum reads the entered number back,
 * and setPhoneNum pre-fills it; the pre-fill also runs through the text watcher and its
 * validation.
 */
package com.xiaomi.mgp.sdk.view.login;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.utils.ResourcesUtils;

import java.util.regex.Pattern;

public class LoginInputPnView extends FrameLayout {
    private EditText mPhoneNumEdit;
    private TextView mSmsCodeButton;
    private ImageView mBackButton;
    private ImageView mCloseButton;
    private OnInputPhoneNumListener mListener;
    /**
     * Both the back and close icons report this value to the listener; it stays false until
     * setFrom is called.
     */
    private boolean isFromShanYan = false;
    private int btnNorBackId;
    private int btnSelBackId;


    public LoginInputPnView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public LoginInputPnView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(ResourcesUtils.getLayoutId(getContext(), "mp_layout_n_login_intput_pn"), this);

        mPhoneNumEdit = view.findViewById(ResourcesUtils.getViewId(getContext(), "btn_n_input"));
        mSmsCodeButton = view.findViewById(ResourcesUtils.getViewId(getContext(), "btn_n_sms_code"));
        mBackButton = view.findViewById(ResourcesUtils.getViewId(getContext(), "btn_n_input_pn_back"));
        mCloseButton = view.findViewById(ResourcesUtils.getViewId(getContext(), "btn_n_input_pn_close"));
        btnNorBackId = ResourcesUtils.getDrawableId(getContext(), "mp_n_btn_shape_blue");
        btnSelBackId = ResourcesUtils.getDrawableId(getContext(), "mp_n_btn_shape_blue_enable");
        // Starts disabled because the field begins empty, and an empty field fails checkMobile;
        // only the watcher turns the button on.
        mSmsCodeButton.setEnabled(false);
        mSmsCodeButton.setClickable(false);

        mPhoneNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, including text set programmatically, so the button state
                // follows the current text.
                int length = s.toString().length();
                boolean phoneNumEditFocus = mPhoneNumEdit.hasFocus();
                boolean isValidMobile = checkMobile(s.toString());
                // Enabled, clickable and background are all set from one check. For example,
                // "13812345678" passes and enables the button, while "12812345678" fails and
                // disables it.
                mSmsCodeButton.setEnabled(isValidMobile);
                mSmsCodeButton.setClickable(isValidMobile);
                mSmsCodeButton.setBackgroundResource(isValidMobile ? btnNorBackId : btnSelBackId);

                // Shows a toast on every change while the text is longer than 11 characters, so
                // typing a 12th and then a 13th digit shows it twice. The text itself is not
                // shortened.
                if (length > 11) {
                    Toast.makeText(getContext(), "手机号码错误", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mSmsCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onGetCodeButtonClick();
                }
            }
        });

        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCloseButtonClick(isFromShanYan);
                }
            }
        });

        mCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCloseButtonClick(isFromShanYan);
                }
            }
        });
    }

    public void setOnInputPhoneNumListener(OnInputPhoneNumListener listener) {
        this.mListener = listener;
    }

    public interface OnInputPhoneNumListener {
        void onGetCodeButtonClick();

        void onCloseButtonClick(boolean isFromShanYan);
    }

    /**
     * The length check runs first, so the regex only sees 11-character strings. The regex then
     * requires a leading 1, a second digit from 3 to 9, and nine more digits. For example,
     * "13912345678" passes and "10912345678" fails on the second digit.
     */
    private boolean checkMobile(String mobile) {
        if (TextUtils.isEmpty(mobile) || mobile.length() != 11) {
            return false;
        } else {
            String telRegex = "^1[3-9]\\d{9}$";
            return Pattern.matches(telRegex, mobile);
        }
    }

    /**
     * Shows exactly one of the two icons: the back icon when true, the close icon when false.
     */
    public void setFrom(boolean isFromShanYan) {
        this.isFromShanYan = isFromShanYan;
        mBackButton.setVisibility(isFromShanYan ? VISIBLE : GONE);
        mCloseButton.setVisibility(isFromShanYan ? GONE : VISIBLE);
    }

    public String getPhoneNum() {
        if (mPhoneNumEdit != null) {
            return mPhoneNumEdit.getText().toString();
        }
        return null;
    }

    public void setPhoneNum(String phoneNum) {
        // Null or empty input is ignored and the current text is kept. Non-empty text fires the
        // watcher, which validates it again.
        if (!TextUtils.isEmpty(phoneNum)) {
            mPhoneNumEdit.setText(phoneNum);
        }
    }
}

/*
 * Phone-number entry panel: it inflates its layout into itself, checks the typed number as it
 * changes and again on the sign-in click, and reports close and get-code clicks to a listener.
 * Each text change reruns checkMobile, which enables or disables the sign-in button and swaps its
 * background. The error tip is hidden when the field is edited while it has focus, and it is shown
 * again once 11 or more characters fail the check. The sign-in click checks once more and passes
 * only a number that passes checkMobile to the listener, so the listener must be set for clicks to
 * reach the caller.
 */
package com.xiaomi.mgp.sdk.plugins.mobile.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.utils.ResourcesUtils;

import java.util.regex.Pattern;

public class InputPhoneNumView extends LinearLayout {

    private IInputPhoneNumListener mListener;
    private FrameLayout mRootView;
    private TextView phoneTips;
    private TextView mTitleView;
    private EditText phoneET;
    private TextView closeBtn;
    private TextView signInBtn;

    /**
     * btnNorBackId is the background used for a valid number; btnSelBackId is used for an invalid
     * or empty one and is also the starting background.
     */
    private int btnNorBackId;
    private int btnSelBackId;


    public InputPhoneNumView(Context context) {
        super(context);
        initViews();
    }

    public InputPhoneNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setInputPhoneNumListener(IInputPhoneNumListener listener) {
        this.mListener = listener;
    }

    protected void initViews() {
        setGravity(Gravity.CENTER);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View root = inflater.inflate(ResourcesUtils.getLayoutId(getContext(), "migame_wl_intput_pn"), this);
        mRootView = root.findViewById(ResourcesUtils.getViewId(getContext(), "mp_phone_verify_root"));
        phoneTips = root.findViewById(ResourcesUtils.getViewId(getContext(), "tv_phone_tips"));
        mTitleView = root.findViewById(ResourcesUtils.getViewId(getContext(), "tv_input_pn_title"));
        phoneET = root.findViewById(ResourcesUtils.getViewId(getContext(), "et_phone_input"));
        closeBtn = findViewById(ResourcesUtils.getViewId(getContext(), "btn_sign_in_close"));
        signInBtn = findViewById(ResourcesUtils.getViewId(getContext(), "btn_sign_in"));

        btnNorBackId = ResourcesUtils.getDrawableId(getContext(), "mp_btn_shape_blue");
        btnSelBackId = ResourcesUtils.getDrawableId(getContext(), "mp_btn_shape_blue_enable");
        // The field starts empty, so the sign-in button starts with the background for an invalid
        // number.
        signInBtn.setBackgroundResource(btnSelBackId);

        phoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len = s.toString().length();
                // Any edit made while focused clears an error tip left over from an earlier check.
                if (phoneET.hasFocus()){
                    phoneTips.setVisibility(INVISIBLE);
                }
                boolean res = checkMobile(s.toString());
                signInBtn.setEnabled(res);
                signInBtn.setBackgroundResource(res?btnNorBackId:btnSelBackId);
                // Below 11 characters the tip stays as it is, so a half-typed number shows no
                // error; for example, "12345678901" shows the tip because its second digit is not
                // in 3 to 9.
                if (len >= 11){
                    phoneTips.setVisibility(checkMobile(s.toString()) ? INVISIBLE : VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    mListener.onCloseButtonClick();
                }
            }
        });
        signInBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is checked again on click; an invalid one shows the tip and returns
                // before the listener is called.
                String phoneNum = phoneET.getText().toString();
                boolean res = checkMobile(phoneNum);
                if (!res){
                    phoneTips.setVisibility(VISIBLE);
                    return;
                }
                if (mListener != null){
                    mListener.onGetCodeButtonClick(phoneNum);
                }

            }
        });
    }

    /**
     * The method returns false for null, empty or any length other than 11, and otherwise requires
     * a 1, then a digit from 3 to 9, then nine more digits; for example, "13812345678" passes and
     * "12812345678" fails. The pattern is compiled on every call.
     */
    private boolean checkMobile(String mobiles) {
        if (TextUtils.isEmpty(mobiles) || mobiles.length() != 11){
            return false;
        }
        String  regex = "^(1[3-9])\\d{9}$";
        Pattern p = Pattern.compile(regex);
        return p.matcher(mobiles).matches();
    }

    public String getPhoneNum(){
        // The result is null only when the edit field was not found in the layout.
        return phoneET != null ? phoneET.getText().toString() : null;
    }

    public void setPhoneNum(String phoneNum){
        // Null or empty input leaves the current text alone; setText fires the watcher, so button
        // state and tip follow the new number.
        if (!TextUtils.isEmpty(phoneNum)){
            phoneET.setText(phoneNum);
        }
    }

    public void setTitleText(String text){
        if (!TextUtils.isEmpty(text) && mTitleView != null){
            mTitleView.setText(text);
        }
    }

    /**
     * onGetCodeButtonClick only ever receives a number that passed checkMobile; onCloseButtonClick
     * has no argument and is called for every close click while a listener is set.
     */
    public interface IInputPhoneNumListener{
        void onGetCodeButtonClick(String phone);
        void onCloseButtonClick();
    }
}

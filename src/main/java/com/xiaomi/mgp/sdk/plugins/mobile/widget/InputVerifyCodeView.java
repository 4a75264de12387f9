/*
 * Verification-code entry panel: it hosts a VerifyCodeView, a resend link, a back button and two
 * tip texts, and turns their events into calls on an IInputVerifyCodeListener. When VerifyCodeView
 * reports a full code, its content is passed to inputComplete; a deletion hides the error tip. A
 * VerifyCodeTimer drives the resend link: each tick shows the seconds left and makes the link
 * unclickable, and on finish the link becomes clickable again with a blue colour. startTime and
 * stopTime own the timer, and stopTime drops it so a later startTime builds a fresh one.
 */
package com.xiaomi.mgp.sdk.plugins.mobile.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.plugins.mobile.listener.IInputVerifyCodeListener;
import com.xiaomi.mgp.sdk.plugins.mobile.utils.VerifyCodeTimer;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;

public class InputVerifyCodeView extends LinearLayout {
    private IInputVerifyCodeListener mListener;
    private TextView mErrorTipView,mPhoneNumTipView,mGetCodeView;
    private VerifyCodeView mVerifyCodeView;
    private VerifyCodeTimer countTimer;

    public InputVerifyCodeView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public InputVerifyCodeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setInputVerifyCodeListener(IInputVerifyCodeListener listener) {
        this.mListener = listener;
    }

    private void initViews() {
        setGravity(Gravity.CENTER);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View root = inflater.inflate(ResourcesUtils.getLayoutId(getContext(), "migame_wl_intput_vc"), this);
        mPhoneNumTipView = root.findViewById(ResourcesUtils.getViewId(getContext(), "tv_phone_send_tip"));
        mErrorTipView = root.findViewById(ResourcesUtils.getViewId(getContext(), "tv_verify_code_tips"));
        mGetCodeView = root.findViewById(ResourcesUtils.getViewId(getContext(), "tv_phone_getcode"));
        ImageButton mBackBtn = root.findViewById(ResourcesUtils.getViewId(getContext(), "btn_verify_code_back"));
        mVerifyCodeView = root.findViewById(ResourcesUtils.getViewId(getContext(), "mp_verifycode_edittext"));
        // input_listener is a field initializer, so it already holds its value here, because
        // initializers run before the constructor body that calls initViews.
        mVerifyCodeView.setInputCompleteListener(input_listener);
        // The timer is built once here, so the first startTime reuses it instead of creating
        // another.
        countTimer = new VerifyCodeTimer(VerifyCodeTimer.COUNT_LENGTH, VerifyCodeTimer.COUNT_INTERVAL);
        countTimer.setVerifyCodeTimerListener(timer_listener);

        // Clicks reach the listener only while the link is clickable, because each timer tick
        // turns clickability off.
        mGetCodeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    mListener.clickVerifyCode();
                }
            }
        });
        mBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    mListener.clickBackButton();
                }
            }
        });

    }
    /**
     * inputComplete reads the finished code from VerifyCodeView and forwards it; deleteContent
     * hides a visible error tip as soon as the user removes a character.
     */
    private final VerifyCodeView.InputCompleteListener input_listener = new VerifyCodeView.InputCompleteListener() {
        @Override
        public void inputComplete() {
            String content = mVerifyCodeView.getEditContent();
            if (mListener != null){
                mListener.inputComplete(content);
            }
        }

        @Override
        public void deleteContent(boolean isDelete) {
            // isShown is false when an ancestor is hidden, so the VISIBLE check still catches a
            // tip set visible inside a hidden parent.
            if (mErrorTipView.isShown() || mErrorTipView.getVisibility() == VISIBLE){
                setErrorTipVisible(false);
            }
        }
    };

    private VerifyCodeTimer.OnVerifyCodeTimerListener timer_listener = new VerifyCodeTimer.OnVerifyCodeTimerListener() {
        @Override
        public void onTick(int sec) {
            // The text is the fixed prefix, a space, the seconds and "s", so a tick of 45 ends in
            // "45s".
            String msg = "重新获取验证码 "+sec + "s";
            mGetCodeView.setText(msg);
            // Clickability is reset on every tick, so a resend request cannot be made during the
            // countdown.
            mGetCodeView.setClickable(false);
            mGetCodeView.setTextColor(Color.rgb(117, 117, 117));
        }

        @Override
        public void onFinish() {
            Log.e("MiGameSDK","倒计时结束");
            mGetCodeView.setText("重发验证码");
            mGetCodeView.setClickable(true);
            mGetCodeView.setTextColor(Color.rgb(0,82,163));
        }
    };

    /**
     * After stopTime has dropped the timer, a new one is made, so every show counts down again.
     */
    public void startTime(){
        if (countTimer == null){
            countTimer = new VerifyCodeTimer(VerifyCodeTimer.COUNT_LENGTH, VerifyCodeTimer.COUNT_INTERVAL);
            countTimer.setVerifyCodeTimerListener(timer_listener);
        }
        countTimer.start();
    }

    /**
     * The timer is dropped after cancelling; a later startTime makes a new one.
     */
    public void stopTime(){
        // The timer is cancelled before the reference is cleared, so no further ticks reach the
        // link.
        if (countTimer != null){
            countTimer.cancel();
            countTimer = null;
        }
    }

    public void setTipText(String phone){
        if (!TextUtils.isEmpty(phone)){
            // The phone is passed as a format argument to the localized string; null or empty
            // input clears the tip instead.
            int sendTip = ResourcesUtils.getStringId(getContext(),"mp_tip_code_send");
            mPhoneNumTipView.setText(getResources().getString(sendTip, phone));
        } else {
            mPhoneNumTipView.setText("");
        }
    }

    public void setErrorTipVisible(boolean show){
        if (mErrorTipView != null){
            // INVISIBLE rather than GONE keeps the tip's space in the layout, so showing it does
            // not shift other views.
            mErrorTipView.setVisibility(show?VISIBLE:INVISIBLE);
        }
    }

    public void setErrorTipText(String tipText){
        // Null or empty text keeps the previous tip text.
        if (!TextUtils.isEmpty(tipText)){
            mErrorTipView.setText(tipText);
        }
    }

    public boolean isErrorTipVisible(){
        if (mErrorTipView != null){
            // This uses the same visibility test as deleteContent, so both agree on whether the
            // tip counts as shown.
            return mErrorTipView.isShown() || mErrorTipView.getVisibility() == VISIBLE;
        }
        return false;
    }
}

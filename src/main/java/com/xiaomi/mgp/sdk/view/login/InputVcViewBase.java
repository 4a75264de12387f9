/*
 * Inflates a verification-code entry panel and forwards its events to an IInputVerifyCodeListener.
 * A tap on the get-code label starts a VerifyCodeTimer countdown and then calls clickVerifyCode. A
 * completed code from VerifyCodeView goes to inputComplete, and the close icon calls
 * clickBackButton. The timer callbacks rewrite the get-code label, making it unclickable on each
 * tick and clickable again on finish. Subclasses fill in the tip text; every listener call checks
 * for null and drops the event when no listener is set.
 */
package com.xiaomi.mgp.sdk.view.login;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.plugins.mobile.utils.VerifyCodeTimer;
import com.xiaomi.mgp.sdk.plugins.mobile.widget.VerifyCodeView;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;

class InputVcViewBase extends FrameLayout {
    private TextView mPhoneNumTipView;
    private TextView mGetCodeView;
    private VerifyCodeView mVerifyCodeView;
    private ImageView mCloseView;
    private IInputVerifyCodeListener mListener;
    private VerifyCodeTimer countTimer;

    public InputVcViewBase(@NonNull Context context) {
        super(context);
        initViews();
    }

    public InputVcViewBase(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(ResourcesUtils.getLayoutId(getContext(), "mp_layout_n_login_intput_vc"), this);

        mPhoneNumTipView = view.findViewById(ResourcesUtils.getViewId(getContext(), "tv_n_vc_pn"));
        mGetCodeView = view.findViewById(ResourcesUtils.getViewId(getContext(), "tv_n_vc_time"));
        mCloseView = view.findViewById(ResourcesUtils.getViewId(getContext(), "btn_n_vc_close"));
        mVerifyCodeView = view.findViewById(ResourcesUtils.getViewId(getContext(), "view_n_vc_vc"));
        mVerifyCodeView.setInputCompleteListener(input_listener);
        // The timer is created once here and shared by the click handler, startTime and stopTime;
        // its length and interval come from the VerifyCodeTimer constants.
        countTimer = new VerifyCodeTimer(VerifyCodeTimer.COUNT_LENGTH, VerifyCodeTimer.COUNT_INTERVAL);
        countTimer.setVerifyCodeTimerListener(timer_listener);

        mGetCodeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown starts even when no listener is set, so the label changes on every
                // tap regardless of who handles the request.
                startTime();
                if (mListener != null) {
                    mListener.clickVerifyCode();
                }
            }
        });

        mCloseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.clickBackButton();
                }
            }
        });
    }

    public void setInputVerifyCodeListener(IInputVerifyCodeListener listener) {
        this.mListener = listener;
    }

    /**
     * Field initializers run before the constructor body, so this listener and timer_listener
     * already exist when initViews registers them.
     */
    private final VerifyCodeView.InputCompleteListener input_listener = new VerifyCodeView.InputCompleteListener() {
        @Override
        public void inputComplete() {
            // Reads the whole entered code at the moment the view reports completion and passes it
            // on as one string.
            String inputContent = mVerifyCodeView.getEditContent();
            if (mListener != null) {
                mListener.inputComplete(inputContent);
            }
        }

        @Override
        public void deleteContent(boolean isDelete) {

        }
    };

    private VerifyCodeTimer.OnVerifyCodeTimerListener timer_listener = new VerifyCodeTimer.OnVerifyCodeTimerListener() {
        @Override
        public void onTick(int seconds) {
            // For example, seconds = 42 shows "42s". The label stays unclickable while ticks keep
            // arriving, which blocks repeated requests.
            String vcButtonContent = seconds + "s";
            mGetCodeView.setText(vcButtonContent);
            mGetCodeView.setClickable(false);
        }

        @Override
        public void onFinish() {
            Log.e("MiGameSDK", "倒计时结束");
            // Restores the label's clickability so the user can ask for another code.
            mGetCodeView.setText("重新获取验证码");
            mGetCodeView.setClickable(true);
        }
    };

    protected void setTipText(String phoneNumber) {
        // Null or empty input clears the tip instead of leaving the previous number on screen.
        if (!TextUtils.isEmpty(phoneNumber)) {
            mPhoneNumTipView.setText(phoneNumber);
        } else {
            mPhoneNumTipView.setText("");
        }
    }

    protected String getTipText() {
        return mPhoneNumTipView.getText().toString();
    }

    public void startTime() {
        if (countTimer != null) {
            countTimer.start();
        }
    }

    public void stopTime() {
        if (countTimer != null) {
            countTimer.cancel();
        }
    }


    /**
     * Moves input focus into the code entry so the user can type right after the panel appears.
     */
    public void requestVerifyCodeFocus() {
        mVerifyCodeView.requestEditFocus();
    }
}

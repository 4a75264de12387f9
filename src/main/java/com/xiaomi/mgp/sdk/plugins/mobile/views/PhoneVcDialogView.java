/*
 * Shows a dialog for entering a verification code for a number to bind, with its own 60-second
 * countdown on the get-code text. A get-code click starts the VerifyCodeTimer and notifies the
 * listener. Each tick greys out and disables the text and shows the seconds left, and the finish
 * re-enables it for a resend. A completed code is read from VerifyCodeView and passed to the
 * listener, while dismissing the dialog cancels the timer for good because stopTime drops it.
 */
package com.xiaomi.mgp.sdk.plugins.mobile.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.plugins.mobile.listener.IInputVerifyCodeListener;
import com.xiaomi.mgp.sdk.plugins.mobile.utils.VerifyCodeTimer;
import com.xiaomi.mgp.sdk.plugins.mobile.widget.VerifyCodeView;
import com.xiaomi.mgp.sdk.plugins.view.BaseDialogView;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;

public class PhoneVcDialogView extends BaseDialogView {

    private ImageView mCloseView;
    /**
     * Created once in initViews and set to null by stopTime; after that startTime does nothing, so
     * a dismissed instance cannot count down again.
     */
    private VerifyCodeTimer mTimer;
    private VerifyCodeView mVerifyCodeView;
    private TextView mPhoneNumView;
    private TextView mGetCodeView;
    private IInputVerifyCodeListener mVerifyCodeListener;

    public PhoneVcDialogView(Context context) {
        super(context);
        initViews();
    }

    public PhoneVcDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setInputVerifyCodeListener(IInputVerifyCodeListener listener) {
        mVerifyCodeListener = listener;
    }

    /**
     * The number is shown as given; null or empty values are passed straight to the text view.
     */
    public void setPhoneNum(String phoneNum) {
        if (null != mPhoneNumView) {
            mPhoneNumView.setText(phoneNum);
        }
    }

    private void initViews() {

        int lid = ResourcesUtils.getLayoutId(getContext(), "mp_layout_bind_verify_pn");
        View root = LayoutInflater.from(getContext()).inflate(lid, this);

        int pnid = ResourcesUtils.getViewId(getContext(), "mp_tv_verify_pn");
        mPhoneNumView = root.findViewById(pnid);

        int gcid = ResourcesUtils.getViewId(getContext(), "mp_tv_verify_getcode");
        mGetCodeView = root.findViewById(gcid);
        int cvid = ResourcesUtils.getViewId(getContext(), "mp_btn_verify_pn_close");
        mCloseView = root.findViewById(cvid);
        int vcvid = ResourcesUtils.getViewId(getContext(), "mp_verify_code_input_view");
        mVerifyCodeView = root.findViewById(vcvid);

        // The countdown starts before the listener is told to request a code.
        mGetCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击按钮开始验证码倒计时
                startTime();
                if (null != mVerifyCodeListener) {
                    mVerifyCodeListener.clickVerifyCode();
                }
            }
        });

        // Close dismisses first, which also cancels the timer, and then reports back to the
        // listener.
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回上一级
                dismissDialog();

                if (null != mVerifyCodeListener) {
                    mVerifyCodeListener.clickBackButton();
                }
            }
        });

        mVerifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                // The full code is read from the input view only when the view reports completion,
                // and it is then forwarded.
                String code = mVerifyCodeView.getEditContent();
                if (null != mVerifyCodeListener) {
                    mVerifyCodeListener.inputComplete(code);
                }
            }

            @Override
            public void deleteContent(boolean isDelete) {
                // nothing todo
            }
        });

        // 60000 ms in 1000 ms steps. VerifyCodeTimer rounds the time left to seconds and subtracts
        // one, so a tick at 59998 ms shows 59s and a tick with 1000 ms left shows 0s.
        mTimer = new VerifyCodeTimer(VerifyCodeTimer.COUNT_LENGTH, VerifyCodeTimer.COUNT_INTERVAL);
        mTimer.setVerifyCodeTimerListener(timer_listener);

        setOnDialogClickListener(new BaseDialogView.OnDialogClickListener() {
            @Override
            public void onOkPressed() {
                
            }

            @Override
            public void onCancelPressed() {

            }

            @Override
            public void onDismiss() {
                // A dismiss reported by the base dialog also goes through dismissDialog, so the
                // timer is cancelled on that path too.
                dismissDialog();
            }
        });
    }

    private VerifyCodeTimer.OnVerifyCodeTimerListener timer_listener = new VerifyCodeTimer.OnVerifyCodeTimerListener() {
        @Override
        public void onTick(int sec) {
            String tip = "重新获取验证码 " + sec + "s";
            mGetCodeView.setText(tip);
            // While the countdown runs the text cannot be clicked, so no second request starts
            // before it ends.
            mGetCodeView.setClickable(false);
            mGetCodeView.setTextColor(Color.rgb(117, 117, 117));
        }

        @Override
        public void onFinish() {
            Log.e("MiGameSDK", "倒计时结束");
            mGetCodeView.setText("重发验证码");
            // Finishing makes the resend text clickable again and restores its colour.
            mGetCodeView.setClickable(true);
            mGetCodeView.setTextColor(Color.rgb(0, 82, 163));
        }
    };

    public void startTime() {
        if (null != mTimer) {
            mTimer.start();
        }
    }

    public void stopTime() {
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void dismissDialog() {
        // The timer is cancelled before the base dismiss, so no further tick updates the text
        // after the dialog closes.
        stopTime();
        super.dismissDialog();
    }

    @Override
    public void backEvent() {
        // Unlike the close button, this does not call dismissDialog here; after the base handling
        // it only reports clickBackButton.
        super.backEvent();

        // 返回上一级
        if (null != mVerifyCodeListener) {
            mVerifyCodeListener.clickBackButton();
        }
    }
}

/*
 * Hosts the mobile login screen and switches between three panels in one layout: a one-tap panel
 * for a number the bean marks as available, a phone-number entry panel and a verify-code entry
 * panel, with only one visible at a time. The bean from the launching intent picks the starting
 * panel. User actions on each panel reach the presenter through the listener fields, and the
 * presenter answers through the IMobileLoginView callbacks at the bottom. currentPhoneNum carries
 * the number from the phone panel to code sign-in and resend, and the verify panel's countdown is
 * stopped before that panel is left or the activity finishes.
 */
package com.xiaomi.mgp.sdk.plugins.mobile.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.optimize.LoginManager;
import com.xiaomi.mgp.sdk.optimize.bean.MobileBean;
import com.xiaomi.mgp.sdk.plugins.mobile.constant.MobileType;
import com.xiaomi.mgp.sdk.plugins.mobile.impl.LoginViewPresenter;
import com.xiaomi.mgp.sdk.plugins.mobile.listener.IInputVerifyCodeListener;
import com.xiaomi.mgp.sdk.plugins.mobile.widget.InputPhoneNumView;
import com.xiaomi.mgp.sdk.plugins.mobile.widget.InputVerifyCodeView;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;
import com.xiaomi.mgp.sdk.view.BaseView;
import com.xiaomi.mgp.sdk.view.login.LoginPrivacyItemView;
import com.xiaomi.mgp.sdk.view.login.LoginShanYanView;

@SuppressLint("ViewConstructor")
public class MobileLoginView extends BaseView implements IMobileLoginView {

    /**
     * Null when the intent had no bean; then only the layout is built, and the methods that read
     * it are reached only through setupEntrance, which is skipped.
     */
    private final MobileBean mInfo;
    private final LoginViewPresenter mLoginPresenter;

    private LinearLayout mSYContainer;
    private LoginShanYanView shanYanView;
    private LoginPrivacyItemView privacyItemView;
    private InputPhoneNumView mPhoneNumView;
    private InputVerifyCodeView mVerifyCodeView;

    /**
     * Set each time the verify panel opens; code sign-in and resend both read it, so it must be
     * set before those listeners fire.
     */
    private String currentPhoneNum;

    public MobileLoginView(Activity context, Intent params) {
        super(context, params);

        MobileBean info = (MobileBean) params.getSerializableExtra("m_info_bean");
        // A missing bean finishes the activity, but construction goes on, so the layout is still
        // inflated and the presenter is still created.
        if (null == info) {
            finishActivity(context);
        }
        mInfo = info;

        // Views must exist before setupEntrance fills them. The presenter is created last; the
        // listeners only use it when clicked. Without a bean the activity is finishing, and no
        // panel is set up.
        initViews();
        if (null != mInfo) {
            setupEntrance();
        }
        setGravity(Gravity.CENTER);

        mLoginPresenter = new LoginViewPresenter(this);
    }

    /**
     * Inflates the layout into this view and looks up the panels by resource name. It leaves the
     * phone panel shown and the others hidden, so a view without a bean shows the phone panel with
     * no listener attached.
     */
    private void initViews() {
        int lid = ResourcesUtils.getLayoutId(getContext(), "mp_layout_login_mobile");
        View view = LayoutInflater.from(getContext()).inflate(lid, this);

        mSYContainer = view.findViewById(ResourcesUtils.getViewId(getContext(), "ll_sy_container"));
        mSYContainer.setVisibility(View.GONE);

        shanYanView = view.findViewById(ResourcesUtils.getViewId(getContext(), "v_sy_login"));
        shanYanView.setLoginMoreVisible(false); // 不需要切换到其他登录页
        privacyItemView = view.findViewById(ResourcesUtils.getViewId(getContext(), "v_sy_privacy_check"));
        privacyItemView.setCarrierPrivacyVisible(true);
        privacyItemView.setPrivVisible(true);

        mPhoneNumView = view.findViewById(ResourcesUtils.getViewId(getContext(), "v_input_phone_number"));
        mPhoneNumView.setVisibility(View.VISIBLE);
        mVerifyCodeView = view.findViewById(ResourcesUtils.getViewId(getContext(), "v_input_verify_code"));
        mVerifyCodeView.setVisibility(View.GONE);
    }

    /**
     * 设置登录入口
     */
    private void setupEntrance() {
        // An available one-tap number opens the one-tap panel; otherwise the user has to type a
        // number.
        if (mInfo.isAvaliable()) {
            openShanyanEntrance();
        } else {
            openInputPhoneNumEntrance();
        }
    }

    /**
     * 展示闪验登录面板入口
     */
    private void openShanyanEntrance() {
        // Each open method sets the visibility of all three panels, so exactly one is shown
        // whichever panel was shown before.
        mSYContainer.setVisibility(View.VISIBLE);
        mPhoneNumView.setVisibility(View.GONE);
        mVerifyCodeView.setVisibility(View.GONE);

        // 闪验展示
        shanYanView.setPhoneNumText(mInfo.getMobile());
        shanYanView.setPhoneTelecom(mInfo.getTelecom());
        // The listener fields are instance initializers, which Java runs before the constructor
        // body, so they are already assigned when setupEntrance passes them here.
        shanYanView.setOnShanYanLoginListener(sy_login_listener);
        privacyItemView.setCarrPrivText(mInfo.getProtocolName());
        privacyItemView.setCarrierPrivacyVisible(true);
        privacyItemView.setOnLoginPrivacyClickListener(privacy_click_listener);
    }

    // 打开手机号登录入口
    private void openInputPhoneNumEntrance() {
        mSYContainer.setVisibility(View.GONE);
        mPhoneNumView.setVisibility(View.VISIBLE);
        mVerifyCodeView.setVisibility(View.GONE);
        mPhoneNumView.setTitleText("手机号登录");
        mPhoneNumView.setInputPhoneNumListener(ii_pn_listener);
    }

    /**
     * Clears any error tip left from an earlier failed send and starts the panel's countdown. It
     * is called right after the get-code click and again on a successful send result.
     */
    private void openInputVerifyCodeEntrance(String phoneNum) {
        mSYContainer.setVisibility(View.GONE);
        mPhoneNumView.setVisibility(View.GONE);
        mVerifyCodeView.setVisibility(View.VISIBLE);
        currentPhoneNum = phoneNum;
        mVerifyCodeView.setTipText(phoneNum);
        mVerifyCodeView.setErrorTipText("");
        mVerifyCodeView.setErrorTipVisible(false);
        mVerifyCodeView.setInputVerifyCodeListener(ii_vc_listener);
        mVerifyCodeView.startTime();
    }

    private void stopCountdown() {
        // The countdown is stopped only while the verify panel is visible, so callers must run
        // this before switching panels.
        if (null != mVerifyCodeView && mVerifyCodeView.getVisibility() == View.VISIBLE) {
            mVerifyCodeView.stopTime();
        }
    }

    private final LoginShanYanView.OnShanYanLoginListener sy_login_listener = new LoginShanYanView.OnShanYanLoginListener() {
        @Override
        public void onPhoneNumButtonClick() {
            // 其他电话号登录
            openInputPhoneNumEntrance();
        }

        @Override
        public void onCloseButtonClick() {
            // 关闭
            mLoginPresenter.onLoginClosed(MobileType.shanyanAuth);
            // The presenter is told about the close with the one-tap type before the activity
            // ends.
            finishActivity(mContext);
        }

        @Override
        public void onSignInButtonClick() {
            // 发起登录
            if (!privacyItemView.isChecked()) {
                // Sign-in is refused with a toast until the privacy box is checked, and nothing
                // reaches the presenter in that case.
                Toast.makeText(getContext(), "请阅读并勾选页面协议", Toast.LENGTH_SHORT).show();
                return;
            }
            mLoginPresenter.signInShanyanResult(mContext);
        }
    };

    private final LoginPrivacyItemView.OnLoginPrivacyClickListener privacy_click_listener = new LoginPrivacyItemView.OnLoginPrivacyClickListener() {
        @Override
        public void onClick(View view, int index) {
            // Only the item at index 1 opens the protocol page; clicks on any other index do
            // nothing.
            if (index == 1) {
                LoginManager.getInstance().openProtocol(mContext);
            }
        }
    };

    private final InputPhoneNumView.IInputPhoneNumListener ii_pn_listener = new InputPhoneNumView.IInputPhoneNumListener() {
        @Override
        public void onCloseButtonClick() {
            mLoginPresenter.onLoginClosed(MobileType.verfiyCode);
            finishActivity(mContext);
        }

        @Override
        public void onGetCodeButtonClick(String phoneNum) {
            // The code request goes out first and the verify panel then opens with its countdown;
            // the send result arrives later in onSendVerifyResult.
            mLoginPresenter.sendVerifyCode(phoneNum, false);
            openInputVerifyCodeEntrance(phoneNum);
        }
    };

    private final IInputVerifyCodeListener ii_vc_listener = new IInputVerifyCodeListener() {
        @Override
        public void inputComplete(String code) {
            // Signs in with the number saved when the verify panel opened and the code the panel
            // reports as complete.
            mLoginPresenter.signInPhoneNumber(currentPhoneNum, code);
        }

        @Override
        public void clickVerifyCode() {
            // Resend restarts the countdown before asking the presenter for a new code for the
            // same number.
            mVerifyCodeView.startTime();
            mLoginPresenter.sendVerifyCode(currentPhoneNum, false);
        }

        @Override
        public void clickBackButton() {
            // stopCountdown checks that the verify panel is visible, so it has to run before
            // openInputPhoneNumEntrance hides that panel; in the other order the countdown would
            // keep running.
            stopCountdown();
            openInputPhoneNumEntrance();
        }
    };

    @Override
    public void onSendVerifyResult(boolean success, String phone, String content) {
        // A failed send keeps the current panel and shows the error tip on the verify panel.
        if (!success) {
            mVerifyCodeView.setErrorTipText("验证码有误,请重新输入");
            mVerifyCodeView.setErrorTipVisible(true);
            return;
        }

        // On success the verify panel is opened again with the number the presenter returns, which
        // clears the error tip, rebinds the listener and calls startTime once more.
        Toast.makeText(mContext, "验证码发送成功", Toast.LENGTH_SHORT).show();
        // 跳转输入验证码界面
        openInputVerifyCodeEntrance(phone);
    }

    @Override
    public void onSignInPhoneResult(boolean success, String data) {
        // A failed sign-in leaves the verify panel as it is, and this method shows nothing for it.
        if (!success) {
            return;
        }

        Toast.makeText(mContext, "手机号验证码验证完成, 正在登录哦", Toast.LENGTH_SHORT).show();
        // The countdown is stopped while the verify panel is still visible, and only then does the
        // activity end.
        stopCountdown();
        finishActivity(mContext);
    }

    @Override
    public void onShanyanResult(boolean success, String content) {
        // A failed one-tap result keeps the one-tap panel open, and this method shows no message.
        if (!success) {
            return;
        }

        Toast.makeText(mContext, "闪验一键登录完成, 正在登录哦", Toast.LENGTH_SHORT).show();
        finishActivity(mContext);
    }

    @Override
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }
}

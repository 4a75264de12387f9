/*
 * Builds the login screen that a hosting activity shows, and switches between its panels: a
 * one-click login panel for the device's phone number, a phone number input panel, a verification
 * code panel with a countdown, a panel of other login types and a privacy agreement row. A
 * background task first fetches the device's mobile info, and until it returns only the progress
 * view is visible. That task's result decides which panel opens first. Each panel reports clicks
 * through a listener field, which either moves to another panel or hands the login, code request
 * or cancellation to UserLoginPresenter, which is given this view as its IUserLoginView.
 */
package com.xiaomi.mgp.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.model.UserLoginModel;
import com.xiaomi.mgp.sdk.optimize.LoginManager;
import com.xiaomi.mgp.sdk.optimize.bean.MobileBean;
import com.xiaomi.mgp.sdk.presenter.UserLoginPresenter;
import com.xiaomi.mgp.sdk.utils.AsyncTaskUtils;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;
import com.xiaomi.mgp.sdk.view.floatwin.FloatTipManager;
import com.xiaomi.mgp.sdk.view.login.IInputVerifyCodeListener;
import com.xiaomi.mgp.sdk.view.login.LoginInputPnView;
import com.xiaomi.mgp.sdk.view.login.LoginInputVcView;
import com.xiaomi.mgp.sdk.view.login.LoginOtherView;
import com.xiaomi.mgp.sdk.view.login.LoginPrivacyItemView;
import com.xiaomi.mgp.sdk.view.login.LoginShanYanView;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.utils.DurationTrack;
import com.peldadex.sdk.utils.DurationType;

import java.util.List;

public class UserLoginView extends BaseView implements IUserLoginView{
    private UserLoginPresenter mLoginPresenter;

    private LinearLayout rootView;
    private LoginShanYanView mSyView;
    private LoginInputPnView mPnView;
    private LoginInputVcView mVcView;
    private LoginOtherView mOtherView;
    private LoginPrivacyItemView mPrivView;

    private LinearLayout mProgressView;

    private boolean showFastLogin; // 自定义界面，是否显示第三方登录

    /**
     * Null until UiTask's doInBackground assigns it; the panel setup in onPostExecute and the
     * one-click fill read it afterwards.
     */
    private MobileBean mobileBean;
    /**
     * Whether one-click login can use this device's number, copied from mobileBean when UiTask
     * finishes.
     */
    private boolean isAvaliable;

    public UserLoginView(Activity context, Intent intent) {
        super(context, intent);
        Bundle bundle = intent.getExtras();
        // Read before initView runs, because initView passes it to the other-login panel.
        showFastLogin = bundle.getBoolean("showFastLogin");

        initView();
        // Created after initView has started UiTask; only the listener callbacks use it, and they
        // run on later user input.
        mLoginPresenter = new UserLoginPresenter(this);

        // Points the shared tip manager at this activity's content view, so privacy warnings
        // appear over this screen.
        FloatTipManager.getInstance().init(context);
    }

    private void initView() {
        super.setGravity(Gravity.CENTER);
        int layoutId = ResourceHelper.getIdentifier(mContext, "R.layout.mp_layout_login_new");
        View view = LayoutInflater.from(mContext).inflate(layoutId, this);

        rootView = view.findViewById(ResourcesUtils.getViewId(getContext(), "login_n_root"));
        // The panels stay hidden and the progress view stays shown until UiTask.onPostExecute
        // swaps them.
        rootView.setVisibility(GONE);

        mSyView = view.findViewById(ResourcesUtils.getViewId(getContext(), "login_n_shanyan"));
        mPnView = view.findViewById(ResourcesUtils.getViewId(getContext(), "login_n_inpput_pn"));
        mVcView = view.findViewById(ResourcesUtils.getViewId(getContext(), "login_n_input_vc"));
        mOtherView = view.findViewById(ResourcesUtils.getViewId(getContext(), "login_n_other"));
        mOtherView.setShowFastLogin(showFastLogin);
        mPrivView = view.findViewById(ResourcesUtils.getViewId(getContext(), "login_n_privacy"));

        mProgressView = view.findViewById(ResourcesUtils.getViewId(getContext(), "login_n_progress"));
        mProgressView.setVisibility(VISIBLE);

        // The listener fields are already set here, because instance field initializers run before
        // the constructor body calls initView.
        mSyView.setOnShanYanLoginListener(shanyan_listener);
        mPnView.setOnInputPhoneNumListener(pn_listener);
        mVcView.setInputVerifyCodeListener(vc_listener);
        mOtherView.setOnOtherLoginViewClickListener(other_listener);
        mPrivView.setOnLoginPrivacyClickListener(priv_listener);


        // Fetches the mobile info off the UI thread; UiTask then uses the result to pick the first
        // panel.
        AsyncTaskUtils.exeNetWorkTask(new UiTask());
    }

    /**
     * 一键登录接口
     */
    private LoginShanYanView.OnShanYanLoginListener shanyan_listener = new LoginShanYanView.OnShanYanLoginListener() {

        // Switches from one-click login to typing a number by hand.
        @Override
        public void onPhoneNumButtonClick() {
            Analytics.track(BeanFactory.createClick("165.65.0.1.4406"));

            showInputPnView();
        }

        // Logs in with the device number only when the privacy box is ticked; otherwise a floating
        // tip shows for two seconds and the screen stays open.
        @Override
        public void onSignInButtonClick() {
            // 需要判断隐私协议是否被勾选
            if(!mPrivView.isChecked()){
                String tip = ResourceHelper.getString(MiGameSdk.getInstance().getApplication(), "mp_tip_float_text");
                FloatTipManager.getInstance().showFloat(tip);
                return;
            }
            // The activity is finished before the presenter starts the login, the same order the
            // other-login handler uses.
            finishActivity(mContext);
            mLoginPresenter.onUserLogin(Constants.USER_SIGN_IN_PHONE, true);
        }

        @Override
        public void onCloseButtonClick() {
            cancleFinish();
        }
    };

    /**
     * 手机号码页面接口
     */
    private LoginInputPnView.OnInputPhoneNumListener pn_listener = new LoginInputPnView.OnInputPhoneNumListener() {

        // The flag chooses the target: true returns to the one-click panel without refilling its
        // number and carrier text, and false closes the whole screen as a cancel.
        @Override
        public void onCloseButtonClick(boolean isShowShanyanView) {
            if (isShowShanyanView) {
                Analytics.track(BeanFactory.createClick("165.69.0.1.10736"));
                showShanYanView(false);
            } else
                cancleFinish();
        }

        @Override
        public void onGetCodeButtonClick() {
            Analytics.track(BeanFactory.createClick("165.69.0.1.10735"));
            String phonenum = mPnView.getPhoneNum();
            // Only an empty number is rejected here; this view does no format check.
            if (TextUtils.isEmpty(phonenum)) {
                Toast.makeText(getContext(), "手机号码错误", Toast.LENGTH_SHORT).show();
                return;
            }
            // The code request goes out and the code panel opens at once, without waiting for the
            // request's result.
            mLoginPresenter.onSendGetVerifyCodeRequest(phonenum, false);
            showVerifyCodeView(phonenum);
        }
    };

    /**
     * 验证动态码接口
     */
    private IInputVerifyCodeListener vc_listener = new IInputVerifyCodeListener() {

        // Fires once the code is complete; the number used is the one bound to the code panel by
        // showVerifyCodeView.
        @Override
        public void inputComplete(String vc) {
            // 验证码输入完成 自动提交
            mLoginPresenter.onUserMobileLogin(mVcView.getPhoneNum(), vc);
        }

        @Override
        public void clickVerifyCode() {
            Analytics.track(BeanFactory.createClick("165.66.0.1.4409"));
            // Resends a code to the same bound number.
            mLoginPresenter.onSendGetVerifyCodeRequest(mVcView.getPhoneNum(), false);
        }

        @Override
        public void clickBackButton() {
            Analytics.track(BeanFactory.createClick("165.66.0.1.4411"));
            // Stops the countdown before leaving, so it does not keep running on a hidden panel.
            stopCountdown();
            showInputPnView();
        }
    };

    /**
     * 第三方登录接口
     */
    private LoginOtherView.OnOtherLoginViewClickListener other_listener = new LoginOtherView.OnOtherLoginViewClickListener() {

        @Override
        public void onOtherLoginItemClick(int loginType) {
            // Any other login type first ends a running code countdown, then closes the screen and
            // passes the chosen type to the presenter.
            stopCountdown();
            finishActivity(mContext);
            mLoginPresenter.onUserLogin(loginType, true);
        }

        @Override
        public void onCloseButtonClick() {
            cancleFinish();
        }
    };

    /**
     * 隐私协议接口
     */
    private LoginPrivacyItemView.OnLoginPrivacyClickListener priv_listener = new LoginPrivacyItemView.OnLoginPrivacyClickListener() {
        @Override
        public void onClick(View v, int type) {
            // Only type 1 is handled: when mobile info has been fetched it opens the carrier
            // protocol page through LoginManager, using this view's context as the activity.
            switch (type) {
                case 1:
                    Log.e("MiGameSDK", "mobile info->" + mobileBean.toString());
                    if (mobileBean != null)
                        LoginManager.getInstance().openProtocol((Activity) UserLoginView.this.getContext());
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 获取手机号码
     */
    public class UiTask extends AsyncTask<Void, Void, String> {

        /**
         * Runs off the UI thread; the result goes into the mobileBean field, so the returned
         * string is always null.
         */
        @Override
        protected String doInBackground(Void... params) {
            mobileBean = LoginManager.getInstance().getMobile();
            return null;
        }

        /**
         * Runs on the UI thread. Phone login counts as allowed when the SDK's login type list
         * holds USER_SIGN_IN_PHONE as a string; then the one-click panel opens if the number is
         * available, and the input panel opens if not. Without phone login no phone panel is
         * opened here: the other-login panel shows its own title and close button, and the privacy
         * row stays hidden.
         */
        @Override
        protected void onPostExecute(String mobile) {
            // loading over
            mProgressView.setVisibility(GONE);
            rootView.setVisibility(VISIBLE);

            isAvaliable = mobileBean.isAvaliable();

            mPnView.setFrom(isAvaliable);
            boolean canPhoneLogin = MiGameSdk.getInstance().getLoginTypes().contains(String.valueOf(Constants.USER_SIGN_IN_PHONE));

            mOtherView.setTitleAndCloseBtnVisible(!canPhoneLogin);
            mPrivView.setPrivVisible(canPhoneLogin);
            if (canPhoneLogin) {
                if (isAvaliable)
                    showShanYanView(true);
                else
                    showInputPnView();
            }

            // Reports the D_LOGIN_PAGE duration once the page is shown.
            DurationTrack.get().track(DurationType.D_LOGIN_PAGE);
        }
    }


    /**
     * Shows the one-click panel with the privacy row. Passing true fills number, carrier and
     * protocol name from mobileBean, which is why only onPostExecute passes true, after the field
     * is set.
     */
    private void showShanYanView(boolean fillMobileInfo) {
        mSyView.setVisibility(VISIBLE);
        mPrivView.setPrivVisible(true);

        mPnView.setVisibility(GONE);
        mVcView.setVisibility(GONE);

        if (fillMobileInfo) {
            mSyView.setPhoneNumText(mobileBean.getMobile());
            mSyView.setPhoneTelecom(mobileBean.getTelecom());
            mPrivView.setCarrPrivText(mobileBean.getProtocolName());
        }
        Analytics.track(BeanFactory.createView("165.65.0.1.4400"));
    }

    /**
     * Among the phone panels, shows only the number input, and hides the privacy row, which goes
     * with the one-click panel.
     */
    private void showInputPnView() {
        mSyView.setVisibility(GONE);
        mPrivView.setPrivVisible(false);

        mPnView.setVisibility(VISIBLE);
        mVcView.setVisibility(GONE);

        Analytics.track(BeanFactory.createView("165.69.0.1.10726"));

    }

    /**
     * Binds the number that the code panel uses for login and resends, starts its countdown and
     * focuses the code input.
     */
    private void showVerifyCodeView(String phonenum) {
        mSyView.setVisibility(GONE);
        mPrivView.setPrivVisible(false);

        mPnView.setVisibility(GONE);
        mVcView.setVisibility(VISIBLE);
        mVcView.bindPhoneNum(phonenum);
        mVcView.startTime();
        mVcView.requestVerifyCodeFocus();

        Analytics.track(BeanFactory.createView("165.66.0.1.4401"));
    }

    /**
     * Closes the screen, then tells the presenter the user cancelled.
     */
    private void cancleFinish() {
        finishActivity(mContext);
        mLoginPresenter.onUserCancel();
    }

    /**
     * Does nothing unless the code panel is showing, so handlers on any panel can call it.
     */
    private void stopCountdown() {
        if (mVcView != null && mVcView.getVisibility() == VISIBLE)
            mVcView.stopTime();
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void refresh(List<UserLoginModel> list) {
        // Only logs; this screen shows no list.
        Log.d("MiGameSDK", "useless refresh!!!");
    }


    @Override
    public void getVerifyCodeSuccess() {

    }


    /**
     * Ends a running countdown, then closes the screen after a successful phone login.
     */
    @Override
    public void authMobileSuccess() {
        Log.d("MiGameSDK", "UserLoginView authMobileSuccess");
        stopCountdown();
        finishActivity(mContext);
    }

}

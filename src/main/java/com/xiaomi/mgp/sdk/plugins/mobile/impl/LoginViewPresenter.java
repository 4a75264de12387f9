/*
 * Connects the mobile login view to MobileManager. It forwards requests for a verification code, a
 * code login and a one-key login, then routes each login result both to the view and to
 * MobileManager. mView is null-checked before each view callback, so results that arrive with no
 * view still reach MobileManager.
 */
package com.xiaomi.mgp.sdk.plugins.mobile.impl;

import android.app.Activity;

import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.plugins.mobile.MobileManager;
import com.xiaomi.mgp.sdk.plugins.mobile.OnMobileListener;
import com.xiaomi.mgp.sdk.plugins.mobile.constant.MobileType;
import com.xiaomi.mgp.sdk.plugins.mobile.listener.OnGetVerifyCodeListener;
import com.xiaomi.mgp.sdk.plugins.mobile.views.IMobileLoginView;
import com.xiaomi.mgp.sdk.presenter.BasePresenter;

import org.json.JSONObject;

public class LoginViewPresenter extends BasePresenter<IMobileLoginView> {

    public LoginViewPresenter(IMobileLoginView view) {
        super(view);
    }

    /**
     * With hasCallback false, the request goes out with a null listener and the view never hears
     * the outcome. Otherwise the view gets the success flag, the original phoneNum and the reason,
     * and the numeric code is dropped.
     */
    public void sendVerifyCode(final String phoneNum, boolean hasCallback) {
        if (!hasCallback) {
            MobileManager.getInstance().getVerifyCode(phoneNum, null);
        } else {
            MobileManager.getInstance().getVerifyCode(phoneNum, new OnGetVerifyCodeListener() {
                @Override
                public void onResult(boolean bSuc, int code, String reason) {
                    if (mView != null){
                        mView.onSendVerifyResult(bSuc, phoneNum, reason);
                    }
                }
            });
        }
    }

    public void onLoginClosed(MobileType type) {
        MobileManager.getInstance().onGetMobileInfoCancel(type);
    }

    public void signInShanyanResult(Activity activity) {
        MobileManager.getInstance().loginSYOauth(activity, true,
                new MobileDataHandler(MobileType.shanyanAuth));
    }

    public void signInPhoneNumber(String phoneNum, String verifyCode) {
        MobileManager.getInstance().loginVCOauth(phoneNum, verifyCode,
                new MobileDataHandler(MobileType.verfiyCode));
    }

    /**
     * Reports a login of the given type. CODE_LOGIN_CHANNEL_SUCCESS counts as success and passes
     * data on to MobileManager; every other code counts as failure. errmsg is ignored, and the
     * fixed strings "success" or "failed" are sent instead.
     */
    private class MobileDataHandler implements OnMobileListener {

        private final MobileType type;

        public MobileDataHandler(MobileType type) {
            this.type = type;
        }

        @Override
        public void onMobileResult(int code, JSONObject data, String errmsg) {
            if (code == Constants.LoginUserCode.CODE_LOGIN_CHANNEL_SUCCESS) {
                if (mView != null){
                    mView.onSignInPhoneResult(true, "success");
                }
                MobileManager.getInstance().onGetMobileInfoSuccess(type, data, "success");
            } else {
                if (mView != null){
                    mView.onSignInPhoneResult(false, "failed");
                }
                MobileManager.getInstance().onGetMobileInfoFailed(type, "failed");
            }
        }
    }

}

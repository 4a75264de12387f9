/*
 * Handles the login screen actions (channel login, cancel, phone login and verification code
 * requests) by handing each to LoginManager. Only selected successes are passed back to the view.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.optimize.LoginManager;
import com.xiaomi.mgp.sdk.view.IUserLoginView;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

public class UserLoginPresenter extends BasePresenter<IUserLoginView> implements IUserLoginPresenter {

    public UserLoginPresenter(IUserLoginView view) {
        super(view);
    }

    @Override
    public void onUserLogin(int channelId, boolean isReset) {
        Log.d("MiGameSDK", "UserLoginPresenter onUserLogin-->" + channelId);
        // Visitor and non-visitor channels are tracked under different click events, with the
        // channel id as a string.
        if (Constants.isVisitor(channelId)) {
            Analytics.track(BeanFactory.createClick("165.54.3.1.2514", channelId + ""));
        } else {
            Analytics.track(BeanFactory.createClick("165.54.1.1.2512", channelId + ""));
        }
        // Login runs against the SDK context rather than an Activity; the outcome is not returned
        // to this presenter.
        LoginManager.getInstance().loginUser(MiGameSdk.getInstance().getContext(), channelId);
    }

    @Override
    public void onUserCancel() {
        Analytics.track(BeanFactory.createClick("165.54.0.1.2511"));
        // Cancel reports code 51003 with no user to MiGameSdk, not to the view.
        MiGameSdk.getInstance().onLoginCompleted(51003, null);
    }

    public void onUserMobileLogin(String phoneNumber, String verifyCode) {
        LoginManager.getInstance().loginPhoneNumber(MiGameSdk.getInstance().getContext(), phoneNumber, verifyCode, new LoginManager.OnAuthListener() {
            @Override
            public void onResult(boolean isSuccess, String message) {
                // Only a successful phone login reaches the view; the failure message is dropped.
                if (isSuccess) {
                    mView.authMobileSuccess();
                }
            }
        });
    }

    public void onSendGetVerifyCodeRequest(String phoneNumber, boolean useVoice) {
        // The non-voice request passes a null listener, so the view hears nothing back. The voice
        // request notifies the view on success, and only when mView is non-null.
        if (!useVoice) {
            LoginManager.getInstance().getVerifyCode(phoneNumber, null);
        } else {
            LoginManager.getInstance().getVerifyCode(phoneNumber, new LoginManager.OnAcquireListener() {
               @Override
               public void onResult(boolean success, int code, String message) {
                   if (success && mView != null) {
                       mView.getVerifyCodeSuccess();
                   }
               }
           });
        }
    }
}

/*
 * Implemented by the login screen. It receives rows, toasts, and two success notices: one for
 * requesting a verify code and one for mobile authentication.
 */
package com.xiaomi.mgp.sdk.view;

import com.xiaomi.mgp.sdk.model.UserLoginModel;

import java.util.List;

/**
 * What UserLoginPresenter may ask of the login screen.
 */
public interface IUserLoginView {
    void refresh(List<UserLoginModel> list);

    void showToast(String text);

    void getVerifyCodeSuccess();

    void authMobileSuccess();
}

/*
 * Lets the panel report three things: a code that was entered, a request for a code, and the back
 * button.
 */
package com.xiaomi.mgp.sdk.view.login;

/**
 * Actions of the login screen's verify-code panel.
 */
public interface IInputVerifyCodeListener {
    void inputComplete(String code);

    void clickVerifyCode();

    void clickBackButton();
}

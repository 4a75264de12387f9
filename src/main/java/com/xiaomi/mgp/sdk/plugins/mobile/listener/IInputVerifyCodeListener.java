/*
 * Events of the verify code input: the full code is entered, resend is tapped, or back is tapped.
 */
package com.xiaomi.mgp.sdk.plugins.mobile.listener;

public interface IInputVerifyCodeListener {
    void inputComplete(String code);

    void clickVerifyCode();

    void clickBackButton();
}

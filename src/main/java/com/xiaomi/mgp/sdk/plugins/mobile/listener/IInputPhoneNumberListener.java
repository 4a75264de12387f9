/*
 * Button events of the phone number input: close, or request a code for the typed number.
 */
package com.xiaomi.mgp.sdk.plugins.mobile.listener;

public interface IInputPhoneNumberListener {
    void onCloseButtonClick();

    void onGetCodeButtonClick(String phoneNum);
}

/*
 * Results that the mobile login view shows for code sending, phone sign-in and the one-tap auth,
 * plus plain toast text.
 */
package com.xiaomi.mgp.sdk.plugins.mobile.views;

public interface IMobileLoginView {
    void onSendVerifyResult(boolean success, String phone, String content);

    void onSignInPhoneResult(boolean success, String data);

    void onShanyanResult(boolean success, String content);

    void showToast(String toast);
}

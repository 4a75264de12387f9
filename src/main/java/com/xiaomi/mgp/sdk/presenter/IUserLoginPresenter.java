/*
 * Contract for the login presenter: logging in with a channel, with an isReset flag, or
 * cancelling.
 */
package com.xiaomi.mgp.sdk.presenter;

public interface IUserLoginPresenter {
    void onUserLogin(int channelId, boolean isReset);

    void onUserCancel();
}

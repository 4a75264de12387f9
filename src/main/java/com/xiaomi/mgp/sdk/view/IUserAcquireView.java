/*
 * Implemented by the account-link screen. The presenter supplies rows and toasts, and reports the
 * outcome of linking as a code, a user and an extra string.
 */
package com.xiaomi.mgp.sdk.view;

import com.xiaomi.mgp.sdk.model.UserAcquireModel;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;

import java.util.List;

/**
 * What UserAcquirePresenter may ask of the account-link screen.
 */
public interface IUserAcquireView {
    void refresh(List<UserAcquireModel> models);

    void showToast(String message);

    void onAcquireUserResult(int code, MiGameUser user, String extra);
}

/*
 * Contract for the centre presenter: switching the account and opening the module a CenterModel
 * describes.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;

import com.xiaomi.mgp.sdk.model.CenterModel;

public interface ICenterPresenter {
    void changeAccount(Activity activity);

    void openPluginsModule(Activity activity, CenterModel model);
}

/*
 * Contract for acquiring a user: fetching the acquire configs, cancelling, and acquiring through a
 * given login channel.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;

public interface IUserAcquirePresenter {
    void onFetchUserAcquireConfigs();

    void onAcquireCancel();

    void onAcquireUser(Activity context, int loginChannelId, boolean isAutoExc);
}

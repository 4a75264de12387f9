/*
 * Picks its content view from the intent key and keeps it in mView. The back button and activity
 * results are routed to that view. The presenter used for back is created on demand around the
 * current view.
 */
package com.xiaomi.mgp.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.mgp.sdk.presenter.UserAcquirePresenter;
import com.xiaomi.mgp.sdk.presenter.UserLoginPresenter;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;
import com.xiaomi.mgp.sdk.view.BaseView;
import com.xiaomi.mgp.sdk.view.UserAcquireView;
import com.xiaomi.mgp.sdk.view.UserLoginView;
import com.peldadex.sdk.utils.DurationTrack;
import com.peldadex.sdk.utils.DurationType;

/**
 * Hosts the user screen that the extra ViewsClassKey.CLASS_KEY names: the login screen or the
 * account-link screen. Any other key closes it.
 */
public class UserActivity extends Activity {
    /**
     * Null only when the key was unknown and the activity closed, which is why onActivityResult
     * checks for null.
     */
    private BaseView mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String key = intent.getStringExtra(ViewsClassKey.CLASS_KEY);
        // equals is called on the constant, so a missing key (null) falls through to the error
        // branch without a NullPointerException.
        if (ViewsClassKey.KEY_USER_LOGIN_VIEW.equals(key)) {
            // Ended by UserLoginView once the login panels are shown.
            DurationTrack.get().start(DurationType.D_LOGIN_PAGE);
            mView = new UserLoginView(this, intent);
        } else if (ViewsClassKey.KEY_USER_ACQUIRE_VIEW.equals(key)) {
            mView = new UserAcquireView(this, intent);
        } else {
            Log.e("MiGameSDK", "UserActivity unknown view key -->" + key);
            finish();
            return;
        }
        // Reached only when one of the two views was built.
        setContentView(mView);
    }

    /** Back ends the screen as its close button does: the login is cancelled, the link refused. */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back acts only through these branches; with
        // mView null it does nothing.
        if (mView instanceof UserLoginView) {
            finish();
            // finish runs before the cancel is reported to the presenter.
            new UserLoginPresenter((UserLoginView) mView).onUserCancel();
        } else if (mView instanceof UserAcquireView) {
            // Unlike the login branch, this one does not call finish itself.
            new UserAcquirePresenter((UserAcquireView) mView).onAcquireCancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mView != null) {
            // This lets the hosted view handle the results of screens it started.
            mView.onActivityResult(requestCode, resultCode, data);
        }
    }
}

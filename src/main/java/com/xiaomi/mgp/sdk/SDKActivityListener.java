/*
 * Every activity result goes to the user and pay proxies. Only for the link-screen request does
 * this listener then unpack the returned code and user and report them to MiGameSdk. All the
 * lifecycle callbacks are empty, so only activity results have any effect here.
 */
package com.xiaomi.mgp.sdk;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.presenter.PayProxy;
import com.xiaomi.mgp.sdk.presenter.UserProxy;

/**
 * The SDK's own game-activity listener: hands activity results on to the user and pay modules,
 * and the result of the link screen (request code 51804) to the user routers.
 */
public class SDKActivityListener implements IGameActivityListener {

    /**
     * Package-private so that MiGamePlatform.linkUser can start the link screen with the same code
     * this class matches below.
     */
    static final int ACQUIRE_USER_REQUEST = 51804;
    /** The link screen closed without a result. */
    private static final int CODE_ACQUIRE_CANCEL = 50003;

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both proxies see every result, the link request included, before the request-code filter
        // below.
        UserProxy.getInstance().onActivityResult(requestCode, resultCode, data);
        PayProxy.getInstance().onActivityResult(requestCode, resultCode, data);
        if (requestCode != ACQUIRE_USER_REQUEST) {
            return;
        }
        // These defaults stay when the screen is cancelled or returns no intent. For example,
        // RESULT_CANCELED reports code 50003 and a null user.
        int code = CODE_ACQUIRE_CANCEL;
        MiGameUser user = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            // A successful result that lacks the "code" extra still reports 50003.
            code = data.getIntExtra("code", CODE_ACQUIRE_CANCEL);
            user = (MiGameUser) data.getSerializableExtra("data");
        }
        // The raw resultCode is passed along with the derived code and the user.
        MiGameSdk.getInstance().onVisitorAcquireUserCompleted(code, resultCode, user);
    }
}

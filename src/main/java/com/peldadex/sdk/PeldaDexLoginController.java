/*
 * Eager singleton that gates and starts tourist login. The check reads privacy consent from
 * PeldaDexSDK and answers synchronously on the caller's thread. The login submits a
 * TouristLoginTask for the SDK's current tourist type to the shared thread pool.
 */
package com.peldadex.sdk;

import android.app.Activity;

import com.peldadex.sdk.task.TouristLoginTask;
import com.xiaomi.mgp.sdk.utils.SdkUtils;

/**
 * Tourist login: whether it may be used, and the request itself.
 */
public class PeldaDexLoginController {

    private static final PeldaDexLoginController INSTANCE = new PeldaDexLoginController();

    public static PeldaDexLoginController getInstance() {
        return INSTANCE;
    }

    /**
     * A tourist account needs the player's privacy consent: type 1 and true with it, type 2 and
     * false without.
     */
    public void checkTouristLogin(CanTouristLoginListener listener) {
        boolean accepted = PeldaDexSDK.getInstance().isCustomPrivacyPolicyAccepted();
        listener.onTouristResult(accepted ? 1 : 2, accepted);
    }

    /**
     * Asks the server for the tourist account of the current tourist type, off the main thread;
     * the listener hears on the main thread.
     */
    public void touristLogin(Activity activity, TouristLoginTask.OnLoginFinishedListener listener) {
        // The tourist type is captured when the task is built, so a later setTouristType does not
        // change a request already submitted.
        SdkUtils.getThreadPool().submit(new TouristLoginTask(PeldaDexSDK.getInstance().getTouristType(), listener));
    }
}

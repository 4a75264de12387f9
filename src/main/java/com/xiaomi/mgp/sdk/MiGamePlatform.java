/*
 * Holds one shared instance through which account actions on the signed-in user go. Linking hands
 * the activity to UserProxy together with the request code that SDKActivityListener later matches.
 * Logout clears the local user data and then reports completion to MiGameSdk.
 */
package com.xiaomi.mgp.sdk;

import android.app.Activity;

import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.presenter.UserProxy;

/**
 * The account calls a game or a plugin makes on the signed-in user.
 */
public class MiGamePlatform {

    /**
     * Created when the class loads, so getInstance never returns null and needs no lock.
     */
    private static final MiGamePlatform INSTANCE = new MiGamePlatform();

    private MiGamePlatform() {
    }

    public static MiGamePlatform getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the screen linking the current (visitor) account to a login channel; the result comes
     * back through the activity's onActivityResult (request code 51804).
     */
    public void linkUser(Activity activity) {
        UserProxy.getInstance().linkUser(activity, SDKActivityListener.ACQUIRE_USER_REQUEST, null);
    }

    /**
     * Clears the stored user and token, then tells the game with onLogoutResult(code, msg).
     */
    public void logout(int code, String msg) {
        // The stored data is cleared before the game is told, so the game cannot see the old user
        // from inside its onLogoutResult.
        UserDataManager.getInstance().clearUserData();
        MiGameSdk.getInstance().onLogoutCompleted(code, msg);
    }
}

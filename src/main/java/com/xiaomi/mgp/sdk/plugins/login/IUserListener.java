/*
 * Hooks around the stages of the login flow. Start calls take the activity, and finish calls carry
 * a status, a sub-code and the resulting user. Privacy consent is asked through a callback, and
 * clicks in the user centre arrive as a CenterModel.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.mgp.sdk.listener.OnRequestPrivacyCallback;
import com.xiaomi.mgp.sdk.model.CenterModel;
import com.xiaomi.mgp.sdk.presenter.UserProxy;

/**
 * The user router (iuserRouter in osdk_plugins.json).
 */
public interface IUserListener {

    void onRequestPrivacy(Context context, OnRequestPrivacyCallback callback);

    void onInit();

    void onLoginVisitor(Activity activity, int visitorType, String visitorId);

    void onLoginUserStart(Activity activity, int channelId, UserProxy.OnUserLoginListener listener);

    void onLoginUserFinished(int status, int subCode, MiGameUser user);

    void onAcquireUserStart(Activity activity);

    void onAcquireUserFinished(int code, int subCode, MiGameUser user);

    void onCenterModuleClicked(Activity activity, CenterModel model);

    void onDestory();
}

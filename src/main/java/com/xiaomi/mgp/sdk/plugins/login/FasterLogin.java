/*
 * Offers a one-step login that needs no user interaction. init prepares VisitorID storage. login
 * reports success at once, passing a JSON object that carries VisitorID.sAndroidId under
 * "uniqueIdentify".
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.constants.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class FasterLogin implements IUser{
    @Override
    public void init(Activity context, SDKConfigurations sdkConfigurations) {
        VisitorID.init(context.getApplicationContext());
    }

    @Override
    public void login(Activity activity, OnLoginUserCallback onLoginUserCallback) {
        JSONObject object = new JSONObject();
        try {
            // sAndroidId is the static value read when VisitorID is first loaded, not by init, so
            // it is already set even if init has not run. A null id leaves the key out of the
            // object.
            object.put("uniqueIdentify", VisitorID.sAndroidId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (onLoginUserCallback!=null){
            onLoginUserCallback.onLoginUserSuccess(Constants.USER_SIGN_IN_FASTER, Constants.LoginUserCode.CODE_LOGIN_CHANNEL_SUCCESS, object);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {

    }
}

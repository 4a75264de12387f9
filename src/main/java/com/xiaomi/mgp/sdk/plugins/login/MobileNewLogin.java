/*
 * Phone-number login plugin. init registers the phone sign-in route with CnUserRouter and
 * initialises MobileManager with the activity. login starts MobileManager.loginSYOauth and turns
 * its single result into a callback. On success the result data is passed on unchanged. The
 * channel-failed code is passed through as it is, and any other code is reported as
 * channel-cancel.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.plugins.helper.CnUserRouter;
import com.xiaomi.mgp.sdk.plugins.mobile.MobileManager;
import com.xiaomi.mgp.sdk.plugins.mobile.OnMobileListener;

import org.json.JSONObject;

public class MobileNewLogin implements IUser{
    @Override
    public void init(Activity context, SDKConfigurations sdkConfigurations) {
        CnUserRouter.getInstance().setupRouter(Constants.USER_SIGN_IN_PHONE);
        MobileManager.getInstance().init(context);
    }

    @Override
    public void login(Activity activity, OnLoginUserCallback onLoginUserCallback) {
        MobileManager.getInstance().loginSYOauth(activity, true,
                new OnMobileListener() {
                    @Override
                    public void onMobileResult(int code, JSONObject data, String msg) {
                        // Only the success code leads to onLoginUserSuccess, and the JSON data
                        // from MobileManager is forwarded as received.
                        if (code == Constants.LoginUserCode.CODE_LOGIN_CHANNEL_SUCCESS) {
                            if (onLoginUserCallback != null) {
                                onLoginUserCallback.onLoginUserSuccess(Constants.USER_SIGN_IN_PHONE,
                                        Constants.LoginUserCode.CODE_LOGIN_CHANNEL_SUCCESS, data);
                            }
                        } else {
                            // any failure code other than 510012 is reported as 510013
                            if (code != Constants.LoginUserCode.CODE_LOGIN_CHANNEL_FAILED) {
                                code = Constants.LoginUserCode.CODE_LOGIN_CHANNEL_CANCEL;
                            }
                            // Unlike the success branch, this call has no null check, so callers
                            // must pass a non-null callback.
                            onLoginUserCallback.onLoginUserFailed(Constants.USER_SIGN_IN_PHONE, code);
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {

    }
}

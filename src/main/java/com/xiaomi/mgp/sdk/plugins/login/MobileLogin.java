/*
 * Stub login plugin: every method body is empty, so login never calls its callback.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.mgp.sdk.SDKConfigurations;

public class MobileLogin implements IUser{
    @Override
    public void init(Activity context, SDKConfigurations sdkConfigurations) {

    }

    @Override
    public void login(Activity activity, OnLoginUserCallback onLoginUserCallback) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {

    }
}

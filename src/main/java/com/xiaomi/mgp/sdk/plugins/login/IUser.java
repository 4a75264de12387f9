/*
 * Lifecycle of a login plugin: init with the configurations, then login reporting through
 * OnLoginUserCallback, and the activity results and destroy forwarded to it.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.mgp.sdk.SDKConfigurations;

/**
 * A login plugin, created by PluginParams through its no-arg constructor.
 */
public interface IUser {

    void init(Activity activity, SDKConfigurations configurations);

    void login(Activity activity, OnLoginUserCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}

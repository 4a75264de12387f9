/*
 * Contract of a pay channel plugin: init with the SDK configurations, pay one MiGameOrder and
 * report through OnPurchasePayCallback, look up product details for a list of ids, and receive
 * forwarded activity results and destroy.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.presenter.PayProxy;

import java.util.List;

/**
 * A pay channel plugin, created by PluginParams from osdk_plugins.json through its no-arg constructor.
 */
public interface IPay {

    void init(Activity context, SDKConfigurations sdkConfigurations);

    void pay(Activity context, MiGameOrder order, OnPurchasePayCallback callback);

    void queryProducts(Activity context, List<String> productIds, PayProxy.OnQueryProductsListener listener);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}

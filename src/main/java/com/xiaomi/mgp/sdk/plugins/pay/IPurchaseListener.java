/*
 * Called before a payment with the channel and order, and afterwards with the SDK code, the
 * channel's code and info.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import android.app.Activity;

/**
 * The purchase router (ipayRouter in osdk_plugins.json): the checks before a payment and the final result.
 */
public interface IPurchaseListener {

    void onPurchasePreparing(Activity context, int channelId, MiGameOrder order);

    void onPurchaseCompleted(int channelId, int code, int channelCode, String info);
}

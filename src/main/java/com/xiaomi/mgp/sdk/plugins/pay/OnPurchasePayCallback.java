/*
 * Three outcomes of one payment, each tagged with the channel id; only success carries a JSON
 * response, such as GooglePay's receipt.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import org.json.JSONObject;

/**
 * What a pay plugin answers for one payment.
 */
public interface OnPurchasePayCallback {

    void onPaymentSuccess(int channelId, JSONObject response, String message);

    void onPaymentCancel(int channelId, int resultCode, String message);

    void onPaymentFailed(int channelId, int resultCode, String message);
}

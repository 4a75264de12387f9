// Stand-in for the billing SDK: no payment service. pay() creates an order id, reports it, then
// answers unpaid; only a test's own call to setPaidForTest(true) makes it answer paid.
package com.rcgame.sdk;

import android.app.Activity;
import android.util.Log;

import com.rcgame.sdk.base.callback.RCPaymentCallback;
import com.rcgame.sdk.base.model.RCOrderInfo;

import java.util.UUID;

public class RCGameSDK {
    private static final RCGameSDK instance = new RCGameSDK();
    private boolean paid;

    public static RCGameSDK getInstance() {
        return instance;
    }

    public void setPaidForTest(boolean paid) {
        this.paid = paid;
    }

    public void pay(Activity activity, RCOrderInfo order, RCPaymentCallback callback) {
        String orderId = UUID.randomUUID().toString().replace("-", "");
        Log.i("RCGameSDK", "pay " + orderId + " " + order);
        callback.onCreateOrderSuccess(orderId);
        if (paid) {
            callback.onPaySuccess(orderId);
        } else {
            callback.onPayFailed(orderId, "not paid");
        }
    }
}

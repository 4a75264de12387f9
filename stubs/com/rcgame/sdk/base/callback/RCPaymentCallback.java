// Stand-in for the billing SDK's payment callback.
package com.rcgame.sdk.base.callback;

public interface RCPaymentCallback {
    void onPaySuccess(String orderId);

    void onPayFailed(String orderId, String msg);

    void onCreateOrderSuccess(String orderId);
}

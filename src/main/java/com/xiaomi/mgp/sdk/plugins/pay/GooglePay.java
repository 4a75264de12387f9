/*
 * Adapts the PlayBilling wrapper to the IPay contract for channel Constants.PAY_GOOGLEPAY. pay
 * starts a purchase keyed by the order's product and order ids and turns the three billing
 * outcomes into the matching OnPurchasePayCallback calls. queryProducts converts billing's product
 * list into a map keyed by product id. init, onActivityResult and onDestroy do nothing.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayBilling;
import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.presenter.PayProxy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play billing (channel 1). A purchase answers its receipt (orderId, productId, purchaseToken),
 * which PayProxy stores and has the server validate; the product query answers what billing holds.
 */
public class GooglePay implements IPay {

    @Override
    public void init(Activity context, SDKConfigurations sdkConfigurations) {
    }

    @Override
    public void pay(Activity context, final MiGameOrder order, final OnPurchasePayCallback callback) {
        // order and callback are final so the listener can build the receipt and answer when the
        // purchase ends.
        PlayBilling.getInstance().purchase(order.getProductId(), order.getOrderId(), new PlayBilling.PurchaseListener() {
            @Override
            public void onPurchased(String purchaseToken) {
                JSONObject receipt = new JSONObject();
                // The keys are fixed literals, so these puts are not expected to throw; if one
                // did, success is still reported with the fields added so far.
                try {
                    receipt.put("orderId", order.getOrderId());
                    receipt.put("productId", order.getProductId());
                    receipt.put("purchaseToken", purchaseToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onPaymentSuccess(Constants.PAY_GOOGLEPAY, receipt, "purchased");
            }

            @Override
            public void onCancelled() {
                // Cancel and failure report the SDK's own channel codes; a failure keeps billing's
                // reason text.
                callback.onPaymentCancel(Constants.PAY_GOOGLEPAY, Constants.PurchaseCode.CODE_PAY_CHANNEL_CANCEL, "cancelled");
            }

            @Override
            public void onFailed(String reason) {
                callback.onPaymentFailed(Constants.PAY_GOOGLEPAY, Constants.PurchaseCode.CODE_PAY_CHANNEL_FAILED, reason);
            }
        });
    }

    @Override
    public void queryProducts(Activity context, List<String> productIds, PayProxy.OnQueryProductsListener listener) {
        List<PlayBilling.Product> found = PlayBilling.getInstance().queryProducts(productIds);
        // Null means billing could not answer at all. An empty list instead gives an empty map and
        // still counts as success.
        if (found == null) {
            listener.onQueryProductsFailed(Constants.RequestCode.PAY_CHANNEL_GOOGLE, "billing unavailable");
            return;
        }
        Map<String, MiGameProduct> products = new HashMap<>();
        for (PlayBilling.Product product : found) {
            // Keyed by product id, so a duplicate id keeps the last entry.
            products.put(product.id, new MiGameProduct(product.id, product.title, product.price));
        }
        listener.onQueryProductsSuccess(Constants.RequestCode.PAY_CHANNEL_GOOGLE, products);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
    }
}

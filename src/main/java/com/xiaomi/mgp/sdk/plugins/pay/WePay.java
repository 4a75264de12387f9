/*
 * Hands the WeChat pay request that the server put in an order's extension to the WeChat app, then
 * waits for the answer WeChat delivers through the entry activity. pay builds the request, checks
 * that WeChat is installed and parks the callback in payCallback. The entry activity's create or
 * new-intent events reach handle, which feeds the intent to the WeChat API. The decoded response
 * comes back to onExternalCallback, which takes the parked callback and reports success, cancel or
 * failure. init must run before any answer can arrive, and wxApi is only set once a pay call has
 * got past the extension.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaomi.mgp.sdk.IExternalsListener;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.presenter.PayProxy;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat pay (channel 4). The server puts the WeChat pay request into the order's extension; this
 * plugin hands it to the WeChat app. The answer comes back through WXPayEntryActivity:
 * PeldaDexSDK.onWxCreate/onWxResp reach this plugin as an IExternalsListener.
 */
public class WePay implements IPay, IExternalsListener {

    /**
     * Sent as the channel with every callback, so the caller can tell which plugin answered.
     */
    private static final int CHANNEL_ID = 4;

    /**
     * Created anew by each pay call with that order's appid, and kept so that later intents can be
     * handled and onDestroy can detach it.
     */
    private IWXAPI wxApi;
    /**
     * The payment waiting for WeChat's answer; cleared when the answer arrives.
     */
    private OnPurchasePayCallback payCallback;

    @Override
    public void init(Activity context, SDKConfigurations sdkConfigurations) {
        // MiGameSdk.init clears the external listeners before the pay plugins are set up.
        MiGameSdk.getInstance().getExternalsListeners().add(this);
    }

    @Override
    public void pay(Activity context, MiGameOrder order, OnPurchasePayCallback callback) {
        // Every field comes from the extension: a missing key throws JSONException, and a null
        // extension lands in the same catch, so no half-filled request is sent.
        PayReq req = new PayReq();
        try {
            JSONObject ext = new JSONObject(order.getExtension());
            req.appId = ext.getString("appid");
            req.partnerId = ext.getString("partnerid");
            req.prepayId = ext.getString("prepayid");
            req.nonceStr = ext.getString("noncestr");
            req.timeStamp = ext.getString("timestamp");
            req.packageValue = ext.getString("package");
            req.sign = ext.getString("sign");
            // The order id rides along as extData; WeChat returns it in the answer, and
            // onExternalCallback reports it as "orderId".
            req.extData = order.getOrderId();
        } catch (JSONException | NullPointerException e) {
            Log.e("MiGameSDK", "WePay: the order has no usable pay extension -->" + order.getExtension());
            callback.onPaymentFailed(CHANNEL_ID, 510052, "bad pay extension");
            return;
        }

        // Only reached with a complete request, so req.appId is the appid the server chose for
        // this order.
        wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), req.appId, true);
        wxApi.registerApp(req.appId);
        if (!wxApi.isWXAppInstalled()) {
            // No WeChat on this device: the order stays unpaid.
            Log.e("MiGameSDK", "WePay: WeChat is not installed");
            callback.onPaymentFailed(CHANNEL_ID, 510050, "WeChat is not installed");
            return;
        }

        // Set before sendReq because the answer can only come later, through the entry activity. A
        // second pay call made before the answer replaces the parked callback.
        payCallback = callback;
        if (!wxApi.sendReq(req)) {
            // Cleared when WeChat does not take the request, so a stray answer later is dropped by
            // the null check in onExternalCallback.
            payCallback = null;
            callback.onPaymentFailed(CHANNEL_ID, 510052, "WeChat refused the pay request");
        }
    }

    @Override
    public void queryProducts(Activity context, List<String> productIds, PayProxy.OnQueryProductsListener listener) {
        // WeChat pay has no product catalogue.
        listener.onQueryProductsFailed(CHANNEL_ID, "unsupported");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
        // Dropping the callback and leaving the listener list means a late answer after destroy is
        // ignored.
        payCallback = null;
        if (wxApi != null) {
            wxApi.detach();
            wxApi = null;
        }
        MiGameSdk.getInstance().getExternalsListeners().remove(this);
    }

    /**
     * WeChat starts the entry activity with its answer in the intent; handleIntent turns it into
     * the activity's onResp, which comes back here through onExternalCallback.
     */
    @Override
    public void onExternalActivityCreate(Activity activity) {
        handle(activity, activity.getIntent());
    }

    @Override
    public void onExternalActivityNewIntent(Activity activity, Intent intent) {
        handle(activity, intent);
    }

    private void handle(Activity activity, Intent intent) {
        // Nothing happens before a pay call has created wxApi, or when the activity cannot receive
        // the decoded response.
        if (wxApi != null && activity instanceof IWXAPIEventHandler) {
            wxApi.handleIntent(intent, (IWXAPIEventHandler) activity);
        }
    }

    /**
     * The bundle is the response as the entry activity wraps it (BaseResp.toBundle plus its type
     * under "WX_RESP_TYPE_BUNDLE"). Only a pay answer for a waiting payment is taken.
     */
    @Override
    public void onExternalCallback(Activity activity, Bundle bundle) {
        // getInt returns 0 when the type key is missing, so any bundle that is not a pay answer,
        // or an answer with no payment waiting, is ignored.
        if (bundle == null || bundle.getInt("WX_RESP_TYPE_BUNDLE") != ConstantsAPI.COMMAND_PAY_BY_WX
                || payCallback == null) {
            return;
        }
        // Taken and cleared before any callback runs, so only one result is ever reported per
        // payment, even if WeChat delivers the answer twice.
        OnPurchasePayCallback callback = payCallback;
        payCallback = null;
        PayResp resp = new PayResp(bundle);
        Log.d("MiGameSDK", "WePay: pay answer -->" + resp.errCode);

        // Success, user cancel and every other code map to onPaymentSuccess, onPaymentCancel
        // (510053) and onPaymentFailed (510052).
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            JSONObject response = new JSONObject();
            try {
                response.put("orderId", resp.extData);
                response.put("prepayId", resp.prepayId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // PayProxy asks the server for the order state: WeChat's success alone is not proof.
            callback.onPaymentSuccess(CHANNEL_ID, response, "WeChat pay finished");
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            callback.onPaymentCancel(CHANNEL_ID, 510053, resp.errStr);
        } else {
            callback.onPaymentFailed(CHANNEL_ID, 510052, resp.errStr);
        }
        // The entry activity shows nothing of its own.
        activity.finish();
    }
}

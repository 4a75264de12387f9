/*
 * Routes payments to IPay plugins keyed by channel id and reports each outcome through
 * MiGameSdk.onEnterPurchaseCompleted. init must run first, since it loads the plugin map that
 * every other method reads. pay either goes straight to payChannel when there is one plugin or
 * opens a chooser screen. payChannel shows a waiting dialog, creates a server order, fills the
 * order from the reply and calls startPayment. The plugin's result is then checked on the server,
 * by receipt validation for channel 1 and by order query for other channels, before it reaches the
 * OnPurchaseListener; orderQueue holds the in-flight order until then.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.activity.PurchaseActivity;
import com.xiaomi.mgp.sdk.fragment.WaitingFragment;
import com.xiaomi.mgp.sdk.manager.PayDataManager;
import com.xiaomi.mgp.sdk.plugins.pay.IPay;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;
import com.xiaomi.mgp.sdk.plugins.pay.MiGamePurchase;
import com.xiaomi.mgp.sdk.plugins.pay.OnPurchasePayCallback;
import com.xiaomi.mgp.sdk.plugins.utils.SupplementUtils;
import com.xiaomi.mgp.sdk.utils.PayOrderUtils;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayProxy {

    private static PayProxy mInstance;
    /**
     * Starts empty and is replaced by init; until then pay and payChannel log and return.
     */
    private Map<Integer, IPay> payMap = new HashMap<>();
    /**
     * One dialog instance reused for every payment, created by the first showLoading call.
     */
    private WaitingFragment waitingFragment;
    /**
     * Holds the order being paid on each channel. A later payment on the same channel overwrites
     * the entry, and every finished payment clears the whole map.
     */
    private HashMap<Integer, MiGameOrder> orderQueue = new HashMap<>();

    /**
     * Double-checked locking creates the instance once; later calls skip the lock.
     */
    public static PayProxy getInstance() {
        if (mInstance == null) {
            synchronized (PayProxy.class) {
                if (mInstance == null) {
                    mInstance = new PayProxy();
                }
            }
        }
        return mInstance;
    }

    public void init() {
        // Any map set earlier is discarded; each plugin is then initialised with the SDK context
        // and configuration.
        payMap = MiGameSdk.getInstance().getPluginParams().getPayPlugins();

        SDKConfigurations sdkConfigurations = MiGameSdk.getInstance().getSdkConfigurations();
        Iterator<Map.Entry<Integer, IPay>> it = payMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, IPay> entry = it.next();
            entry.getValue().init(MiGameSdk.getInstance().getContext(), sdkConfigurations);

            Log.d("MiGameSDK", "PayProxy call init --->" + entry.getValue());
        }
    }

    /**
     * Every plugin sees every result, so each plugin must ignore request codes it did not start.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MiGameSDK", "PayProxy onActivityResult -->" + requestCode);
        Iterator<Map.Entry<Integer, IPay>> it = payMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, IPay> entry = it.next();
            entry.getValue().onActivityResult(requestCode, resultCode, data);
        }
    }

    public void pay(Activity activity, MiGameOrder order) {
        if (payMap.isEmpty()) {
            Log.e("MiGameSDK", "there is no payment,please check your properties");
            return;
        }

        if (order == null) {
            Log.e("MiGameSDK", "order can not be null,please check");
            return;
        }

        // With one plugin keyed 1, the order goes straight to payChannel with channel 1 and the
        // event flag is 0. With two plugins the flag is 1, and PurchaseActivity receives the order
        // as an extra so the user can pick a channel.
        int size = payMap.size();
        Analytics.track(BeanFactory.createOrder("165.1.0.1.19714", size == 1 ? 0 : 1 , ""));
        if (size == 1) {
            int channelId = payMap.keySet().iterator().next();
            payChannel(activity, channelId, order);
        } else {

            //more than one payment, let the user choose
            Intent intent = new Intent(activity, PurchaseActivity.class);
            intent.putExtra(ViewsClassKey.CLASS_KEY, ViewsClassKey.KEY_PURCHASE_PAY_VIEW);
            intent.putExtra("EXTRA_ORDER_DATA", order);
            activity.startActivity(intent);

            Analytics.track(BeanFactory.createOrder("165.1.0.1.19715"));
        }
    }

    /**
     * create an order and start pay with the given channelId
     * @param channelId
     */
    public void payChannel(Activity activity, int channelId, MiGameOrder order) {

        // Tracked before the checks below, so rejected calls are recorded too.
        Analytics.track(BeanFactory.createOrder("165.1.0.1.19716", channelId));
        if (payMap.isEmpty()) {
            Log.d("MiGameSDK", "there is no payment,please check your properties");
            return;
        }

        // An unknown channel or a null order stops here, before any dialog is shown or server call
        // made.
        if (!payMap.containsKey(channelId) || order == null) {
            Log.d("MiGameSDK", "params error,please check your channelId or order");
            return;
        }

        // Shown before the asynchronous order request; it stays up until a payment or
        // order-creation callback dismisses it.
        showLoading(activity, channelId);

        PayDataManager.getInstance().createOrder(channelId, order, new PayDataManager.OnCreateOrderListener() {
            @Override
            public void onCreateOrderSuccess(int channelId , JSONObject data, String desc) {

                // An absent orderId yields an empty string rather than an exception.
                String orderId = data.optString("orderId");
                order.setOrderId(orderId);

                Analytics.track(BeanFactory.createOrder("165.64.3.1.2501", 0, 510049,
                        orderId , channelId));

                order.setOrderId(orderId);
                order.setCreatetime(data.optLong("createtime"));
                order.setExtension(data.optString("extension"));
                // Here channelId is the callback's parameter, which shadows the method's own
                // argument.
                order.setChannelId(channelId);

                // The listener below turns each final outcome into one result delivery, one toast
                // and one analytics event, all keyed by the order id filled in above.
                startPayment(channelId, order, new OnPurchaseListener() {
                    @Override
                    public void onPurchaseSuccess(int channelId, int type, int retCode, MiGamePurchase purchase) {
                        deliverPurchaseResult(channelId, type, retCode, order.getOrderId());

                        Toast.makeText(MiGameSdk.getInstance().getContext(), ResourceHelper.getString(MiGameSdk.getInstance().getContext(),
                                "migame_pay_success"), Toast.LENGTH_SHORT).show();

                        Analytics.track(BeanFactory.createOrder("165.64.3.1.2506", 0, retCode, order.getOrderId(), channelId));
                    }

                    @Override
                    public void onPurchaseCancel(int channelId, int type, int retCode) {
                        deliverPurchaseResult(channelId, type, retCode, order.getOrderId());

                        Toast.makeText(MiGameSdk.getInstance().getContext(), ResourceHelper.getString(MiGameSdk.getInstance().getContext(),
                                "migame_pay_cancel"), Toast.LENGTH_SHORT).show();

                        Analytics.track(BeanFactory.createOrder("165.64.3.1.2506", 2, retCode, order.getOrderId(), channelId));
                    }

                    @Override
                    public void onPurchaseFailed(int channelId, int type, int retCode) {
                        deliverPurchaseResult(channelId, type, retCode, order.getOrderId());

                        // This code selects a separate unsupported-channel message; every other
                        // failure code shows the generic one.
                        if (retCode == 510050) {
                            Toast.makeText(MiGameSdk.getInstance().getContext(), ResourceHelper.getString(MiGameSdk.getInstance().getContext(),
                                    "migame_login_unsupport_channel"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MiGameSdk.getInstance().getContext(), ResourceHelper.getString(MiGameSdk.getInstance().getContext(),
                                    "migame_pay_failed"), Toast.LENGTH_SHORT).show();
                        }

                        Analytics.track(BeanFactory.createOrder("165.64.3.1.2506", 1, retCode, order.getOrderId(), channelId));
                    }
                });

                // Recorded once startPayment returns, which may be before the plugin reports a
                // result.
                Analytics.track(BeanFactory.createOrder("165.64.3.1.2502", channelId));
            }

            @Override
            public void onCreateOrderFailed(int errCode, int channelId, String desc) {
                // Order creation failed, so no payment ran. The result defaults to 510048 with the
                // generic message, and token errors 2008 to 2010 switch it to 510059 with the
                // token-expiry message. Either is delivered as type 52002 with no order id.
                dismissLoading();

                String msg = ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_pay_failed");
                int resultCode = 510048;

                if (errCode == 2009 || errCode == 2008 || errCode == 2010) {
                    //token expired
                    msg = ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_refreshtoken_expire");
                    resultCode = 510059;
                }

                deliverPurchaseResult(channelId, 52002, resultCode, null);

                Toast.makeText(MiGameSdk.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();

                Analytics.track(BeanFactory.createOrder("165.64.3.1.2501", 1, errCode, "" , channelId));
            }
        });

        // Recorded once createOrder returns, whichever callback later fires.
        Analytics.track(BeanFactory.createOrder("165.64.3.1.2500", channelId));
    }

    public void queryProducts(List<String> productIds) {
        // Products are only queried through the channel 1 plugin. Success reports 52011 with the
        // products, and failure, or no channel 1 plugin, reports 520012 with null.
        IPay plugin = payMap.get(1);
        if (plugin == null) {
            MiGameSdk.getInstance().onQueryProductsCompleted(520012, null);
            return;
        }
        // The query runs with the SDK context, and whichever callback fires forwards a result to
        // the SDK.
        plugin.queryProducts(MiGameSdk.getInstance().getContext(),
                productIds, new OnQueryProductsListener() {

                    @Override
                    public void onQueryProductsSuccess(int requestCode, Map<String, MiGameProduct> products) {
                        //call api for developer
                        MiGameSdk.getInstance().onQueryProductsCompleted(52011, products);
                    }

                    @Override
                    public void onQueryProductsFailed(int requestCode, String errDesc) {
                        //call api for developer
                        MiGameSdk.getInstance().onQueryProductsCompleted(520012, null);
                    }
                });
    }

    /**
     * Expects init to have run and payMap to hold channelId. An empty map returns without
     * notifying the listener, and callers other than payChannel must check the key themselves.
     */
    public void startPayment(final int channelId, final MiGameOrder order, final OnPurchaseListener listener) {
        if (payMap.isEmpty()) {
            return;
        }

        // Stored before the plugin call so queryOrder can find the order while the payment is
        // pending.
        orderQueue.put(channelId, order);

        payMap.get(channelId).pay(MiGameSdk.getInstance().getContext(), order, new OnPurchasePayCallback() {

            @Override
            public void onPaymentSuccess(final int channelId, JSONObject response,String message) {
                Analytics.track(BeanFactory.createOrder("165.64.4.1.2503", 0, 510051,
                        order.getOrderId(), channelId));

                // Channel 1 results are recorded on the server. They are then either validated by
                // receipt or, when PayOrderUtils.getStatus is true, failed at once with type 52002
                // and retCode 1001.
                if (channelId == 1) {

                    try {
                        // A reply without orderId throws here and skips both record calls, yet the
                        // flow still goes on to validation below.
                        String orderId = response.getString("orderId");
                        PayDataManager.getInstance().recordPaySuccess(orderId , channelId, response);
                        PayDataManager.getInstance().recordPaySuccessNew(orderId, channelId, response);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    if (!PayOrderUtils.getStatus()) {
                        validatePaymentReceipt(channelId, order, response, listener);
                    } else {

                        dismissLoading();
                        orderQueue.clear();
                        listener.onPurchaseFailed(channelId, 52002, 1001);
                    }

                    return;
                }

                // Other channels confirm the result by querying the server order state, and the
                // dialog stays up until that reply arrives.
                queryOrderState(channelId, order, listener);
            }

            @Override
            public void onPaymentCancel(int channelId, int resultCode, String message) {
                // Cancellation ends the payment at once with type 52003 and the plugin's result
                // code; for channel 1, SupplementUtils.checkCurrentUserRestore is also called.
                dismissLoading();
                orderQueue.clear();

                listener.onPurchaseCancel(channelId, 52003, resultCode);
                Analytics.track(BeanFactory.createOrder("165.64.4.1.2503", 2, resultCode,
                        order.getOrderId(), channelId));

                if (channelId == 1) {
                    SupplementUtils.checkCurrentUserRestore();
                }
            }

            @Override
            public void onPaymentFailed(int channelId, int resultCode, String message) {
                // A plugin failure ends the payment with type 52002 and the plugin's result code.
                dismissLoading();
                orderQueue.clear();

                listener.onPurchaseFailed(channelId, 52002, resultCode);
                Analytics.track(BeanFactory.createOrder("165.64.4.1.2503", 1 , resultCode,
                        order.getOrderId(), channelId));
            }
        });
    }

    /**
     * validate the payment receipt of channel 1 with the server
     *
     */
    private void validatePaymentReceipt(int channelId, MiGameOrder order, JSONObject receipt, final OnPurchaseListener listener) {

        // Only resultCode 510057 counts as success, reported as type 52001 with no purchase
        // object; any other code fails with type 52002 and that code as retCode.
        PayDataManager.getInstance().validateReceipt(channelId, receipt, new PayDataManager.OnValidateReceiptListener() {
            @Override
            public void onValidateReceiptFinished(int channelId, int resultCode, String desc, int payErrCode) {
                dismissLoading();
                orderQueue.clear();

                Analytics.track(BeanFactory.createOrder("165.1.0.1.19718",
                        resultCode == 510057 ? 0 : 1, payErrCode , order.getOrderId() , channelId));

                if (resultCode != 510057) {
                    listener.onPurchaseFailed(channelId, 52002, resultCode);
                } else {
                    listener.onPurchaseSuccess(channelId, 52001, resultCode, null);
                }
            }
        });

        Analytics.track(BeanFactory.createOrder("165.1.0.1.19717", -9999, -9999,
                order.getOrderId(), channelId));

    }

    /**
     * query the first cached order and clear the orderQueue when finished
     *
     */

    public void queryOrder() {
        if (orderQueue.isEmpty()) {
            Log.e("MiGameSDK", "the current orderQueue is empty");
            return;
        }
        
        // HashMap iteration order is unspecified, so when several channels are pending, which one
        // gets queried is not fixed. The others are dropped when the reply clears the map.
        Iterator<Integer> channelIds = orderQueue.keySet().iterator();
        final int channelId = channelIds.next();
        MiGameOrder order = orderQueue.get(channelId);
        final String orderId = order.getOrderId();

        // The result goes straight to the SDK, with the server code in the type position and
        // 510055 as retCode; no listener is involved.
        PayDataManager.getInstance().queryOrder(channelId, orderId, new PayDataManager.OnQueryOrderListener() {

            @Override
            public void onQueryOrderFinished(int channelId, int errorCode, String orderId, String desc) {
                orderQueue.clear();

                if (errorCode != 510054) {
                    deliverPurchaseResult(channelId, errorCode, 510055, orderId);
                } else {
                    deliverPurchaseResult(channelId, errorCode, 510055, orderId);
                }
            }
        });
    }

    /**
     * Used after a plugin success on any channel other than 1. Code 510054 maps to
     * onPurchaseSuccess with type 52001, and any other code maps to onPurchaseFailed with type
     * 52002, both carrying the server code.
     */
    public void queryOrderState(int channelId, MiGameOrder order, final OnPurchaseListener listener) {

        PayDataManager.getInstance().queryOrder(channelId, order.getOrderId(), new PayDataManager.OnQueryOrderListener() {

            @Override
            public void onQueryOrderFinished(int channelId, int resultCode, String orderId, String desc) {
                dismissLoading();
                orderQueue.clear();

                if (resultCode != 510054) {
                    listener.onPurchaseFailed(channelId, 52002, resultCode);
                } else {
                    listener.onPurchaseSuccess(channelId, 52001, resultCode, null);
                }
            }
        });
    }

    /**
     * The single exit point for purchase results; the listener paths set up in payChannel and the
     * order-creation failure all reach the SDK through here.
     */
    public void deliverPurchaseResult(int channelId, int type, int retCode, String orderId) {
        MiGameSdk.getInstance().onEnterPurchaseCompleted(channelId, type, retCode, orderId);
    }

    /**
     * The types used in this class are 52001 for success, 52002 for failure and 52003 for cancel.
     */
    public interface OnPurchaseListener {
        void onPurchaseSuccess(int channelId, int type, int retCode, MiGamePurchase purchase);
        void onPurchaseFailed(int channelId, int type, int retCode);
        void onPurchaseCancel(int channelId, int type, int retCode);
    }

    /**
     * Implemented inline in queryProducts, where plugin results are mapped to SDK codes.
     */
    public interface OnQueryProductsListener {
        void onQueryProductsSuccess(int requestCode, Map<String, MiGameProduct> products);
        void onQueryProductsFailed(int requestCode, String errDesc);
    }

    /**
     * Builds the dialog arguments from the channel and a localized paying message. If the dialog
     * is already added, it returns and keeps the earlier arguments.
     */
    private void showLoading(Activity activity, int channelId) {

        Bundle bundle = new Bundle();
        bundle.putInt("channelId", channelId);
        bundle.putString("desc",  ResourceHelper.getString(activity,
                "migame_pay_paying"));

        if (waitingFragment == null) {
            waitingFragment = new WaitingFragment();
            // Not cancelable, so the user cannot dismiss it while a payment is in progress.
            waitingFragment.setCancelable(false);
        }

        if (waitingFragment.isAdded()) {
            return;
        }

        waitingFragment.setArguments(bundle);

        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(waitingFragment, "waiting");
        // Allowing state loss lets the dialog be added even after the activity has saved its
        // state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Does nothing if no dialog was ever created, and it tolerates the activity having saved its
     * state.
     */
    private void dismissLoading() {

        if(waitingFragment != null) {
            waitingFragment.dismissAllowingStateLoss();
        }
    }
}

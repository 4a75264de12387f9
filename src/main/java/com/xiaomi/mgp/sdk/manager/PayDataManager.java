/*
 * Sends the SDK's payment requests (create order, validate receipt, query order) as async JSON
 * POSTs and keeps local pay and order records in step through DBManagerOperation. Each request
 * takes the app id from the SDK configuration, adds a timestamp and nonce, and reports through one
 * of the listener interfaces declared at the bottom. validateReceipt drives the stored pay-success
 * records: a result code of 1 deletes the record from both pay tables, while any other result or a
 * network failure raises its try count. autoSendPaySuccessRecord replays each record the database
 * returns through validateReceipt.
 */
package com.xiaomi.mgp.sdk.manager;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.db.DBManagerOperation;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDataManager {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static PayDataManager mInstance;

    public static PayDataManager getInstance() {
        if (mInstance == null) {
            synchronized (PayDataManager.class) {
                if (mInstance == null) {
                    mInstance = new PayDataManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Sends appid, channelId, the saved userId (0 when none is stored) and the order's fields with
     * an empty extension object; unlike the validate and query requests, this body is not passed
     * through SignUtils.encStr. The listener receives channelId back with either outcome.
     */
    public void createOrder(final int channelId, MiGameOrder order, final OnCreateOrderListener listener) {
        long appId = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);

        JSONObject jsonObject = new JSONObject();
        JSONObject extJsonObject = new JSONObject();
        try {
            jsonObject.put("appid", appId);
            jsonObject.put("channelId", channelId);
            jsonObject.put("userId", userId);
            jsonObject.put("productId", order.getProductId());
            jsonObject.put("productName", order.getProductName());
            jsonObject.put("productDesc", order.getProductDesc());
            jsonObject.put("money", order.getMoney());
            jsonObject.put("currencyType", order.getCurrencyType());
            jsonObject.put("cpOrderId", order.getCpOrderId());
            jsonObject.put("cpTransparent", order.getCpTransparent());
            jsonObject.put("timestamp", StampUtils.timestamp());
            jsonObject.put("nonce", StampUtils.randstamp(UrlPath.getInstance().createOrder()));
            jsonObject.put("extension", extJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpSender.sendAsyncPost(UrlPath.getInstance().createOrder(), jsonObject, new HttpListener() {
            @Override
            public void onSuccess(int resultCode, JSONObject jsonData, String jsonStr) {
                listener.onCreateOrderSuccess(channelId, jsonData, jsonStr);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                listener.onCreateOrderFailed(errorCode, channelId, errorMsg);
            }
        });
    }


    public void validateReceipt(final int channelId, final JSONObject jsonData, final OnValidateReceiptListener listener) {
        long appId = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");

        JSONObject jsonObject;
        try {
            // Copies the payload through its string form, so the added appid, channelId, timestamp
            // and nonce go into a new object and the caller's jsonData is left unchanged.
            jsonObject = new JSONObject(jsonData.toString());
            jsonObject.put("appid", appId);
            jsonObject.put("channelId", channelId);
            jsonObject.put("timestamp", StampUtils.timestamp());
            jsonObject.put("nonce", StampUtils.randstamp(UrlPath.getInstance().validateReceipt()));

            SignUtils.encStr(jsonObject);
            // orderId is read from the original payload; if the key is missing it stays null and
            // that null is passed to the record updates below.
            String orderIdValue = null;
            try {
                orderIdValue = jsonData.getString("orderId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String orderId = orderIdValue;

            HttpSender.sendAsyncPost(UrlPath.getInstance().validateReceipt(), jsonObject, new HttpListener() {
                @Override
                public void onSuccess(int resultCode, JSONObject jsonData, String jsonStr) {
                    Log.d("MiGameSDK", "PayDataManager - validateReceipt -->" + jsonData);

                    try {
                        // A result code of 1 removes the record from both the old pay table and
                        // the per-user table; any other code keeps it and only raises its try
                        // count.
                        if (resultCode == 1) {
                            getInstance().deletePaySuccessRecordByOrderid(orderId);
                            getInstance().deletePaySuccessRecordByOrderidNew(orderId);
                        } else {
                            getInstance().autoRemovePaySuccessRecord(orderId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 510057 is reported for every server response, accepted or not, so callers
                    // must look at resultCode to tell them apart.
                    listener.onValidateReceiptFinished(channelId, 510057, "validate receipt success", resultCode);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    try {
                        getInstance().autoRemovePaySuccessRecord(orderId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String msg = "validate receipt failed";

                    // token expired or logged off
                    if (errorCode == 2009 || errorCode == 2008
                            || errorCode == 2010) {
                        msg = ResourceHelper.getString(MiGameSdk.getInstance().getContext(), "migame_refreshtoken_expire");
                    }

                    listener.onValidateReceiptFinished(channelId, 510058, msg, errorCode);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void queryOrder(final int channelId, final String orderId, final OnQueryOrderListener listener) {
        // Records the start of a query; the -9999 values fill the two result fields that are not
        // known yet.
        Analytics.track(BeanFactory.createOrder("165.64.3.1.2504",
                -9999,
                -9999,
                orderId,
                channelId));

        long appId = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", appId);
            jsonObject.put("userId", userId);
            jsonObject.put("orderId", orderId);
            jsonObject.put("channelId", channelId);
            jsonObject.put("timestamp", StampUtils.timestamp());
            jsonObject.put("nonce", StampUtils.randstamp(UrlPath.getInstance().queryOrder()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SignUtils.encStr(jsonObject);

        HttpSender.sendAsyncPost(UrlPath.getInstance().queryOrder(), jsonObject, new HttpListener() {
            @Override
            public void onSuccess(int resultCode, JSONObject jsonData, String jsonStr) {
                // optInt yields 0 when state is missing, which lands in the unknown branch below.
                int state = jsonData.optInt("state");
                int onChannelId = jsonData.optInt("channelId");
                String responseOrderId = jsonData.optString("orderId");

                // state 3: order paid
                if (state == 3) {
                    if (listener != null) {
                        listener.onQueryOrderFinished(onChannelId, 510054, responseOrderId, "[success]");
                    }

                    // The second analytics field is 0 for paid, 2 for another state (which is then
                    // logged as the code) and 1 for failure (which logs errorCode).
                    Analytics.track(BeanFactory.createOrder("165.64.3.1.2505",
                            0,
                            510054,
                            orderId,
                            channelId));


                } else {
                    if (listener != null) {
                        listener.onQueryOrderFinished(onChannelId, 510056, responseOrderId, "[unknown]");
                    }

                    Analytics.track(BeanFactory.createOrder("165.64.3.1.2505",
                            2,
                            state,
                            orderId,
                            channelId));
                }

            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onQueryOrderFinished(channelId, 510055, orderId, "[failed]");
                }

                Analytics.track(BeanFactory.createOrder("165.64.3.1.2505",
                        1,
                        errorCode,
                        orderId,
                        channelId));
            }
        });
    }

    /**
     * Stores nothing when there is no token or the user id is 0 or negative, so per-user records
     * only exist for a logged-in user.
     */
    public void recordPaySuccessNew(String orderId, int channelId, JSONObject jsonData) {
        MiToken miToken = MiToken.getInstance();
        if (miToken == null || miToken.getUserId() <= 0) {
            return;
        }
        DBManagerOperation.recordPaySuccessNew(miToken.getUserId() + "", orderId, channelId, jsonData);
    }

    /**
     * Empty or null order ids are skipped.
     */
    public void deletePaySuccessRecordByOrderidNew(String orderId) {
        if (!TextUtils.isEmpty(orderId)) {
            DBManagerOperation.deletePaySuccessRecordByOrderidNew(orderId);
        }
    }

    /**
     * Returns null when there is no MiToken, so callers must handle null as well as an empty list.
     */
    public ArrayList<Map<String, String>> queryAllPayRecordByUserId() {
        MiToken miToken = MiToken.getInstance();
        if (miToken == null) {
            return null;
        }
        return DBManagerOperation.queryAllPayRecordByUserId(miToken.getUserId() + "");
    }

    /**
     * Writes to the older pay table, which carries no user id.
     */
    public void recordPaySuccess(String orderId, int channelId, JSONObject jsonData) {
        DBManagerOperation.recordPaySuccess(orderId, channelId, jsonData);
    }

    public void deletePaySuccessRecordByOrderid(String orderId) {
        DBManagerOperation.deletePaySuccessRecordByOrderid(orderId);
    }

    /**
     * Only calls updatePaySuccessRecordTryCount for the order; no row is deleted here.
     */
    private void autoRemovePaySuccessRecord(String orderId) {
        DBManagerOperation.updatePaySuccessRecordTryCount(orderId);
    }

    /**
     * Reads each pending record's columns by the DatabaseTableHelper names and revalidates it. The
     * listener is empty, so the only effect is the database update inside validateReceipt.
     * Requests are started one after another without waiting for replies. A bad channel_id or
     * post_json in one row skips just that row.
     */
    public void autoSendPaySuccessRecord() {
        ArrayList<Map<String, String>> paySuccessRecordList = DBManagerOperation.queryAllSendPaySuccessRecord();

        for (Map<String, String> map : paySuccessRecordList) {
            String channelIdStr = map.get("channel_id");
            String jsonStr = map.get("post_json");
            String orderId = map.get("order_id");

            try {
                int channelId = Integer.parseInt(channelIdStr);
                JSONObject jsonObject = new JSONObject(jsonStr);

                validateReceipt(channelId, jsonObject, new OnValidateReceiptListener() {
                    @Override
                    public void onValidateReceiptFinished(int channelId, int code, String message, int resultCode) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void saveOrderCreated(String orderId, int channelId) {
        DBManagerOperation.saveOrderCreated(orderId, channelId);
    }

    public void updateOrderRecord(String orderId, int state) {
        DBManagerOperation.updateOrderRecord(orderId, state);
    }

    public void deleteOrderRecord(String orderId) {
        DBManagerOperation.deleteOrderRecord(orderId);
    }

    /**
     * code is 510057 when the server answered and 510058 when the request failed; resultCode
     * carries the server result or error code.
     */
    public interface OnValidateReceiptListener {
        void onValidateReceiptFinished(int channelId, int code, String message, int resultCode);
    }

    public interface OnQueryOrderListener {
        /**
         * code is 510054 when paid, 510056 for any other state and 510055 when the request failed.
         */
        void onQueryOrderFinished(int channelId, int code, String orderId, String message);
    }


    public interface OnCreateOrderListener {
        void onCreateOrderSuccess(int channelId, JSONObject jsonData, String jsonStr);

        void onCreateOrderFailed(int errorCode, int channelId, String errorMsg);
    }
}

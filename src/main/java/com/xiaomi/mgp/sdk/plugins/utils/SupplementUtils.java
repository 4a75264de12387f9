/*
 * Re-sends locally stored purchase receipts to the server for validation and removes the ones the
 * server accepts. checkCurrentUserRestore is the entry point: it requires a MiToken instance and a
 * pay-type list containing "1", then hands a ValidateWorker to a shared thread pool. The worker
 * reads the stored pay records from PayDataManager and calls validateReceiptAgain for each. That
 * method signs and posts one receipt and deletes its local record only on API code 1 or 1003.
 * Records that fail stay stored, so a later check retries them.
 */
package com.xiaomi.mgp.sdk.plugins.utils;

import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.manager.PayDataManager;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;
import com.xiaomi.mgp.sdk.utils.net.NetworkSuccessStatus;
import com.xiaomi.mgp.sdk.utils.net.RequestResult;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 补单
 */
public class SupplementUtils {
    /**
     * A cached pool runs each worker on a new or reused thread, so two quick calls can validate
     * the same records at the same time.
     */
    private static final ExecutorService mExecutorService = Executors.newCachedThreadPool();
    /**
     * Keys of each record map returned by queryAllPayRecordByUserId.
     */
    public static final String param_channelId_desc = "channel_id";
    public static final String param_orderId_desc = "order_id";
    public static final String param_receipt_desc = "post_json";
    /**
     * Pay-type value that enables restore; it matches the channel id 1 that validateReceiptAgain
     * accepts.
     */
    public static final String PAY_TYPES_GOOGLE = "1";

    public static void checkCurrentUserRestore() {
        if (MiToken.getInstance() == null) {
            Log.i("MiGameSDK", "please login before check restore");
            return;
        }

        if (!MiGameSdk.getInstance().getPayTypes().contains(PAY_TYPES_GOOGLE)) {
            Log.i("MiGameSDK", "current pay types do not contain google channel");
            return;
        }
        // Validation runs on the pool because each receipt is posted synchronously inside the
        // worker.
        mExecutorService.execute(new ValidateWorker());
    }

    /**
     * 对支付结果做验证
     */
    private static class ValidateWorker implements Runnable {

        @Override
        public void run() {

            ArrayList<Map<String, String>> arrayList = PayDataManager.getInstance()
                    .queryAllPayRecordByUserId();
            if (arrayList == null || arrayList.isEmpty()) {
                return;
            }

            for (Map<String, String> eachItem : arrayList) {
                // parseInt throws on a missing or non-numeric channel_id. run() does not catch
                // this, so such a record ends the loop and the records after it are skipped.
                int channelId = Integer.parseInt(eachItem.get(param_channelId_desc));
                String orderid = eachItem.get(param_orderId_desc);
                String post_json = eachItem.get(param_receipt_desc);
                validateReceiptAgain(channelId, orderid, post_json);
            }

        }
    }

    private static void validateReceiptAgain(int channelId, String orderid, String post_json) {
        // Only channel 1 records that carry a receipt are sent; all others are left in storage
        // untouched.
        if (channelId != 1 || post_json == null) {
            return;
        }

        long appId = MiGameSdk.getInstance()
                .getSdkConfigurations().getLong("appid");

        try {
            // The stored receipt JSON becomes the request body, extended with appid, channelId, a
            // timestamp and a nonce built from the validate URL.
            JSONObject postData = new JSONObject(post_json);
            postData.put("appid", appId);
            postData.put("channelId", channelId);
            postData.put("timestamp", StampUtils.timestamp());
            postData.put("nonce", StampUtils.randstamp(UrlPath.getInstance()
                    .validateReceipt()));

            // Runs after every field has been put, so postData is complete when it reaches
            // SignUtils.encStr; its return value is not used.
            SignUtils.encStr(postData);
            RequestResult jsonRequestResult = HttpSender.synHttpPost(
                    UrlPath.getInstance().validateReceipt(), postData);
            Log.i("MiGameSDK", "validate receipt data->" + jsonRequestResult);
            if (jsonRequestResult.getStatus() == NetworkSuccessStatus.OK) {
                // 1: 成功, 1003: 订单已存在
                if (jsonRequestResult.getmApiCode() == 1 ||
                        jsonRequestResult.getmApiCode() == 1003) {
                    PayDataManager.getInstance().deletePaySuccessRecordByOrderidNew(orderid);
                    Log.i("MiGameSDK", "validate and delete receipt success");
                } else {
                    Log.i("MiGameSDK", "validate receipt code error" + jsonRequestResult.getmApiCode());
                }
            } else {
                Log.i("MiGameSDK", "validate receipt status error" + jsonRequestResult.getErrorMsg());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

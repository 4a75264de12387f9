/*
 * Stores and reads payment and order records in three local tables through one shared
 * BaseDBManagerOperation that init creates and the other methods use. The new-style methods write
 * and query a per-user table, mgp_order_table_new, and do nothing or return null when init has not
 * run. The old-style methods work on mgp_pay_table and mgp_order_table and call the shared
 * instance directly, so they throw NullPointerException before init. In the old tables each row
 * carries a counter that starts at 0 and rises by one per update call until it reaches 3, after
 * which the next update deletes the row.
 */
package com.xiaomi.mgp.sdk.db;

import android.content.ContentValues;
import android.content.Context;

import com.xiaomi.mgp.sdk.db.base.BaseDBManagerOperation;
import com.xiaomi.mgp.sdk.db.base.DataBaseTypeEnum;
import com.xiaomi.mgp.sdk.db.helper.DatabaseTableHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DBManagerOperation {

    /**
     * Set only by init; null until then, which the new-style methods check and the old-style
     * methods do not.
     */
    private static BaseDBManagerOperation sBaseDBManagerOperation;

    public static void init(Context context) {
        // The application context is passed so the helper does not keep a reference to the
        // Activity or other short-lived context that called init; each call replaces the stored
        // instance.
        sBaseDBManagerOperation = BaseDBManagerOperation.getBaseDBManagerOperation(new DatabaseTableHelper(context.getApplicationContext()));
    }

    /****************************************new*******************************************/
    // 存储支付成功记录
    public static void recordPaySuccessNew(String userId, String orderId, int channelId, JSONObject jsonObject) {

        // The JSON payload is stored as its string form in post_json; a null jsonObject throws
        // NullPointerException at toString before the init check is reached.
        ContentValues values = new ContentValues();

        values.put("user_id", userId);

        values.put("order_id", orderId);

        values.put("channel_id", channelId);

        values.put("post_json", jsonObject.toString());

        if (sBaseDBManagerOperation != null) {
            sBaseDBManagerOperation.save("mgp_order_table_new", values);
        }

    }

    // 根据订单号删除数据
    public static void deletePaySuccessRecordByOrderidNew(String orderId) {

        Map<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("order_id", orderId);

        if (sBaseDBManagerOperation != null) {
            sBaseDBManagerOperation.deleteAnd("mgp_order_table_new", paramsMap);
        }

    }

    // 根据userId 查询全部数据
    public static ArrayList<Map<String, String>> queryAllPayRecordByUserId(String userId) {

        HashMap<String, String> findMap = new HashMap<>();

        findMap.put("user_id", userId);

        ArrayList<String> findColumnList = new ArrayList<>();

        findColumnList.add("user_id");
        findColumnList.add("order_id");
        findColumnList.add("channel_id");
        findColumnList.add("post_json");

        if (sBaseDBManagerOperation != null) {
            return sBaseDBManagerOperation.allPrecisionFindByIdList("mgp_order_table_new", findMap, findColumnList);
        }

        // Null, not an empty list, signals that init has not run, so callers must tell it apart
        // from having no records.
        return null;

    }
    /****************************************old*******************************************/

    // 存储支付成功记录
    public static void recordPaySuccess(String orderId, int channelId, JSONObject jsonObject) {

        ContentValues values = new ContentValues();

        values.put("order_id", orderId);

        values.put("channel_id", channelId);

        values.put("post_json", jsonObject.toString());

        // New rows start at try_count 0, which updatePaySuccessRecordTryCount raises.
        values.put("try_count", 0);

        sBaseDBManagerOperation.save("mgp_pay_table", values);
    }

    // 根据订单号删除数据
    public static void deletePaySuccessRecordByOrderid(String orderId) {

        Map<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("order_id", orderId);

        sBaseDBManagerOperation.deleteAnd("mgp_pay_table", paramsMap);

    }

    // 查询全部数据
    public static ArrayList<Map<String, String>> queryAllSendPaySuccessRecord() {

        ArrayList<String> findColumnList = new ArrayList<>();

        findColumnList.add("order_id");
        findColumnList.add("channel_id");
        findColumnList.add("post_json");
        findColumnList.add("try_count");

        return sBaseDBManagerOperation.findByAll("mgp_pay_table", findColumnList);
    }

    public static void updatePaySuccessRecordTryCount(String orderId) {

        HashMap<String, String> findMap = new HashMap<>();

        findMap.put("order_id", orderId);

        ArrayList<String> findColumnList = new ArrayList<>();

        findColumnList.add("order_id");

        findColumnList.add("try_count");

        // Every returned row is handled on its own; an empty result makes the loop do nothing, so
        // no row is created for an unknown order id.
        ArrayList<Map<String, String>> map = sBaseDBManagerOperation.allPrecisionFindByIdList("mgp_pay_table", findMap, findColumnList); // 具备TryCount的Map

        for (Map<String, String> tempMap : map) {

            // The count comes back as a string; a missing or non-numeric value makes
            // Integer.parseInt throw NumberFormatException.
            int count = Integer.parseInt(tempMap.get("try_count"));

            String mOrdID = tempMap.get("order_id");

            // Trace: a row saved at 0 goes to 1, 2, then 3 over three calls; the fourth call sees
            // 3 and deletes the row instead of writing 4.
            if (count >= 3) { // 已达到3次的记录需要从数据库中删除

                deletePaySuccessRecordByOrderid(mOrdID);

            } else {
                count++;
                ContentValues contentValues = new ContentValues();
                contentValues.put("try_count", count);
                // order_id is put in the values because addOrUpdate is given order_id as its key
                // column, typed as STRING.
                contentValues.put("order_id", orderId);

                // 通过订单号更新重试次数
                sBaseDBManagerOperation.addOrUpdate("mgp_pay_table", "order_id", contentValues, DataBaseTypeEnum.STRING);
            }

        }

    }

    // 保存创建订单记录
    public static void saveOrderCreated(String orderId, int orderStateCode) {

        ContentValues values = new ContentValues();

        values.put("order_id", orderId);

        values.put("order_state_code", orderStateCode);

        // The query counter starts at 0 and updateOrderRecord raises it once per call.
        values.put("order_query_count", 0);

        sBaseDBManagerOperation.save("mgp_order_table", values);
    }

    // 更新创建订单记录
    public static void updateOrderRecord(String orderId, int orderStateCode) {

        HashMap<String, String> findMap = new HashMap<>();

        findMap.put("order_id", orderId);

        ArrayList<String> findColumnList = new ArrayList<>();

        findColumnList.add("order_id");

        findColumnList.add("order_state_code");

        findColumnList.add("order_query_count");

        ArrayList<Map<String, String>> map = sBaseDBManagerOperation.allPrecisionFindByIdList("mgp_order_table", findMap, findColumnList); // 具备查询次数的Map

        for (Map<String, String> tempMap : map) {

            int count = Integer.parseInt(tempMap.get("order_query_count"));

            String mOrdID = tempMap.get("order_id"); // 获取数据中的订单号

            // As with try_count, three updates take the counter from 0 to 3 and the fourth deletes
            // the row; the orderStateCode passed to that fourth call is not stored.
            if (count >= 3) { // 已达到3次的记录需要从数据库中删除

                deleteOrderRecord(mOrdID);

            } else {
                count++;
                ContentValues contentValues = new ContentValues();
                contentValues.put("order_id", orderId);
                // The state code is overwritten with the latest value on every update that does
                // not delete the row.
                contentValues.put("order_state_code", orderStateCode);
                contentValues.put("order_query_count", count);
                // 通过订单号更新订单状态和查询次数
                sBaseDBManagerOperation.addOrUpdate("mgp_order_table", "order_id", contentValues, DataBaseTypeEnum.STRING);
            }

        }

    }

    // 删除指定订单记录
    public static void deleteOrderRecord(String orderId) {

        Map<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("order_id", orderId);

        // Also called by updateOrderRecord once a row's query count has reached 3.
        sBaseDBManagerOperation.deleteAnd("mgp_order_table", paramsMap);
    }





}

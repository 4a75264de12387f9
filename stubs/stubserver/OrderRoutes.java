// Part of the server stand-in (see StubServer): orders. /createOrder (an order id, its time and the pay
// extension: the WeChat pay request the pay plugin hands to WeChat), /queryOrder (state 3 = paid, else 1),
// /validateReceipt (a Google Play receipt: valid only when billing issued its purchase token for that order;
// a valid one marks the order paid). Otherwise orders stay unpaid unless a run calls markPaid.
package stubserver;

import com.android.vending.billing.PlayBilling;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class OrderRoutes {
    private static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private static final AtomicLong nextOrder = new AtomicLong(1);

    static void register(StubServer s) {
        s.route("/createOrder", body -> createOrder(s, body));
        s.route("/queryOrder", body -> {
            JSONObject order = order(body);
            return new JSONObject().put("orderId", order.getString("orderId"))
                    .put("channelId", order.getInt("channelId")).put("state", order.getBoolean("paid") ? 3 : 1);
        });
        s.route("/validateReceipt", body -> {
            JSONObject order = order(body);
            if (!PlayBilling.getInstance().issuedFor(body.optString("purchaseToken"), order.getString("orderId"))) {
                throw new StubServer.Refusal(3002, "receipt not valid");
            }
            order.put("paid", true);
            return new JSONObject().put("orderId", order.getString("orderId"));
        });
    }

    /** For runs: marks the order paid (as the payment service would). */
    public static void markPaid(String orderId) throws JSONException {
        orders.get(orderId).put("paid", true);
    }

    /** For runs: whether the order is paid. */
    public static boolean isPaid(String orderId) {
        return orders.get(orderId).optBoolean("paid");
    }

    private static JSONObject createOrder(StubServer s, JSONObject body) throws StubServer.Refusal, JSONException {
        String userId = body.optString("userId");
        JSONObject user = s.users.get(userId);
        // The order carries no token: a user without a live one has been logged off.
        if (user == null || !s.tokens.containsValue(userId)) {
            throw new StubServer.Refusal(2008, "token expired");
        }
        if (body.optString("productId").isEmpty() || !body.optString("money").matches("[1-9]\\d*")) {
            throw new StubServer.Refusal(3001, "product or money invalid");
        }
        String orderId = "SO" + System.currentTimeMillis() + nextOrder.getAndIncrement();
        long createtime = System.currentTimeMillis();
        JSONObject order = new JSONObject().put("orderId", orderId).put("userId", userId)
                .put("channelId", body.optInt("channelId")).put("productId", body.getString("productId"))
                .put("money", body.getString("money")).put("cpOrderId", body.optString("cpOrderId"))
                .put("createtime", createtime).put("paid", false);
        orders.put(orderId, order);
        return new JSONObject().put("orderId", orderId).put("createtime", createtime)
                .put("extension", wechatPayRequest(body.optLong("appid"), orderId, createtime).toString());
    }

    /** The fields of a WeChat pay request; the stand-in does not sign it. */
    private static JSONObject wechatPayRequest(long appid, String orderId, long createtime) throws JSONException {
        return new JSONObject().put("appid", String.format("wx%016d", appid))
                .put("noncestr", UUID.randomUUID().toString().replace("-", "")).put("package", "Sign=WXPay")
                .put("partnerid", "1900000001").put("prepayid", "wx" + orderId)
                .put("timestamp", String.valueOf(createtime / 1000)).put("sign", "standin-sign");
    }

    private static JSONObject order(JSONObject body) throws StubServer.Refusal {
        JSONObject order = orders.get(body.optString("orderId"));
        if (order == null || !order.optString("userId").equals(body.optString("userId", order.optString("userId")))) {
            throw new StubServer.Refusal(3003, "order not found");
        }
        return order;
    }
}

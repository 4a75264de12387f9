// Part of the server stand-in (see StubServer): real-name checks and minor protection.
// /fetchRealnameStratgy answers the strategy in force (`strategy`, off by default so that other areas'
// logins are not stopped; a run switches checks on); /verifyRealnameUrl answers from the user's
// "realname" record (none 5501, "pending" 5504, "expired" 5503, else age/pi); /realnameAuthUrl checks
// and records name and ID number and answers adult-or-not from the ID's birth date (a user record with
// "realnameAnswer":"pending" or "refuse" makes it answer pending or refuse); /queryPurchaseLimitsUrl
// refuses a minor by age and amount (money in fen; the month so far is the user's "monthRecharge"), and a
// user with no record while the pay check is in force (5501);
// /reportHeartbeat and /reportMinorOnline add the reported seconds to the user's record.
package stubserver;

import com.xiaomi.mgp.sdk.plugins.protection.utils.ValidataeUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.UUID;

public class RealnameRoutes {
    /** The strategy /fetchRealnameStratgy answers; flags 1 = on. */
    public static final JSONObject strategy = new JSONObject();

    static {
        try {
            strategy.put("bizId", "standin-biz").put("heartStatus", 0)
                    .put("loginStatus", 0).put("loginMust", 0).put("loginDialog", 1)
                    .put("payStatus", 0).put("payMust", 0).put("payDialog", 1);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(StubServer s) {
        s.route("/fetchRealnameStratgy", body -> {
            synchronized (strategy) {
                return new JSONObject(strategy.toString());
            }
        });
        s.route("/verifyRealnameUrl", body -> {
            JSONObject record = record(user(s, body));
            if ("pending".equals(record.optString("status"))) {
                throw new StubServer.Refusal(5504, "realname pending");
            }
            if ("expired".equals(record.optString("status"))) {
                throw new StubServer.Refusal(5503, "realname expired");
            }
            return new JSONObject().put("isTestUser", false).put("age", age(record.getString("idNumber")))
                    .put("regStatus", 1).put("pi", record.getString("pi"));
        });
        s.route("/realnameAuthUrl", body -> {
            JSONObject user = user(s, body);
            String name = body.optString("realname");
            String id = body.optString("idNumber");
            if (name.isEmpty() || age(id) < 0 || "refuse".equals(user.optString("realnameAnswer"))) {
                throw new StubServer.Refusal(5502, "实名信息校验未通过");
            }
            boolean pending = "pending".equals(user.optString("realnameAnswer"));
            String pi = pending ? "" : "pi-" + UUID.randomUUID();
            user.put("realname", new JSONObject().put("name", name).put("idNumber", id).put("pi", pi)
                    .put("status", pending ? "pending" : "ok"));
            return new JSONObject().put("adult", age(id) >= 18).put("pi", pi);
        });
        s.route("/queryPurchaseLimitsUrl", body -> {
            JSONObject user = user(s, body);
            if (user.optJSONObject("realname") == null && strategy.optInt("payStatus") != 1) {
                return new JSONObject().put("allowPay", true);
            }
            JSONObject record = record(user);
            int age = "pending".equals(record.optString("status")) ? 18 : age(record.getString("idNumber"));
            if (age >= 18) {
                return new JSONObject().put("allowPay", true);
            }
            int single = age < 16 ? 5000 : 10000;
            int month = age < 16 ? 20000 : 40000;
            int money = body.optInt("money");
            int sofar = user.optInt("monthRecharge");
            return new JSONObject().put("allowPay", age >= 8 && money <= single && sofar + money <= month)
                    .put("age", age).put("singleRechargeOverstop", money > single)
                    .put("monthRechargeOverstop", sofar + money > month)
                    .put("monthRechargeAccumulative", sofar).put("monthRechargeLimit", month)
                    .put("singleRechargeLimit", single);
        });
        s.route("/reportHeartbeat", body -> online(s, body, "onlineSeconds"));
        s.route("/reportMinorOnline", body -> online(s, body, "minorOnlineSeconds"));
    }

    private static JSONObject online(StubServer s, JSONObject body, String field) throws JSONException {
        String userId = s.tokens.get(body.optString("token"));
        JSONObject user = userId == null ? null : s.users.get(userId);
        if (user != null) {
            synchronized (user) {
                user.put(field, user.optLong(field) + body.optLong("duration"));
            }
        }
        return new JSONObject();
    }

    private static JSONObject user(StubServer s, JSONObject body) throws StubServer.Refusal {
        JSONObject user = s.userByToken(body.optString("token"));
        if (!user.optString("userId").equals(body.optString("userId"))) {
            throw new StubServer.Refusal(2010, "token does not belong to the user");
        }
        return user;
    }

    private static JSONObject record(JSONObject user) throws StubServer.Refusal {
        JSONObject record = user.optJSONObject("realname");
        if (record == null) {
            throw new StubServer.Refusal(5501, "realname not verified");
        }
        return record;
    }

    /** Full years from the ID number's birth date to today; -1 for a number that is not a valid ID. */
    static int age(String id) {
        return ValidataeUtils.checkCredentialsNo(id) ? ValidataeUtils.getAgeByCard(id, new Date()) : -1;
    }
}

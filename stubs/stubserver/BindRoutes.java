// Part of the server stand-in (see StubServer): account binds. Stands in for the SDK server's bind
// paths: /platformAccountBind (links a channel to an account: 23 by SMS code or one-key token, 25 by
// device id), /queryAccountBind and /queryAccountBindV3 (the account's binds), and the phone change:
// /getVerifyCodeV3 (a code to the bound number), /verifyBindInfoV3 (checks it, answers a transId),
// /modifyBindInfoV3 (the new number with its own code). The binds are the user record's "mobile"
// (channel 23) and "deviceId" (channel 25), the fields the login paths find accounts by.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BindRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** bound number → the last code sent to it for a phone change, until used. */
    private static final Map<String, String> changeCodes = new ConcurrentHashMap<>();
    /** transId → userId, for a change whose old number was verified. */
    private static final Map<String, String> changes = new ConcurrentHashMap<>();

    static void register(StubServer s) {
        s.route("/platformAccountBind", body -> bind(s, body));
        s.route("/queryAccountBind", body -> bindList(s, body));
        s.route("/queryAccountBindV3", body -> bindList(s, body));
        s.route("/getVerifyCodeV3", body -> {
            JSONObject user = s.userByToken(body.optString("token"));
            checkSameUser(user, body);
            String mobile = boundMobile(user);
            changeCodes.put(mobile, String.format("%06d", RANDOM.nextInt(1_000_000)));
            return new JSONObject();
        });
        s.route("/verifyBindInfoV3", body -> {
            JSONObject user = user(s, body);
            String mobile = boundMobile(user);
            String sent = changeCodes.get(mobile);
            if (sent == null) {
                throw new StubServer.Refusal(2005, "verify code expired");
            }
            if (!sent.equals(body.optString("verifyCode"))) {
                throw new StubServer.Refusal(2006, "verify code mismatch");
            }
            changeCodes.remove(mobile);
            String transId = UUID.randomUUID().toString();
            changes.put(transId, user.getString("userId"));
            return new JSONObject().put("transId", transId);
        });
        s.route("/modifyBindInfoV3", body -> {
            JSONObject user = user(s, body);
            String transId = body.optString("transId");
            if (!user.getString("userId").equals(changes.get(transId))) {
                throw new StubServer.Refusal(2001, "change not verified");
            }
            String mobile = AccountRoutes.checkedMobile(body.optString("mobile"));
            AccountRoutes.checkCode(mobile, body.optString("verifyCode"));
            if (AccountRoutes.find(s, "mobile", mobile) != null) {
                throw new StubServer.Refusal(2002, "mobile already bound");
            }
            changes.remove(transId);
            user.put("mobile", mobile);
            return new JSONObject().put("mobile", mobile);
        });
    }

    /** For runs: the code last sent to this bound number for a change and not yet used, or null. */
    public static String sentChangeCode(String mobile) {
        return changeCodes.get(mobile);
    }

    private static JSONObject bind(StubServer s, JSONObject body) throws StubServer.Refusal, JSONException {
        JSONObject user = user(s, body);
        JSONObject ext = body.optJSONObject("extension");
        if (ext == null) {
            ext = new JSONObject();
        }
        int channelId = body.optInt("channelId");
        String field;
        String value;
        if (channelId == 23) {
            field = "mobile";
            value = AccountRoutes.mobileOf(ext);
        } else if (channelId == 25) {
            field = "deviceId";
            value = ext.optString("uniqueIdentify");
            if (value.isEmpty()) {
                throw new StubServer.Refusal(2001, "no device id");
            }
        } else {
            throw new StubServer.Refusal(2001, "bind channel " + channelId + " not supported");
        }
        if (user.has(field) || AccountRoutes.find(s, field, value) != null) {
            throw new StubServer.Refusal(2002, "already bound");
        }
        // A device account bound to a login of its own is no longer a tourist account.
        user.put(field, value).put("isTouristAccount", false);
        return new JSONObject().put("isTouristAccount", false).put("channelUsername", AccountRoutes.name(user));
    }

    private static JSONObject bindList(StubServer s, JSONObject body) throws StubServer.Refusal, JSONException {
        JSONObject user = s.userByToken(body.optString("token"));
        checkSameUser(user, body);
        JSONArray list = new JSONArray();
        if (user.has("deviceId")) {
            list.put(new JSONObject().put("channelId", 25).put("mobile", ""));
        }
        if (user.has("mobile")) {
            list.put(new JSONObject().put("channelId", 23).put("mobile", user.getString("mobile")));
        }
        return new JSONObject().put("bindlist", list);
    }

    private static JSONObject user(StubServer s, JSONObject body) throws StubServer.Refusal {
        JSONObject user = s.users.get(body.optString("userId"));
        if (user == null) {
            throw new StubServer.Refusal(2008, "no such user");
        }
        return user;
    }

    private static void checkSameUser(JSONObject user, JSONObject body) throws StubServer.Refusal {
        if (!user.optString("userId").equals(body.optString("userId"))) {
            throw new StubServer.Refusal(2008, "token of another user");
        }
    }

    private static String boundMobile(JSONObject user) throws StubServer.Refusal {
        String mobile = user.optString("mobile");
        if (mobile.isEmpty()) {
            throw new StubServer.Refusal(2001, "no mobile bound");
        }
        return mobile;
    }
}

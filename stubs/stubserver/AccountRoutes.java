// Part of the server stand-in (see StubServer): accounts. /login per channel (25 by device id; 23 by SMS
// code or by the one-key sign-in stand-in's token), a new account on the first login and the same one
// after; /refreshToken; /getVerifyCode (the "SMS" is kept here for a run to read, and checked once at login);
// /fetchConfigs (offers the one-key sign-in for channel 23).
package stubserver;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** mobile → the last code sent to it, until used. */
    private static final Map<String, String> codes = new ConcurrentHashMap<>();

    static void register(StubServer s) {
        s.route("/fetchConfigs", body -> new JSONObject().put("loginConfig", new JSONArray()
                .put(new JSONObject().put("channelId", 23).put("subChannel", "shanyan")
                        .put("appid", "standin-oneKey").put("appKey", "standin-oneKey-key"))));
        s.route("/getVerifyCode", body -> {
            String mobile = checkedMobile(body.optString("mobile"));
            codes.put(mobile, String.format("%06d", RANDOM.nextInt(1_000_000)));
            return new JSONObject().put("mobile", mobile);
        });
        s.route("/login", body -> login(s, body));
        s.route("/refreshToken", body -> {
            String userId = s.refreshTokens.get(body.optString("refreshToken"));
            if (userId == null || !userId.equals(body.optString("userId"))) {
                throw new StubServer.Refusal(2009, "refresh token expired");
            }
            JSONObject user = s.users.get(userId);
            if (user.optBoolean("loggedOut")) {
                throw new StubServer.Refusal(2011, "account logged out");
            }
            s.refreshTokens.remove(body.optString("refreshToken"));
            return answer(s, user, body);
        });
    }

    /** For runs: the code last sent to this number and not yet used, or null. */
    public static String sentCode(String mobile) {
        return codes.get(mobile);
    }

    /** Uses up the code sent to this number: 2005 when none was sent, 2006 when it differs. */
    public static void checkCode(String mobile, String code) throws StubServer.Refusal {
        String sent = codes.get(mobile);
        if (sent == null) {
            throw new StubServer.Refusal(2005, "verify code expired");
        }
        if (!sent.equals(code)) {
            throw new StubServer.Refusal(2006, "verify code mismatch");
        }
        codes.remove(mobile);
    }

    private static JSONObject login(StubServer s, JSONObject body) throws StubServer.Refusal, JSONException {
        JSONObject ext = body.optJSONObject("extension");
        if (ext == null) {
            ext = new JSONObject();
        }
        int channelId = body.optInt("channelId");
        if (channelId == 25) {
            String deviceId = ext.optString("uniqueIdentify");
            if (deviceId.isEmpty()) {
                throw new StubServer.Refusal(2001, "no device id");
            }
            JSONObject user = find(s, "deviceId", deviceId);
            if (user == null) {
                user = s.newUser().put("deviceId", deviceId).put("isTouristAccount", true)
                        .put("registerDay", System.currentTimeMillis() / 86_400_000L);
            } else if (!user.optBoolean("isTouristAccount")) {
                // The device account has been linked to another login: it signs in that way now.
                throw new StubServer.Refusal(2013, "account bound, fast login refused");
            }
            return answer(s, user, body).put("registerDay", user.optLong("registerDay"));
        }
        if (channelId == 23) {
            String mobile = mobileOf(ext);
            JSONObject user = find(s, "mobile", mobile);
            if (user == null) {
                user = s.newUser().put("mobile", mobile).put("isTouristAccount", false);
            }
            return answer(s, user, body).put("mobile", mobile);
        }
        throw new StubServer.Refusal(2001, "login channel " + channelId + " not supported");
    }

    /**
     * The number a channel-23 request proves: the one the one-key stand-in's token names, else the
     * given one with its SMS code (used up).
     */
    static String mobileOf(JSONObject ext) throws StubServer.Refusal {
        if ("flashMobile".equals(ext.optString("loginType"))) {
            String token = ext.optString("token");
            if (!token.startsWith(OneKeyLoginManager.TOKEN_PREFIX)) {
                throw new StubServer.Refusal(2001, "one-key token invalid");
            }
            return token.substring(OneKeyLoginManager.TOKEN_PREFIX.length());
        }
        String mobile = checkedMobile(ext.optString("mobile"));
        checkCode(mobile, ext.optString("verifyCode"));
        return mobile;
    }

    static String checkedMobile(String mobile) throws StubServer.Refusal {
        if (!mobile.matches("1[3-9]\\d{9}")) {
            throw new StubServer.Refusal(2001, "mobile number invalid");
        }
        return mobile;
    }

    static JSONObject find(StubServer s, String field, String value) {
        for (JSONObject user : s.users.values()) {
            if (value.equals(user.optString(field))) {
                return user;
            }
        }
        return null;
    }

    /** Fresh tokens and the account as the SDK reads it (user, token and keys). */
    private static JSONObject answer(StubServer s, JSONObject user, JSONObject body) throws JSONException {
        String name = name(user);
        return s.issueTokens(user).put("appid", body.opt("appid")).put("username", name).put("channelUsername", name)
                .put("isTouristAccount", user.optBoolean("isTouristAccount"))
                .put("aesKey", "standin-aes-key-").put("signKey", "standin-sign-key");
    }

    /** The account's name: its number, else "player" + its id. */
    static String name(JSONObject user) throws JSONException {
        return user.has("mobile") ? user.getString("mobile") : "player" + user.getString("userId");
    }
}

// Part of the server stand-in (see StubServer): the publisher's paths (PathConstants):
// analytics events, tourist login and the privacy grant.
package stubserver;

import com.peldadex.sdk.constants.PathConstants;

import org.json.JSONObject;

class PublisherRoutes {
    static void register(StubServer s) {
        // Events are only kept (StubServer.received).
        s.route(PathConstants.PATH_EVENT_REPORT, body -> null);

        // DEVICE: the tourist account of the device id, refused with 1002 once it is no longer a
        // tourist (bound to a real account). DEFAULT: the tourist account of the refresh token
        // sent, or a new one.
        s.route(PathConstants.PATH_TOURIST_LOGIN, body -> {
            JSONObject user = null;
            if ("DEVICE".equals(body.optString("touristType"))) {
                String deviceId = body.optString("deviceId");
                if (deviceId.isEmpty()) {
                    throw new StubServer.Refusal(1001, "no device id");
                }
                for (JSONObject u : s.users.values()) {
                    if (deviceId.equals(u.optString("deviceId"))) {
                        user = u;
                    }
                }
                if (user == null) {
                    user = s.newUser().put("deviceId", deviceId).put("isTouristAccount", true);
                }
            } else {
                String userId = s.refreshTokens.get(body.optString("refreshToken"));
                user = userId == null ? s.newUser().put("isTouristAccount", true) : s.users.get(userId);
            }
            if (!user.optBoolean("isTouristAccount")) {
                throw new StubServer.Refusal(1002, "account is not a tourist account");
            }
            return s.issueTokens(user).put("isTouristAccount", true);
        });

        // The consent state (1 accepted, 2 not) is kept on the user's record when the user is known.
        s.route(PathConstants.PATH_PRIVATE_GRANT, body -> {
            int grant = body.optInt("collectAuthorization");
            if (grant != 1 && grant != 2) {
                throw new StubServer.Refusal(1001, "bad collectAuthorization");
            }
            JSONObject user = s.users.get(body.optString("userID"));
            if (user != null) {
                user.put("privacyGrant", grant);
            }
            return new JSONObject().put("state", 1);
        });
    }
}

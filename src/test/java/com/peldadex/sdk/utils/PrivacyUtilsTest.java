/*
 * Checks PrivacyUtils.privacyUpdate. It reports the privacy decision to the grant path once per
 * user, stores the user id and status in SharedPreferences, and sends nothing while no user is
 * known. holdToken() makes a user known by parsing a MiToken with a random tourist user id.
 * grants() counts the bodies for one userID, so bodies from other tests are ignored.
 */
package com.peldadex.sdk.utils;

import static org.junit.Assert.assertEquals;

import com.peldadex.sdk.PeldaDexApplication;
import com.peldadex.sdk.SdkStart;
import com.peldadex.sdk.constants.PathConstants;
import com.xiaomi.mgp.sdk.plugins.CnConfigsManager;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = PeldaDexApplication.class)
public class PrivacyUtilsTest {
    private final SdkStart sdk = new SdkStart();

    private String holdToken() throws Exception {
        // Ids fall between 1,000,000 and 1,999,999, which keeps the users of different tests apart
        // on the shared server; a collision is unlikely but possible.
        long userId = 1_000_000 + new Random().nextInt(1_000_000);
        MiToken.parse(new JSONObject().put("userId", userId).put("isTouristAccount", true));
        return String.valueOf(userId);
    }

    private List<JSONObject> grants(String userId) {
        List<JSONObject> grants = new ArrayList<>();
        for (JSONObject body : sdk.server.received(PathConstants.PATH_PRIVATE_GRANT)) {
            if (userId.equals(body.optString("userID"))) {
                grants.add(body);
            }
        }
        return grants;
    }

    @Test
    public void consentIsReportedOnceForTheUserAndTheAnswerStored() throws Exception {
        String userId = holdToken();
        PrivacyUtils.privacyUpdate();
        // pref_privacy_user_status is set to this user's id once the update for that user has run,
        // so the wait ends after the grant is stored.
        TestSupport.waitUntil(() -> userId.equals(SharedPreferencesUtil.getInstance().getString("pref_privacy_user_status")));
        assertEquals("true", SharedPreferencesUtil.getInstance().getString("pref_privacy_status"));
        assertEquals(1, grants(userId).size());
        // collectAuthorization is 1 for an accepted policy here and 2 for a declined one in the
        // next test.
        assertEquals(1, grants(userId).get(0).getInt("collectAuthorization"));
        assertEquals("10001", grants(userId).get(0).getString("gameid"));

        PrivacyUtils.privacyUpdate();
        // A fixed sleep, because the check is that nothing arrives: a second update for the same
        // user sends no new grant.
        Thread.sleep(500);
        assertEquals(1, grants(userId).size());

        // A new user id makes the next update report again.
        String next = holdToken();
        PrivacyUtils.privacyUpdate();
        TestSupport.waitUntil(() -> grants(next).size() == 1);
    }

    @Test
    public void declinedPolicyIsReportedForAKnownUserOnly() throws Exception {
        CnConfigsManager.getInstance().updatePrivacyStatus(false);
        // Before this test parses any token, a declined status is not reported; counting all
        // grants before and after the update shows that nothing was sent.
        int before = sdk.server.received(PathConstants.PATH_PRIVATE_GRANT).size();
        PrivacyUtils.privacyUpdate();
        Thread.sleep(500);
        assertEquals(before, sdk.server.received(PathConstants.PATH_PRIVATE_GRANT).size());

        String userId = holdToken();
        PrivacyUtils.privacyUpdate();
        TestSupport.waitUntil(() -> grants(userId).size() == 1);
        assertEquals(2, grants(userId).get(0).getInt("collectAuthorization"));
        TestSupport.waitUntil(() -> "false".equals(SharedPreferencesUtil.getInstance().getString("pref_privacy_status")));
    }
}

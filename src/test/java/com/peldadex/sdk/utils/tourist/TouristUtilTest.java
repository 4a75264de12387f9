package com.peldadex.sdk.utils.tourist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.peldadex.sdk.PeldaDexApplication;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.SdkStart;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.constants.PathConstants;
import com.xiaomi.mgp.sdk.activity.UserActivity;
import com.xiaomi.mgp.sdk.plugins.CnConfigsManager;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.plugins.login.VisitorID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = PeldaDexApplication.class)
public class TouristUtilTest {
    private final SdkStart sdk = new SdkStart();
    private final List<UToken> tokens = new CopyOnWriteArrayList<>();
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Before
    public void listen() {
        PeldaDexSDK.getInstance().setAuthListener(new PeldaDexSDK.AuthListener() {
            @Override
            public void onAuthResult(UToken token) {
                tokens.add(token);
            }

            @Override
            public void onResult(int code, String msg) {
                results.add(code + ":" + msg);
            }
        });
    }

    private UToken nextToken(int count) {
        TestSupport.waitUntil(() -> tokens.size() == count);
        return tokens.get(count - 1);
    }

    private void assertChannelLogin(int tokensBefore) {
        TestSupport.waitUntil(() -> shadowOf(sdk.activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(sdk.activity).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, TouristUtil.get().getStatus());
        assertEquals(tokensBefore, tokens.size());
    }

    @Test
    public void touristLoginGivesATouristAccountThatTheNextLoginKeeps() {
        TouristUtil.get().touristLogin(sdk.activity);
        UToken token = nextToken(1);
        assertTrue(token.isSuc());
        assertTrue(token.isTouristAccount());
        assertTrue(sdk.server.tokens.containsKey(token.getToken()));
        assertEquals(token.getUserId(), MiToken.getInstance().getUserId());
        assertEquals(2, TouristUtil.get().getStatus());

        TouristUtil.get().touristLogin(sdk.activity);
        assertEquals(token.getUserId(), nextToken(2).getUserId());
    }

    @Test
    public void heldAccountTokenGoesToTheChannelLogin() throws Exception {
        MiToken.parse(new JSONObject().put("userId", 77).put("isTouristAccount", false));
        int requests = sdk.server.received(PathConstants.PATH_TOURIST_LOGIN).size();
        TouristUtil.get().touristLogin(sdk.activity);
        assertChannelLogin(0);
        assertEquals(requests, sdk.server.received(PathConstants.PATH_TOURIST_LOGIN).size());
    }

    @Test
    public void withoutPrivacyConsentTheChannelLoginTakesOver() {
        CnConfigsManager.getInstance().updatePrivacyStatus(false);
        TouristUtil.get().touristLogin(sdk.activity);
        assertChannelLogin(0);
    }

    @Test
    public void noNetworkAnswersCode5() {
        shadowOf((ConnectivityManager) sdk.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TouristUtil.get().touristLogin(sdk.activity);
        TestSupport.waitUntil(() -> results.contains("5:network is not available"));
        assertTrue(tokens.isEmpty());
    }

    @Test
    public void deviceLoginUsesTheDeviceAccountUntilItIsBound() throws Exception {
        String deviceId = "dev-" + UUID.randomUUID();
        VisitorID.sAndroidId = deviceId;
        TouristUtil.get().touristLoginForDevice(sdk.activity);
        UToken token = nextToken(1);
        assertTrue(token.isTouristAccount());
        JSONObject record = sdk.server.users.get(String.valueOf(token.getUserId()));
        assertEquals(deviceId, record.getString("deviceId"));

        record.put("isTouristAccount", false);
        TouristUtil.get().touristLoginForDevice(sdk.activity);
        assertChannelLogin(1);
    }

    @Test
    public void unusableDeviceIdGoesToTheChannelLogin() {
        VisitorID.sAndroidId = "0000";
        TouristUtil.get().touristLoginForDevice(sdk.activity);
        assertChannelLogin(0);
    }
}

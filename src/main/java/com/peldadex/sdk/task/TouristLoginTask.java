/*
 * Runs one tourist login on whatever thread executes it. It builds the common publisher fields and
 * adds the tourist type, plus either the device id or a held tourist refresh token. It posts them
 * signed, and on API code 1 it stores the answer as the SDK token before wrapping it in a UToken.
 * The listener runs on the main thread exactly once, whatever happened.
 */
package com.peldadex.sdk.task;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;
import com.peldadex.sdk.utils.tourist.TouristType;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.plugins.login.VisitorID;
import com.xiaomi.mgp.sdk.utils.net.NetworkSuccessStatus;
import com.xiaomi.mgp.sdk.utils.net.RequestResult;

import org.json.JSONObject;

/**
 * One tourist login request. DEVICE sends the device id; DEFAULT sends the refresh token of the
 * tourist account already held, if any, so the player keeps it. A granted account becomes the
 * SDK's token (MiToken).
 */
public class TouristLoginTask implements Runnable {

    /**
     * Hears the account (code 1), the server's refusal code, or null when no answer came.
     */
    public interface OnLoginFinishedListener {
        void onResult(UToken token);
    }

    private final TouristType type;
    private final OnLoginFinishedListener listener;

    public TouristLoginTask(TouristType type, OnLoginFinishedListener listener) {
        this.type = type;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Stays null for a transport failure or any exception, which the listener sees as no
        // answer.
        UToken token = null;
        try {
            JSONObject params = PeldaDexHttpUtils.getconfigParams();
            // The enum constant's name, DEFAULT or DEVICE, is what the server receives.
            params.put("touristType", type.name());
            if (type == TouristType.DEVICE) {
                params.put("deviceId", VisitorID.sAndroidId);
            } else {
                MiToken held = MiToken.getInstance();
                // Without a held tourist account, the DEFAULT request goes out with no refresh
                // token.
                if (held != null && held.isTouristAccount()) {
                    params.put("refreshToken", held.getRefreshToken());
                }
            }
            RequestResult result = PeldaDexHttpUtils.sendEncPostNew(PathConstants.getInstance().getTouristLoginUrl(), params);
            if (result.getStatus() == NetworkSuccessStatus.OK) {
                if (result.getmApiCode() == 1) {
                    // MiToken.parse runs before the UToken is built, so the SDK token is in place
                    // when the listener hears of success.
                    MiToken.parse(result.getmResponseJson());
                    token = new UToken(result.getmResponseJson());
                } else {
                    // A transport success with another API code is a refusal: UToken carries that
                    // code and isSuc is false.
                    token = new UToken(result.getmApiCode());
                }
            } else {
                Log.e("PeldaDexSDK_TOURIST", "tourist login failed: " + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final UToken answer = token;
        // Posted to the main looper so the listener never runs on the thread that blocked on the
        // network.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(answer);
            }
        });
    }
}

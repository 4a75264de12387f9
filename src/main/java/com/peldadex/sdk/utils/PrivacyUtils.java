/*
 * Reports the user's privacy-policy consent to the server's grant endpoint on the SDK thread pool,
 * choosing a mainland or overseas variant by the configured SDK area. Each request compares
 * current consent with values SharedPreferences recorded after the last accepted report, and skips
 * the call when nothing has changed. Stored values are written only when the server answers OK
 * with state 1, so a failed report is sent again on the next privacyUpdate. The overseas variant
 * tracks consent alone; the mainland variant also tracks the logged-in user id.
 */
package com.peldadex.sdk.utils;

import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.PeldaDexArea;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.constants.PathConstants;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.utils.SdkUtils;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.net.NetworkSuccessStatus;
import com.xiaomi.mgp.sdk.utils.net.RequestResult;

import org.json.JSONObject;

public class PrivacyUtils {
    private static final String TAG = "PeldaDexSDK";
    /**
     * Key for the consent last accepted by the server, stored as the text of a boolean, "true" or
     * "false".
     */
    private static final String PREF_PRIVACY_STATUS = "pref_privacy_status";
    /**
     * Key for the user id sent with the last accepted mainland report; the overseas path never
     * writes it.
     */
    private static final String PREF_PRIVACY_USER_STATUS = "pref_privacy_user_status";

    /**
     * Returns at once; the chosen Runnable runs later on the pool, so callers get no result and no
     * ordering against other work.
     */
    public static void privacyUpdate() {
        if (PeldaDexSDK.getInstance().getPeldaDexArea() == PeldaDexArea.CN) {
            SdkUtils.getThreadPool().submit(new PrivacyUpdateRequest());
        } else {
            SdkUtils.getThreadPool().submit(new PrivacyUpdateRequestForOversea());
        }
    }

    private static void savePrivacyStatus(String status){
        SharedPreferencesUtil.getInstance(PeldaDexSDK.getInstance().getApplication()).saveString(PREF_PRIVACY_STATUS, status);
    }

    private static String getPrivateStatus(){
        return SharedPreferencesUtil.getInstance(PeldaDexSDK.getInstance().getApplication()).getString(PREF_PRIVACY_STATUS);
    }

    private static void saveUserStatus(String status){
        SharedPreferencesUtil.getInstance(PeldaDexSDK.getInstance().getApplication()).saveString(PREF_PRIVACY_USER_STATUS, status);
    }

    private static String getUserStatus(){
        return SharedPreferencesUtil.getInstance(PeldaDexSDK.getInstance().getApplication()).getString(PREF_PRIVACY_USER_STATUS);
    }

    static class PrivacyUpdateRequestForOversea implements Runnable{
        @Override
        public void run() {
            try {
                boolean privacy=PeldaDexSDK.getInstance().isCustomPrivacyPolicyAccepted();
                // Only accepted consent is ever reported on this path, so collectAuthorization
                // below is always 1.
                if(!privacy){
                    Log.i(TAG, "PrivacyUtils oversea run: 1");
                    return;
                }
                String privateStatus=getPrivateStatus();
                // Once the server has accepted "true", later runs stop here without a request.
                if(TextUtils.equals(privateStatus,"true")){
                    Log.i(TAG, "PrivacyUtils oversea run: 2");
                    return;
                }
                JSONObject params=PeldaDexHttpUtils.getconfigParams();
                params.put("userID","");
                params.put("collectAuthorization",privacy?1:2);
                Log.i(TAG, "PrivacyUtils params:"+params.toString());
                RequestResult results = PeldaDexHttpUtils.sendEncPostNew(PathConstants.getInstance().getPrivateGrantUrl(), params);
                if (results != null && results.getStatus() == NetworkSuccessStatus.OK) {
                    JSONObject object=results.getmResponseJson();
                    // optInt yields 0 when state is absent, which counts as not accepted and
                    // stores nothing.
                    int state=object.optInt("state");
                    if(state==1){
                        savePrivacyStatus(String.valueOf(privacy));
                        Log.i(TAG, "PrivacyUtils oversea run: 4");
                    }
                }else{
                    Log.i(TAG, "PrivacyUtils oversea run: 3");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static class PrivacyUpdateRequest implements Runnable {
        @Override
        public void run() {
            try {
                boolean privacy=PeldaDexSDK.getInstance().isCustomPrivacyPolicyAccepted();
                MiToken xmToken = MiToken.getInstance();
                String userId="";
                if(xmToken!=null){
                    // The token's numeric user id becomes text, so any held token counts as a
                    // known user below.
                    userId += xmToken.getUserId();
                }
                // Nothing is sent when consent is missing and no user is known; a refusal while a
                // token is held is still reported.
                if(!privacy&&TextUtils.isEmpty(userId)){
                    Log.i(TAG, "PrivacyUtils run: 1");
                    return;
                }

                String privateStatus=getPrivateStatus();
                String userStatus=getUserStatus();
                String status=String.valueOf(privacy);
                Log.i(TAG, "PrivacyUtils status:" + privateStatus + "==" + userStatus+"==="+status);
                // The request is skipped only when both stored values match: the same consent text
                // and the same non-empty user id. Example: stored "true" and "42", with consent
                // true and user 42, returns here; user 43, or consent false, goes on to send.
                if(TextUtils.equals(privateStatus,status)){
                    Log.i(TAG, "PrivacyUtils run: 2");
                    if(TextUtils.equals(userId,userStatus) && !TextUtils.isEmpty(userStatus)){
                        Log.i(TAG, "PrivacyUtils run: 3");
                        return;
                    }
                }

                JSONObject params=PeldaDexHttpUtils.getconfigParams();
                params.put("userID",userId);
                params.put("collectAuthorization",privacy?1:2);
                Log.i(TAG, "PrivacyUtils params:"+params.toString());
                RequestResult results = PeldaDexHttpUtils.sendEncPostNew(PathConstants.getInstance().getPrivateGrantUrl(), params);
                if (results != null && results.getStatus() == NetworkSuccessStatus.OK) {
                    JSONObject object=results.getmResponseJson();
                    int state=object.optInt("state");
                    // Both values are saved together and only on state 1, so a rejected or failed
                    // request keeps the old pair and the next run sends again.
                    if(state==1){
                        savePrivacyStatus(String.valueOf(privacy));
                        saveUserStatus(userId);
                        Log.i(TAG, "PrivacyUtils run: 4");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}

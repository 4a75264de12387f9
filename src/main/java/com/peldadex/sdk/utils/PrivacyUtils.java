package com.peldadex.sdk.utils;

import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.PeldaDexArea;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.PeldaDexUtils;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.utils.network.NetworkSuccessStatus;
import com.peldadex.sdk.utils.network.RequestResult;

import org.json.JSONObject;

public class PrivacyUtils {
    private static final String TAG = "PeldaDexSDK";
    private static final String PREF_PRIVACY_STATUS = "pref_privacy_status";
    private static final String PREF_PRIVACY_USER_STATUS = "pref_privacy_user_status";

    public static void privacyUpdate() {
        if (PeldaDexSDK.getInstance().getPeldaDexArea() == PeldaDexArea.CN) {
            PeldaDexUtils.getThreadPool().submit(new PrivacyUpdateRequest());
        } else {
            PeldaDexUtils.getThreadPool().submit(new PrivacyUpdateRequestForOversea());
        }
    }

    private static void savePrivacyStatus(String status){
        SharedPreferenceUtil.getInstance(PeldaDexSDK.getInstance().getApplication()).putString(PREF_PRIVACY_STATUS, status);
    }

    private static String getPrivateStatus(){
        return SharedPreferenceUtil.getInstance(PeldaDexSDK.getInstance().getApplication()).getString(PREF_PRIVACY_STATUS);
    }

    private static void saveUserStatus(String status){
        SharedPreferenceUtil.getInstance(PeldaDexSDK.getInstance().getApplication()).putString(PREF_PRIVACY_USER_STATUS, status);
    }

    private static String getUserStatus(){
        return SharedPreferenceUtil.getInstance(PeldaDexSDK.getInstance().getApplication()).getString(PREF_PRIVACY_USER_STATUS);
    }

    static class PrivacyUpdateRequestForOversea implements Runnable{
        @Override
        public void run() {
            try {
                boolean privacy=PeldaDexSDK.getInstance().isCustomPrivacyPolicyAccepted();
                if(!privacy){
                    Log.i(TAG, "PrivacyUtils oversea run: 1");
                    return;
                }
                String privateStatus=getPrivateStatus();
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
                    String result=results.getContent();
                    JSONObject object=new JSONObject(result);
                    int state=object.optInt("state");
                    // Status is stored only when the server answers state 1, so failed or rejected
                    // requests are retried on the next call.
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
                XmToken xmToken = XmToken.getInstance();
                String userId="";
                if(xmToken!=null){
                    // String concatenation turns a null user id into the text "null", which counts
                    // as non-empty below.
                    userId += xmToken.getUserId();
                }
                // Skips only when the policy is not accepted and no user is known. A declined
                // policy with a signed-in user is still reported, with collectAuthorization 2.
                if(!privacy&&TextUtils.isEmpty(userId)){
                    Log.i(TAG, "PrivacyUtils run: 1");
                    return;
                }

                String privateStatus=getPrivateStatus();
                String userStatus=getUserStatus();
                String status=String.valueOf(privacy);
                Log.i(TAG, "PrivacyUtils status:" + privateStatus + "==" + userStatus+"==="+status);
                if(TextUtils.equals(privateStatus,status)){
                    Log.i(TAG, "PrivacyUtils run: 2");
                    // With no user, such as accepted with userId "", the stored user is empty, so
                    // the request is sent again on every call.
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
                    String result=results.getContent();
                    JSONObject object=new JSONObject(result);
                    int state=object.optInt("state");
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

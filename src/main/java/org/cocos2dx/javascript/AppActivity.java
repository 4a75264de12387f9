/*
 * Runs the game's start-up and login from one activity. onCreate wires the JavaScript bridge,
 * registers this activity for auth results and starts MiGameSdk. Each lifecycle callback is passed
 * to MiGameSdk and, where it has a hook, to ReportHelper. The init result starts ad reporting and,
 * for one code, the login. Every login outcome from MiGameSdk or PeldaDexSDK ends in loginToGame
 * or loginFailed, which report it and call into the game.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.ReportSDK;
import com.peldadex.sdk.adreport.ReportHelper;
import com.peldadex.sdk.adreport.ReportInfo;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.utils.PrivacyUtils;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.OnVisitorLinkCallback;
import com.xiaomi.mgp.sdk.OnVisitorRegisterCallback;
import com.xiaomi.mgp.sdk.SDKListener;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;
import com.xiaomi.mgp.sdk.presenter.UserProxy;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.security.MessageDigest;
import java.util.Map;

/**
 * The game's activity: sets up the native platform the game's JavaScript calls, starts the
 * account SDK and ad reporting, and hands the SDK's results on to the game.
 */
public class AppActivity extends Cocos2dxActivity implements SDKListener, PeldaDexSDK.AuthListener {
    private static final String TAG = "AppActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bridge is set up before MiGameSdk.init, so it is ready before any SDK result
        // arrives.
        WDNativePlatform.getInstance().initApp(this);
        PeldaDexSDK.getInstance().setAuthListener(this);
        // This activity is both the context and the SDKListener that receives every result below.
        MiGameSdk.getInstance().init(this, this);
        MiGameSdk.getInstance().onCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        MiGameSdk.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MiGameSdk.getInstance().onResume();
        ReportHelper.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MiGameSdk.getInstance().onPause();
        ReportHelper.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MiGameSdk.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MiGameSdk.getInstance().onDestroy();
        ReportHelper.getInstance().onDestory();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ReportHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MiGameSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onInitResult(int code, String msg) {
        // The game hears the raw init code first, whatever it is; ad reporting is set up
        // afterwards.
        WDNativePlatform.getInstance().initcallJS(String.valueOf(code));
        PeldaDexSDK sdk = PeldaDexSDK.getInstance();
        // The privacy choice is copied into the report settings before ReportHelper.init, so
        // reporting starts with the current consent.
        ReportSDK.getInstance().getConfigs().setCustomPrivacyPolicyAccepted(sdk.isCustomPrivacyPolicyAccepted());
        PrivacyUtils.privacyUpdate();
        try {
            // App id, key and channel come from PeldaDexSDK settings. LOG_ENABLE defaults to
            // "false", and any text other than "true" (in any case) also leaves logging off. A
            // failure here is only logged, so the login below still runs.
            ReportHelper.getInstance().init(this, new ReportInfo(sdk.setting("FC_APP_ID", null), sdk.setting("FC_APP_KEY", null),
                    sdk.setting("FC_CHANNEL", null), sdk.isCustomPrivacyPolicyAccepted(),
                    Boolean.parseBoolean(sdk.setting("LOG_ENABLE", "false"))));
        } catch (Exception e) {
            Log.e(TAG, "ad reporting not started", e);
        }
        // Only init code 51810 starts the login here; for any other code no login starts.
        if (code == 51810) {
            UserProxy.getInstance().login(this);
        }
    }

    @Override
    public void onLoginResult(int code, MiGameUser user) {
        // Only code 51001 with a user counts as success. Every other case, including 51001 without
        // a user, goes to the game as a failure with its code.
        if (code == 51001 && user != null) {
            loginToGame(String.valueOf(user.getUserId()), user.getToken(), user.isTouristAccount(),
                    String.valueOf(user.getChannelId()));
        } else {
            loginFailed(code);
        }
    }

    @Override
    public void onAuthResult(UToken token) {
        // A PeldaDexSDK login takes its channel from the report settings. A MiGameSdk login uses
        // the user's own channel id instead.
        if (token.isSuc()) {
            loginToGame(String.valueOf(token.getUserId()), token.getToken(), token.isTouristAccount(),
                    String.valueOf(ReportSDK.getInstance().getConfigs().getChannelId()));
        } else {
            loginFailed(token.getCode());
        }
    }

    @Override
    public void onResult(int code, String msg) {
        // Any generic result is treated as a failed login with its code.
        loginFailed(code);
    }

    @Override
    public void onLinkVisitorResult(int code, MiGameUser user, OnVisitorLinkCallback callback) {
        // The game hears every link result. The SDK's callback is told of success only for code
        // 50001 and is otherwise not called.
        WDNativePlatform.getInstance().bindcallJS(String.valueOf(code));
        if (code == 50001 && callback != null) {
            callback.onVisitorLinkFinished(true, String.valueOf(user.getUserId()));
        }
    }

    @Override
    public void onLogoutResult(int code, String msg) {
        Log.d(TAG, "onLogoutResult " + code + " " + msg);
        ReportHelper.getInstance().onLogout();
    }

    @Override
    public void onPayResult(int code, int channelId, String msg) {
        Log.d(TAG, "onPayResult " + code + " channel " + channelId + " " + msg);
    }

    @Override
    public void onQueryProductsResult(int code, Map<String, MiGameProduct> products) {
        Log.d(TAG, "onQueryProductsResult " + code + " " + products);
    }

    @Override
    public void onShareResult(int code, String msg) {
        Log.d(TAG, "onShareResult " + code + " " + msg);
    }

    @Override
    public void onGenerateVisitorResult(boolean result, OnVisitorRegisterCallback callback) {
        Log.d(TAG, "onGenerateVisitorResult " + result);
    }

    private void loginFailed(int code) {
        // Empty ids with false tell ReportHelper the login did not succeed.
        ReportHelper.getInstance().onLoginFinished("", "", false);
        WDNativePlatform.getInstance().loginCallJS(String.valueOf(code));
    }

    private void loginToGame(String userId, String token, boolean isTourist, String channelId) {
        ReportHelper.getInstance().onLoginFinished(userId, channelId, true);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Besides the account, the game gets the sub-channel, the screen size in pixels and the
        // signing fingerprint, all as strings.
        WDNativePlatform.getInstance().callCreator(userId, token, isTourist, channelId,
                String.valueOf(ReportSDK.getInstance().getConfigs().getSubChannelId()),
                String.valueOf(metrics.widthPixels), String.valueOf(metrics.heightPixels), signingSha1());
    }

    /** The SHA-1 of the app's signing certificate, as colon-separated hex; "" when unsigned. */
    private String signingSha1() {
        try {
            Signature[] signatures = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            StringBuilder sha1 = new StringBuilder();
            // Only the first certificate is hashed. Each byte gives two upper-case hex digits
            // joined by colons, so bytes 0x0A and 0xFF give "0A:FF".
            for (byte b : MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray())) {
                sha1.append(sha1.length() == 0 ? "" : ":").append(String.format("%02X", b));
            }
            return sha1.toString();
        } catch (Exception e) {
            // A failed lookup or digest gives "", the same as an unsigned package.
            return "";
        }
    }
}

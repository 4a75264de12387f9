/*
 * Connects a Cocos2d-x JavaScript game to native Android services. It sets up an ad SDK chosen by
 * Config.Channel, shows rewarded video ads and submits payment orders parsed from JSON. Results go
 * back to the game as calls to window functions, evaluated on the GL thread. A lazily created
 * singleton holds the AppActivity stored by initApp, and every method that reaches the game or
 * starts a payment uses that activity, so getInstance and initApp must run first. A static
 * timestamp lets isFastClick throttle repeated requests.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.anythink.core.api.ATSDK;
import com.huawei.openalliance.ad.inter.HiAd;
import com.rcgame.sdk.RCGameSDK;
import com.rcgame.sdk.base.callback.RCPaymentCallback;
import com.rcgame.sdk.base.model.RCOrderInfo;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class WDNativePlatform {
    public static final String TAG = "RCGameSDK";

    /**
     * Created on the first getInstance call; the static payment method reads this field directly
     * rather than going through getInstance.
     */
    private static WDNativePlatform instance = null;
    /**
     * Assigned only in initApp; every JS callback method and payment dereference it.
     */
    public AppActivity activity;

    public static WDNativePlatform getInstance() {
        if (instance == null) {
            instance = new WDNativePlatform();
        }
        return instance;
    }

    /**
     * Stores the activity before anything else, then compares Config.Channel against the channel
     * constants to pick one branch. Three channels share the rewarded-ad setup, one only enables
     * ad logging, one only logs, and any other channel just keeps the stored activity.
     */
    public void initApp(AppActivity activity) {
        Log.d(TAG, "===========initApp");
        this.activity = activity;
        if (Config.Channel == Config.OfficialApk || Config.Channel == Config.ShieldApk || Config.Channel == Config.ShieldMagicApk) {
            Log.e(TAG, "Topon广告初始化");
            //打开调试日志
            ATSDK.setNetworkLogDebug(true);
            //初始化TopOn
            ATSDK.init(activity.getApplicationContext(), Config.GAME_ID, Config.APP_KEY);
            ATSDK.integrationChecking(activity.getApplicationContext());
            //激励视频广告初始化
            RewardVideoAd.getInstance().init(activity);

        } else if (Config.Channel == Config.HuaweiApk) {
            Log.d(TAG, "华为广告初始化");
            HiAd.getInstance(this.activity).initLog(true, Log.INFO);/////////广告打印日志
        } else if (Config.Channel == Config.XiaomiApk) {
            Log.d(TAG, "小米更换ToponID广告初始化");

        }
    }

    public static void showAD() {
        Log.d(TAG, "============showAd");
        RewardVideoAd.getInstance().showAd();
    }

    /**
     * JSONObject.get throws JSONException when a key is missing; the catch only prints it, so no
     * order is sent and no JS callback fires. The (int) casts need payMoney, level and vipLv to be
     * JSON integers, e.g. payMoney 600 is sent as "600".
     */
    public static void payment(String orderJson) {
        Log.e(TAG, orderJson);

        RCOrderInfo rcOrderInfo = new RCOrderInfo();
        try {
            JSONObject jsonObject = new JSONObject(orderJson);
            rcOrderInfo.setExtraParams((String) jsonObject.get("extraParams"));
            rcOrderInfo.setPayMoney(Integer.toString((int) jsonObject.get("payMoney")));
            rcOrderInfo.setProdectId((String) jsonObject.get("productId"));
            rcOrderInfo.setProductName((String) jsonObject.get("productName"));
            rcOrderInfo.setProductDesc((String) jsonObject.get("productDesc"));
            rcOrderInfo.setRoleId((String) jsonObject.get("roleId"));
            rcOrderInfo.setLevel(Integer.toString((int) jsonObject.get("level")));
            rcOrderInfo.setRoleName((String) jsonObject.get("roleName"));
            rcOrderInfo.setCpServerId((String) jsonObject.get("cpServerId"));
            rcOrderInfo.setServerName((String) jsonObject.get("serverName"));
            rcOrderInfo.setVipLv(Integer.toString((int) jsonObject.get("vipLv")));
            rcOrderInfo.setCpOrderId((String) jsonObject.get("cpOrderId"));

            // Payment success reports code "1" and failure code "2" through paycallJS; order
            // creation is only logged.
            RCGameSDK.getInstance().pay(instance.activity, rcOrderInfo, new RCPaymentCallback() {
                @Override
                public void onPaySuccess(String orderId) {
                    Log.e(TAG, "支付成功:" + orderId);
                    WDNativePlatform.getInstance().paycallJS("1");
                }

                @Override
                public void onPayFailed(String orderId, String msg) {
                    Log.e(TAG, "支付失败:" + orderId + " /原因:" + msg);
                    WDNativePlatform.getInstance().paycallJS("2");
                }

                @Override
                public void onCreateOrderSuccess(String orderId) {
                    Log.e(TAG, "创建订单号成功:" + orderId);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The JS callback methods below share this pattern: log, then post to the GL thread, where
     * Cocos2d-x runs its JS engine. Here param goes unescaped into a single-quoted literal, so it
     * must not contain a quote or a backslash.
     */
    public void callJS(final String param) {
        Log.d("WDNP", param);
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.wdNativeVideoResult('" + param + "')");
            }
        });
    }

    public void initcallJS(final String code) {
        Log.d("WDNP", code);
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.wdNativeInitResult('" + code + "')");
            }
        });
    }

    public void paycallJS(final String code) {
        Log.d("WDNP", code);
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.wdPaymentResult('" + code + "')");
            }
        });
    }

    public void bindcallJS(final String code) {
        Log.d("WDNP", code);
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.wdTouristBindResult('" + code + "')");
            }
        });
    }

    /**
     * Unlike the other callbacks, this one escapes its argument. Backslashes are escaped before
     * quotes so that the backslashes added for quotes are not doubled; a'b becomes a\'b.
     */
    public void paramCallJS(final String jsonStr) {
        Log.d("WDNP", jsonStr);
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // escape for embedding inside a single-quoted JS string literal
                Cocos2dxJavascriptJavaBridge.evalString("window.wdParamCallback('" + jsonStr.replace("\\", "\\\\").replace("'", "\\'") + "')");
            }
        });
    }

    public void tipCallJS(final String code) {
        Log.d("WDNP", code);
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.wdTipCallback('" + code + "')");
            }
        });
    }

    public void loginCallJS(final String code) {
        Log.d("WDNP", code);
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.wdNativeLoginCancelResult('" + code + "')");
            }
        });
    }


    /**
     * Collects the login fields into a map on the GL thread and passes it to the game as one
     * escaped JSON string.
     */
    public void callCreator(final String userId, final String token, final boolean isTourist, final String channelID, final String subchannelID, final String width, final String height,final String sha1) {
        Log.d("WDNP", userId + token + isTourist);
        // Converts the flag to the "1"/"0" string expected in isTouristAccount; it is final
        // because the Runnable captures it.
        final String finalIsTourist = isTourist ? "1" : "0";
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                map.put("userID", userId);
                map.put("isTouristAccount", finalIsTourist);
                map.put("channelID", channelID);
                map.put("subchannelID", subchannelID);
                map.put("width", width);
                map.put("height", height);
                map.put("sha1", sha1);
                // escape for embedding inside a single-quoted JS string literal
                String json = new JSONObject(map).toString().replace("\\", "\\\\").replace("'", "\\'");
                Cocos2dxJavascriptJavaBridge.evalString("window.wdNativeLoginResult('" + json + "')");
            }
        });
    }

    /**
     * Time of the last accepted request, shared by all callers of isFastClick.
     */
    private static long mLastClickTime = 0;
    private static final long CLICK_INTERVAL = 500;

    /**
     * Returns true when called within CLICK_INTERVAL (500 ms) of the last accepted call. Only
     * accepted calls move mLastClickTime: for calls at 0, 300 and 600 ms the results are false,
     * true, false, because 600 minus 0 is not below 500.
     */
    protected static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - mLastClickTime < CLICK_INTERVAL) {
            Log.e(TAG, "现在没到时间可以调取广告" + (System.currentTimeMillis() - mLastClickTime));
            return true;
        }
        mLastClickTime = time;
        return false;
    }


}

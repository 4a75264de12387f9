// Stand-in for the Chuanglan (Shanyan) one-key mobile sign-in SDK (com.chuanglan.shanyan_sdk), written from
// the callers in plugins/mobile/thirds/SYOauthMobile. Plain: no carrier is asked. By default this device has
// no number to offer (prefetch and sign-in fail, so the SMS-code path shows); a run gives one with
// offerNumber(..). Prefetch and sign-in answer a moment later, on the main thread.
// The sign-in token is "sy-token:" + the number, which the server stand-in (AccountRoutes) reads back.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.LoginAuthListener;

import org.json.JSONObject;

public class OneKeyLoginManager {
    public static final String TOKEN_PREFIX = "sy-token:";
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private volatile String number;
    private volatile String telecom = "CMCC";
    private volatile int initCalls;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    /** For runs: the number (and carrier code CMCC/CUCC/CTCC) this device offers; null offers none. */
    public void offerNumber(String number, String telecom) {
        this.number = number;
        this.telecom = telecom;
    }

    /** For runs: how many times init has been called. */
    public int initCalls() {
        return initCalls;
    }

    public void init(Context context, String appId, InitListener listener) {
        initCalls++;
        if (listener != null) {
            listener.getInitStatus(1022, "{\"appId\":\"" + appId + "\"}");
        }
    }

    /**
     * The SDK drops its cached prefetch result here; this stub keeps no cache and reads the
     * offered number afresh on each call.
     */
    public void clearScripCache(Context context) {
    }

    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        final String offered = number;
        later(new Runnable() {
            @Override
            public void run() {
                if (offered == null) {
                    listener.getPhoneInfoStatus(1023, "{\"innerDesc\":\"no number on this device\"}");
                    return;
                }
                JSONObject result = new JSONObject();
                try {
                    result.put("number", offered.substring(0, 3) + "****" + offered.substring(offered.length() - 4));
                    result.put("telecom", telecom);
                    result.put("protocolUrl", "https://example.invalid/carrier-protocol");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.getPhoneInfoStatus(1022, result.toString());
            }
        });
    }

    public void loginAuth(final LoginAuthListener listener) {
        final String offered = number;
        // No authorization page is shown and no carrier is asked, unlike the SDK; the answer comes
        // about 100 ms later, through later(), on the main looper.
        later(new Runnable() {
            @Override
            public void run() {
                if (offered == null) {
                    listener.getLoginTokenStatus(1023, "{\"innerDesc\":\"no number on this device\"}");
                    return;
                }
                listener.getLoginTokenStatus(1000, "{\"token\":\"" + TOKEN_PREFIX + offered + "\"}");
            }
        });
    }

    private static void later(final Runnable task) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(task);
            }
        }, "shanyan-standin").start();
    }
}

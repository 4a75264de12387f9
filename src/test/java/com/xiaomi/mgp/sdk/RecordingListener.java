/*
 * Turns each SDK callback into a string in a list that tests poll with waitUntil and contains.
 * Only logout keeps its message; pay, product and share results keep just the code, and the link
 * callback also stores the user. For example, onLogoutResult(51013, "x") adds "logout:51013:x".
 */
package com.xiaomi.mgp.sdk;

import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test listener keeping every result as "kind:code[:detail]". */
public class RecordingListener implements SDKListener {
    /**
     * Thread-safe, because callbacks can be added while a test thread is reading the list.
     */
    public final List<String> results = new CopyOnWriteArrayList<>();
    /**
     * Volatile so the polling thread sees a user set by a callback on another thread.
     */
    public volatile MiGameUser linkedUser;

    @Override public void onInitResult(int code, String msg) { results.add("init:" + code); }
    @Override public void onLoginResult(int code, MiGameUser user) { results.add("login:" + code); }
    @Override public void onLogoutResult(int code, String msg) { results.add("logout:" + code + ":" + msg); }
    @Override public void onPayResult(int code, int channelId, String msg) { results.add("pay:" + code); }
    @Override public void onQueryProductsResult(int code, Map<String, MiGameProduct> products) { results.add("products:" + code); }
    @Override public void onShareResult(int code, String msg) { results.add("share:" + code); }
    @Override public void onGenerateVisitorResult(boolean result, OnVisitorRegisterCallback callback) { results.add("visitor:" + result); }

    @Override
    public void onLinkVisitorResult(int code, MiGameUser user, OnVisitorLinkCallback callback) {
        linkedUser = user;
        results.add("link:" + code);
    }
}

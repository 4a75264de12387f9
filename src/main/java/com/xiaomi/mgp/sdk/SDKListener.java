/*
 * Callbacks the game implements to receive each SDK outcome. Each carries a result code or flag
 * plus the payload for that operation. The two visitor callbacks also hand over an object through
 * which the game answers.
 */
package com.xiaomi.mgp.sdk;

import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;

import java.util.Map;

/**
 * The game's listener for the SDK results.
 */
public interface SDKListener {

    void onInitResult(int code, String msg);

    void onLoginResult(int code, MiGameUser user);

    void onLogoutResult(int code, String msg);

    void onPayResult(int code, int channelId, String msg);

    void onQueryProductsResult(int code, Map<String, MiGameProduct> products);

    void onShareResult(int code, String msg);

    void onGenerateVisitorResult(boolean result, OnVisitorRegisterCallback callback);

    void onLinkVisitorResult(int code, MiGameUser user, OnVisitorLinkCallback callback);
}

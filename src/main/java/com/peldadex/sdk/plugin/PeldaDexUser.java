/*
 * Answers which user functions the account SDK's plugin configuration allows and reports a
 * generated visitor back to it.
 */
package com.peldadex.sdk.plugin;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.utils.PluginParams;

/**
 * The channel's user functions, as the account SDK has them configured.
 */
public class PeldaDexUser {

    private static final String METHOD_LOGIN = "login";
    private static final String METHOD_GENERATE_VISITOR = "generateVisitor";

    private static final PeldaDexUser INSTANCE = new PeldaDexUser();

    public static PeldaDexUser getInstance() {
        return INSTANCE;
    }

    /**
     * "login": a login plugin is configured; "generateVisitor": LOGIN_TYPES lists the visitor type.
     * Nothing is supported before the account SDK's init.
     */
    public boolean isSupport(String method) {
        // Read on each call, so the answer follows the current configuration.
        PluginParams params = MiGameSdk.getInstance().getPluginParams();
        if (params == null) {
            return false;
        }
        if (METHOD_LOGIN.equals(method)) {
            return !params.getUserPlugins().isEmpty();
        }
        if (METHOD_GENERATE_VISITOR.equals(method)) {
            // The visitor type is compared as a string, since the list holds strings; a null list
            // means no visitor support.
            return params.getLoginTypesList() != null
                    && params.getLoginTypesList().contains(String.valueOf(Constants.USER_VISITOR));
        }
        // Any other method name, including null, is unsupported.
        return false;
    }

    /**
     * Tells the game a visitor account was made (SDKListener.onGenerateVisitorResult).
     */
    public void generateVisitor() {
        // Always reports success with a null second argument; it makes no request itself.
        MiGameSdk.getInstance().onGenerateVisitorCompleted(true, null);
    }
}

/*
 * Holds one shared base URL and builds each endpoint by joining it with a fixed method name. Every
 * request address therefore changes together when the base is set. The base is kept in a volatile
 * field, so a value set on one thread is seen by requests made on others.
 */
package com.xiaomi.mgp.sdk.constants;

/**
 * The SDK server's URLs: the base URL + "/" + the method name.
 */
public class UrlPath {

    private static final UrlPath INSTANCE = new UrlPath();

    private volatile String baseUrl = "";

    private UrlPath() {
    }

    public static UrlPath getInstance() {
        return INSTANCE;
    }

    /**
     * A trailing "/" is dropped so that every path has exactly one.
     */
    public void setBaseUrl(String baseUrl) {
        // Null becomes empty, and surrounding spaces are trimmed before any slashes are stripped.
        String url = baseUrl == null ? "" : baseUrl.trim();
        // Strips every trailing slash, not just one. For example, " base// " becomes "base", and
        // login() then returns "base/login".
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        // A single write of the finished value, so readers never see a half-trimmed base.
        this.baseUrl = url;
    }

    private String url(String method) {
        // Built on each call, so a later setBaseUrl applies to every path at once.
        return baseUrl + "/" + method;
    }

    public String login() {
        return url("login");
    }

    public String refreshToken() {
        return url("refreshToken");
    }

    public String createOrder() {
        return url("createOrder");
    }

    public String queryOrder() {
        return url("queryOrder");
    }

    public String validateReceipt() {
        return url("validateReceipt");
    }

    public String fetchConfigs() {
        return url("fetchConfigs");
    }

    public String fetchRealnameStratgy() {
        return url("fetchRealnameStratgy");
    }

    public String verifyRealnameUrl() {
        return url("verifyRealnameUrl");
    }

    public String realnameAuthUrl() {
        return url("realnameAuthUrl");
    }

    public String queryPurchaseLimitsUrl() {
        return url("queryPurchaseLimitsUrl");
    }

    public String getVerifyCode() {
        return url("getVerifyCode");
    }

    public String getVerifyCodeV3() {
        return url("getVerifyCodeV3");
    }

    public String platformAccountBind() {
        return url("platformAccountBind");
    }

    public String queryAccountBind() {
        return url("queryAccountBind");
    }

    public String queryAccountBindV3() {
        return url("queryAccountBindV3");
    }

    public String verifyBindInfoV3() {
        return url("verifyBindInfoV3");
    }

    public String modifyBindInfoV3() {
        return url("modifyBindInfoV3");
    }

    public String reportHeartbeat() {
        return url("reportHeartbeat");
    }

    public String reportMinorOnline() {
        return url("reportMinorOnline");
    }
}

/*
 * Joins the report server URL from PeldaDexSDK with fixed API paths.
 */
package com.peldadex.sdk.constants;

import com.peldadex.sdk.PeldaDexSDK;

/**
 * The publisher's server paths, on the report server that PeldaDexSDK's setting names.
 */
public class PathConstants {

    public static final String PATH_EVENT_REPORT = "/api/sdk/event/report";
    public static final String PATH_TOURIST_LOGIN = "/api/sdk/tourist/login";
    public static final String PATH_PRIVATE_GRANT = "/api/sdk/privacy/grant";

    private static final PathConstants INSTANCE = new PathConstants();

    public static PathConstants getInstance() {
        return INSTANCE;
    }

    /**
     * The base is read at each call, so a server URL set after class load is used. Each path
     * starts with a slash, so a base ending in one gives a double slash.
     */
    public String getEventReportUrl() {
        return PeldaDexSDK.getInstance().getReportServerUrl() + PATH_EVENT_REPORT;
    }

    public String getTouristLoginUrl() {
        return PeldaDexSDK.getInstance().getReportServerUrl() + PATH_TOURIST_LOGIN;
    }

    public String getPrivateGrantUrl() {
        return PeldaDexSDK.getInstance().getReportServerUrl() + PATH_PRIVATE_GRANT;
    }
}

/*
 * Eager singleton that PeldaDexSDK.onAppCreate fills with the application and ReportConfigs. Until
 * init runs, both getters return null, so code that reads them has to run after it. It also passes
 * session renewal on to RSession.
 */
package com.peldadex.sdk;

import android.app.Application;

import com.peldadex.sdk.utils.RSession;

/**
 * Holds the application and the report settings that Analytics reads.
 */
public class ReportSDK {

    private static final ReportSDK INSTANCE = new ReportSDK();
    private Application application;
    private ReportConfigs configs;

    public static ReportSDK getInstance() {
        return INSTANCE;
    }

    /**
     * A second call replaces both values.
     */
    public void init(Application application, ReportConfigs configs) {
        this.application = application;
        this.configs = configs;
    }

    public ReportConfigs getConfigs() {
        return configs;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Starts a new API session (RSession's sdk_temp_id).
     */
    public void updateASession() {
        RSession.get().updateASession();
    }
}

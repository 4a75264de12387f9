/*
 * Holds two random UUID identifiers for the process: a lifecycle session fixed when the singleton
 * is built, and an API session that stays null until updateASession first sets it.
 */
package com.peldadex.sdk.utils;

import android.util.Log;

import java.util.UUID;

public class RSession {

    /**
     * Volatile so the double-checked locking in Init publishes a fully built instance to other
     * threads.
     */
    private static volatile RSession sInstance;
    private String lifeCycleSession;
    private String apiSession;

    public static RSession get() {
        if (sInstance == null) {
            Init();
        }
        return sInstance;
    }

    RSession() {
        Log.i("RSession", "RSession create lifeCycle session");
        this.lifeCycleSession = UUID.randomUUID().toString();
    }

    /**
     * Method to construct singleton instance
     */
    public static void Init() {
        if (sInstance == null) {
            synchronized (RSession.class) {
                if (sInstance == null) {
                    sInstance = new RSession();
                }
            }
        }
    }

    public String getLSession() {
        return lifeCycleSession;
    }

    public String getASession() {
        return apiSession;
    }

    /**
     * Each call replaces the previous API session; getASession returns null before the first call.
     */
    public void updateASession() {
        this.apiSession = UUID.randomUUID().toString();
    }


}

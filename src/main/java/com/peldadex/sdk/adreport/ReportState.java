/*
 * Process-wide active flag; it is volatile so that a write on the UI thread is seen by the threads
 * building beans, and the last write wins.
 */
package com.peldadex.sdk.adreport;

/**
 * Whether the player is active: set by confirmed heartbeats and by activities resuming, cleared
 * when an activity pauses. Every report carries it.
 */
public class ReportState {
    private static volatile boolean sActive;

    public static void setActive(boolean active) {
        sActive = active;
    }

    public static boolean isActive() {
        return sActive;
    }
}

/*
 * Pairs each timed stretch with an int code and a tip string, both passed to the duration event.
 */
package com.peldadex.sdk.utils;

/**
 * The timed stretches of the SDK: its init, and how long the login and bind pages take to show.
 */
public enum DurationType {
    D_INIT_MGP(1, "165.63.0.1.1"),
    D_LOGIN_PAGE(2, "165.54.0.1.2459"),
    D_BIND_PAGE(3, "165.57.0.1.2463");

    private final int code;
    private final String tip;

    DurationType(int code, String tip) {
        this.code = code;
        this.tip = tip;
    }

    public int getCode() {
        return code;
    }

    public String getTip() {
        return tip;
    }
}

/*
 * Maps each ad network to the lowercase string it is known by, topon for TOPON.
 */
package com.peldadex.sdk.adreport.enu;

/**
 * The ad network that served an ad.
 */
public enum AdGroup {
    TOPON("topon");

    private final String name;

    AdGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

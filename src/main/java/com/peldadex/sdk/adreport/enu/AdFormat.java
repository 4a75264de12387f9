/*
 * Names the four ad formats a report can carry.
 */
package com.peldadex.sdk.adreport.enu;

/**
 * Ad format; its name is the value reported. AT is the interstitial.
 */
public enum AdFormat {
    BANNER, AT, SPLASH, REWARD
}

/*
 * Lists the ad lifecycle events a report can name, from show and click to reward and playback.
 */
package com.peldadex.sdk.adreport.enu;

/**
 * Ad event; its name is the value reported.
 */
public enum AdEvent {
    REFRESHED, CLICK, CLOSE, SHOW, DEEPLINK, VIDEO_END, VIDEO_START, DISMISS, DOWNLOADCONFIRM, REWARD,
    AD_PLAY_END, AD_PLAY_FAILED, AD_PLAY_START
}

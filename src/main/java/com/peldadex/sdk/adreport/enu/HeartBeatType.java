/*
 * Declared in lowercase, so name() returns init, play or quit as written.
 */
package com.peldadex.sdk.adreport.enu;

/**
 * Heartbeat type; the first beat of a session is init, the later ones play, the last one quit.
 */
public enum HeartBeatType {
    init, play, quit
}

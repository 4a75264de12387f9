/*
 * Lists the analytics event kinds, each pairing an enum constant with the wire name that entities
 * put in their event field, for example PAY with "order" and CRASH with "collapse". value() maps a
 * string back to a constant.
 */
package com.peldadex.sdk.analytics;

import android.text.TextUtils;

public enum EventType {
    LOGIN("login"),
    PAY("order"),
    VIEW("view"),
    EXPOSE("expose"),
    CLICK("click"),
    CRASH("collapse"),
    BEHAVIOR("game_behavior"),
    ADREPORT("ad_report"),
    BIND("bind"),
    DURATION("duration");

    /**
     * The wire name. Analytics compares it against an entity's event to pick ref tip handling and
     * the ac value.
     */
    private String name;

    private EventType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Accepts either the constant's name or its wire name, so "PAY" and "order" both return PAY.
     * toString is not overridden, so it gives the constant's name. A null or unmatched string
     * returns null.
     */
    public static EventType value(String eventName) {
        if (TextUtils.equals(eventName, LOGIN.toString()) || TextUtils.equals(eventName, LOGIN.getName())) {
            return LOGIN;

        } else if (TextUtils.equals(eventName, PAY.toString()) || TextUtils.equals(eventName, PAY.getName())) {
            return PAY;

        } else if (TextUtils.equals(eventName, VIEW.toString()) || TextUtils.equals(eventName, VIEW.getName())) {
            return VIEW;

        } else if (TextUtils.equals(eventName, EXPOSE.toString()) || TextUtils.equals(eventName, EXPOSE.getName())) {
            return EXPOSE;

        } else if (TextUtils.equals(eventName, CLICK.toString()) || TextUtils.equals(eventName, CLICK.getName())) {
            return CLICK;

        } else if (TextUtils.equals(eventName, CRASH.toString()) || TextUtils.equals(eventName, CRASH.getName())) {
            return CRASH;

        } else if (TextUtils.equals(eventName, BEHAVIOR.toString()) || TextUtils.equals(eventName, BEHAVIOR.getName())) {
            return BEHAVIOR;

        } else if (TextUtils.equals(eventName, ADREPORT.toString()) || TextUtils.equals(eventName, ADREPORT.getName())) {
            return ADREPORT;

        } else if (TextUtils.equals(eventName, BIND.toString()) || TextUtils.equals(eventName, BIND.getName())) {
            return BIND;
        }
        else if (TextUtils.equals(eventName, DURATION.toString()) || TextUtils.equals(eventName, DURATION.getName())) {
            return DURATION;
        }
        return null;
    }
}

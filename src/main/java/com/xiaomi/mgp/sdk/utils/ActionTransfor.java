/*
 * Extra keys and result values by which a hosted view tells its activity to go forward or cancel.
 */
package com.xiaomi.mgp.sdk.utils;

/**
 * What a hosted view asks of its activity (BaseView.post_data_action).
 */
public class ActionTransfor {

    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_CODE = "code";

    public enum ActionResult {
        ACTION_FORWARD,
        ACTION_CANCEL
    }
}

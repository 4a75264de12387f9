/*
 * Holds the real-name strategy parsed from one JSON object: a bizId, the heartbeat switch and
 * three flags each for login and pay (check runs, check must pass, dialog allowed). All values are
 * read once in the constructor and are immutable afterwards.
 */
package com.xiaomi.mgp.sdk.plugins.protection;

import org.json.JSONObject;

/**
 * The real-name strategy answered by fetchRealnameStratgy: for login and for pay whether the check
 * runs, whether it must pass and whether the fill-in dialog may be shown; plus the heartbeat switch.
 * Flags are 1 (on) or 0 (off).
 */
public class RealnameConfigs {

    private final String bizId;
    private final boolean heartbeatEnable;
    private final boolean loginCheckEnable;
    private final boolean loginCheckMust;
    private final boolean loginCheckDialogEnable;
    private final boolean payCheckEnable;
    private final boolean payCheckMust;
    private final boolean payCheckDialogEnable;

    public RealnameConfigs(JSONObject json) {
        // optString yields an empty string, not null, when "bizId" is absent.
        bizId = json.optString("bizId");
        // optInt gives 0 for a missing or non-numeric key, so any flag that is absent, or holds
        // anything other than 1 (such as 2), reads as off.
        heartbeatEnable = json.optInt("heartStatus") == 1;
        loginCheckEnable = json.optInt("loginStatus") == 1;
        loginCheckMust = json.optInt("loginMust") == 1;
        loginCheckDialogEnable = json.optInt("loginDialog") == 1;
        payCheckEnable = json.optInt("payStatus") == 1;
        payCheckMust = json.optInt("payMust") == 1;
        payCheckDialogEnable = json.optInt("payDialog") == 1;
    }

    public String getBizId() {
        return bizId;
    }

    public boolean isHeartbeatEnable() {
        return heartbeatEnable;
    }

    public boolean isLoginCheckEnable() {
        return loginCheckEnable;
    }

    public boolean isLoginCheckMust() {
        return loginCheckMust;
    }

    public boolean isLoginCheckDialogEnable() {
        return loginCheckDialogEnable;
    }

    public boolean isPayCheckEnable() {
        return payCheckEnable;
    }

    public boolean isPayCheckMust() {
        return payCheckMust;
    }

    public boolean isPayCheckDialogEnable() {
        return payCheckDialogEnable;
    }

    @Override
    public String toString() {
        // Each group is printed as enable/must/dialog; for example "pay=true/false/true" means the
        // pay check runs, need not pass and may show the dialog.
        return "RealnameConfigs{bizId=" + bizId + ", heartbeat=" + heartbeatEnable
                + ", login=" + loginCheckEnable + "/" + loginCheckMust + "/" + loginCheckDialogEnable
                + ", pay=" + payCheckEnable + "/" + payCheckMust + "/" + payCheckDialogEnable + "}";
    }
}

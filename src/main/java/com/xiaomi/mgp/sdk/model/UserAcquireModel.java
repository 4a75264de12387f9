/*
 * Pairs a channel id with its bind status for one row of the link screen.
 */
package com.xiaomi.mgp.sdk.model;

/**
 * One channel offered on the account-link screen, with whether the account is already bound to it.
 */
public class UserAcquireModel {
    /**
     * Possible status values; the constructor does not check that status is one of them.
     */
    public static final int STATUS_NOT_BIND = 0;
    public static final int STATUS_HAS_BIND = 1;

    private final int channelId;
    private final int status;

    public UserAcquireModel(int channelId, int status) {
        this.channelId = channelId;
        this.status = status;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getStatus() {
        return status;
    }
}

/*
 * Holds the login type id for one entry of the login list, stored unchecked.
 */
package com.xiaomi.mgp.sdk.model;

/**
 * One login type offered on the login screen.
 */
public class UserLoginModel {
    private final int loginType;

    public UserLoginModel(int loginType) {
        this.loginType = loginType;
    }

    public int getLoginType() {
        return loginType;
    }
}

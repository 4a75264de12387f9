/*
 * Fixed pairs of a numeric type and a text tag, one per way of mobile login, readable through
 * getters and never changed.
 */
package com.xiaomi.mgp.sdk.plugins.mobile.constant;

/**
 * The two ways of a mobile login. The code is the MobileBean type (the same values as
 * MobileUtils.mobile_vc and mobile_sy); the desc is the "subChannel" the server's loginConfig names.
 */
public enum MobileType {
    verfiyCode(23003, "verifycode"),
    shanyanAuth(23002, "shanyan");

    private final int code;
    private final String desc;

    MobileType(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}

// Stand-in for the Chuanglan (Shanyan) one-key sign-in SDK's number prefetch callback (plain; see OneKeyLoginManager).
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {
    /** code 1022 = a number is offered; result is JSON with number, telecom, protocolUrl */
    void getPhoneInfoStatus(int code, String result);
}

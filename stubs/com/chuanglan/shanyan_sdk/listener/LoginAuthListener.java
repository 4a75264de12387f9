// Stand-in for the Chuanglan (Shanyan) one-key sign-in SDK's sign-in callback (plain; see OneKeyLoginManager).
package com.chuanglan.shanyan_sdk.listener;

public interface LoginAuthListener {
    /** code 1000 = signed in; result is JSON with the one-key token */
    void getLoginTokenStatus(int code, String result);
}

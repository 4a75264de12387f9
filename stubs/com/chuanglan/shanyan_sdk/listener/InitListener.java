// Stand-in for the Chuanglan (Shanyan) one-key sign-in SDK's init callback (plain; see OneKeyLoginManager).
package com.chuanglan.shanyan_sdk.listener;

public interface InitListener {
    /** code 1022 = ready */
    void getInitStatus(int code, String result);
}

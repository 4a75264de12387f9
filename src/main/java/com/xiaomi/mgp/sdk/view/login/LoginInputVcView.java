/*
 * Code-entry panel that adds a stored phone number to InputVcViewBase: bindPhoneNum keeps the
 * number and shows it as the tip text, and getPhoneNum returns the kept value instead of reading
 * the view.
 */
package com.xiaomi.mgp.sdk.view.login;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class LoginInputVcView extends InputVcViewBase {
    private static final String MOBILE_AREA_CODE = "86";
    private String mPhoneNum;

    public LoginInputVcView(@NonNull Context context) {
        super(context);
        init();
    }

    public LoginInputVcView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
    }

    public void bindPhoneNum(String phoneNum) {
        this.mPhoneNum = phoneNum;
        setTipText(phoneNum);
    }

    public String getPhoneNum() {
        return mPhoneNum;
    }

}

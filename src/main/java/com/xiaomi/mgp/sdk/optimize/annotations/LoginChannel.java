package com.xiaomi.mgp.sdk.optimize.annotations;

import android.support.annotation.IntDef;

import com.xiaomi.mgp.sdk.constants.Constants;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The login channel ids the SDK knows (see PluginsUtil and Constants).
 */
@IntDef({Constants.USER_GOOGLE, Constants.USER_WECHAT, Constants.USER_TENCENTQQ, Constants.USER_FACEBOOK,
        Constants.USER_XIAOMI, Constants.USER_PLATFORM, Constants.USER_SIGN_IN_CUSTOM, Constants.USER_SIGN_IN_PHONE,
        Constants.USER_LINE, Constants.USER_SIGN_IN_FASTER, Constants.USER_VISITOR, Constants.USER_DEVICE_VISITOR})
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.PARAMETER)
public @interface LoginChannel {
}

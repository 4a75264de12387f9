package com.xiaomi.mgp.sdk.optimize.annotations;

import android.support.annotation.IntDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The login channel ids the SDK knows (see PluginsUtil and Constants).
 */
@IntDef({1, 4, 5, 9, 10, 13, 22, 23, 24, 25, 100, 101})
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.PARAMETER)
public @interface LoginChannel {
}

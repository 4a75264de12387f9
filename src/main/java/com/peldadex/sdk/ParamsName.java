/*
 * Field annotation holding the key an analytics bean field is sent under; RUNTIME retention is
 * what lets reflection see it while the app runs.
 */
package com.peldadex.sdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The wire name of an analytics bean field; BaseEntity.toMap reads it at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ParamsName {
    String value();
}

package com.xiaomi.mgp.sdk.db.base;

/**
 * How BaseDBManagerOperation.addOrUpdate compares its key column.
 */
public enum DataBaseTypeEnum {
    /** The key is compared as text. */
    STRING
}

package com.xiaomi.mgp.sdk.plugins.pay;

/**
 * A product as a pay channel describes it (the value type of the product query result).
 */
public class MiGameProduct {
}

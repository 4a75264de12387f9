package com.xiaomi.mgp.sdk.plugins.pay;

/**
 * A finished purchase as a pay channel describes it.
 */
public class MiGamePurchase {
}

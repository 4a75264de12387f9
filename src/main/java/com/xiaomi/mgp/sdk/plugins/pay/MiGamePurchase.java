package com.xiaomi.mgp.sdk.plugins.pay;

import java.io.Serializable;

/**
 * A finished purchase as a pay channel describes it.
 */
public class MiGamePurchase implements Serializable {
}

package com.xiaomi.mgp.sdk.utils.net;

/**
 * A ConnectionV3 for the targeted sender (HttpSender.sendTargetPost), which calls back on the
 * calling thread.
 */
public class ConnectionTar extends ConnectionV3 {
}

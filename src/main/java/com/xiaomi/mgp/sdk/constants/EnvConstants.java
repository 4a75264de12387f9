/*
 * Compile-time switches for the build: a debug flag and a fixed debug server address.
 */
package com.xiaomi.mgp.sdk.constants;

/**
 * Build environment. In debug builds MiGameSdk.init uses HOST_SDK_BASE as the server.
 */
public class EnvConstants {

    public static final boolean IS_DEBUG = false;

    public static final String HOST_SDK_BASE = "http://127.0.0.1:8090";
}

/*
 * Set by ConnectionV3.post() from the HTTP status and whether the body parsed as JSON.
 */
package com.xiaomi.mgp.sdk.utils.net;

/**
 * How a request ended: OK means the server answered with a readable {"code","msg"} body, whatever
 * its code.
 */
public enum NetworkSuccessStatus {
    OK,
    NETWORK_ERROR,
    HTTP_ERROR,
    PARSE_ERROR
}

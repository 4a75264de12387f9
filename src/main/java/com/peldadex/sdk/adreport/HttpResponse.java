/*
 * Mutable holder for the report server's API code, which sendBeanReport fills only for an OK
 * reply.
 */
package com.peldadex.sdk.adreport;

/**
 * The report server's answer; code 1 is success, -1 when no readable answer came.
 */
public class HttpResponse {
    public int code = -1;
}

package com.peldadex.sdk.adreport;

/**
 * The report server's answer; code 1 is success, -1 an answer that is not the server's JSON.
 */
public class HttpResponse {
    public int code = -1;
}

/*
 * Immutable holder of one answer. Every failure path in ConnectionV3.post() passes null data,
 * which the constructor replaces with an empty object, so callers can read data without a null
 * check.
 */
package com.xiaomi.mgp.sdk.utils.net;

import org.json.JSONObject;

/**
 * One server answer: the status, the server's code and msg and its "data" object.
 */
public class RequestResult {

    private final NetworkSuccessStatus status;
    /**
     * The answer's "code", or -1 or -2 from ConnectionV3 when the request failed or the body was
     * unreadable.
     */
    private final int mApiCode;
    private final String errorMsg;
    private final JSONObject mResponseJson;

    public RequestResult(NetworkSuccessStatus status, int apiCode, String errorMsg, JSONObject data) {
        this.status = status;
        this.mApiCode = apiCode;
        this.errorMsg = errorMsg;
        // This is why getmResponseJson() never returns null.
        this.mResponseJson = data == null ? new JSONObject() : data;
    }

    public NetworkSuccessStatus getStatus() {
        return status;
    }

    public int getmApiCode() {
        return mApiCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * The "data" object of the answer (empty when there is none).
     */
    public JSONObject getmResponseJson() {
        return mResponseJson;
    }

    @Override
    public String toString() {
        return "RequestResult{status=" + status + ", code=" + mApiCode + ", msg=" + errorMsg + ", data=" + mResponseJson + "}";
    }
}

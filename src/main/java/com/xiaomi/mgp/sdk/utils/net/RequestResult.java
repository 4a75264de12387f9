package com.xiaomi.mgp.sdk.utils.net;

import org.json.JSONObject;

/**
 * One server answer: the status, the server's code and msg, its "data" object and the raw body.
 */
public class RequestResult {

    private final NetworkSuccessStatus status;
    private final int mApiCode;
    private final String errorMsg;
    private final JSONObject mResponseJson;
    private final String content;

    public RequestResult(NetworkSuccessStatus status, int apiCode, String errorMsg, JSONObject data, String content) {
        this.status = status;
        this.mApiCode = apiCode;
        this.errorMsg = errorMsg;
        this.mResponseJson = data == null ? new JSONObject() : data;
        this.content = content;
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

    /**
     * The raw body as received (null when nothing was received).
     */
    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "RequestResult{status=" + status + ", code=" + mApiCode + ", msg=" + errorMsg + ", data=" + mResponseJson + "}";
    }
}

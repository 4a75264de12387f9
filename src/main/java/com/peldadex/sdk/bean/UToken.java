/*
 * Holds the outcome of a tourist login as a code plus, on success, the account the server
 * returned.
 */
package com.peldadex.sdk.bean;

import org.json.JSONObject;

/**
 * Result of a tourist login: code 1 with the account the server gave, or the failure code alone.
 */
public class UToken {

    /**
     * Code 1 is success: the JSON constructor always sets it, and isSuc tests for it.
     */
    private final int code;
    private long userId;
    private String token = "";
    private boolean touristAccount;

    /**
     * Any code is kept as given, so passing 1 here gives a success with user id 0 and an empty
     * token.
     */
    public UToken(int code) {
        this.code = code;
    }

    /**
     * A successful answer: the server's data object (userId, token, isTouristAccount).
     */
    public UToken(JSONObject data) {
        this.code = 1;
        // The opt getters give 0, an empty string or false for a missing key, so a partial answer
        // still builds.
        this.userId = data.optLong("userId");
        this.token = data.optString("token");
        this.touristAccount = data.optBoolean("isTouristAccount");
    }

    public int getCode() {
        return code;
    }

    public boolean isSuc() {
        return code == 1;
    }

    public long getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public boolean isTouristAccount() {
        return touristAccount;
    }
}

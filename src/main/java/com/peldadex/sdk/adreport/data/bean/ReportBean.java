/*
 * Thin wrapper around one JSONObject that allows chained puts; toJson returns that same object,
 * not a copy, so later puts still change what a caller holds.
 */
package com.peldadex.sdk.adreport.data.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * One report: its fields, sent as one JSON object.
 */
public class ReportBean {
    private final JSONObject json;

    public ReportBean(JSONObject json) {
        this.json = json;
    }

    /**
     * A null value leaves the field out.
     */
    public ReportBean put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // A failed put, such as one with a NaN number, is printed and the field skipped, so
            // the chain keeps going.
            e.printStackTrace();
        }
        return this;
    }

    public ReportBean putAll(JSONObject fields) {
        Iterator<String> keys = fields.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each key goes through put, so a field of the same name already in this bean is
            // replaced.
            put(key, fields.opt(key));
        }
        return this;
    }

    public JSONObject toJson() {
        return json;
    }
}

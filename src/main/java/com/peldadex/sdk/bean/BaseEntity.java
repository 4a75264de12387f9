/*
 * Base of the analytics event beans: holds the event name and the tip and ref_tip keys, and turns
 * any subclass into a key-value map by reflection.
 */
package com.peldadex.sdk.bean;

import com.peldadex.sdk.ParamsName;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * An analytics event. The event name travels beside the map; every @ParamsName field of the bean
 * and its superclasses becomes one map entry, a null value becoming "".
 */
public class BaseEntity {

    private String event;
    @ParamsName(value = "tip")
    private String tip = "";
    /**
     * Starts null, so it is sent as the empty string unless setRefTip is called.
     */
    @ParamsName(value = "ref_tip")
    private String refTip;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setRefTip(String refTip) {
        this.refTip = refTip;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        try {
            // Walks from the concrete class up to, but not including, Object, so subclass fields
            // and the base's tip and ref_tip land in one map; a key declared twice keeps the
            // superclass's value, because superclasses are read later.
            for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    ParamsName name = field.getAnnotation(ParamsName.class);
                    if (name == null) {
                        continue;
                    }
                    // Needed because the annotated fields are private.
                    field.setAccessible(true);
                    Object value = field.get(this);
                    map.put(name.value(), value == null ? "" : value);
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            // Returns null, not a partial map, when a field cannot be read; callers must check.
            return null;
        }
        return map;
    }
}

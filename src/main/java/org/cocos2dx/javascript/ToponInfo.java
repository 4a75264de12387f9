/*
 * Mutable bean with a name and an id, both null until set. Values are kept exactly as given, and
 * toString shows both.
 */
package org.cocos2dx.javascript;

/**
 * One ad placement from the settings XML: its name and TopOn id.
 */
public class ToponInfo {
    private String name;
    private String id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "ToponInfo{name=" + name + ", id=" + id + "}";
    }
}

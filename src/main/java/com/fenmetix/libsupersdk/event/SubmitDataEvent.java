package com.fenmetix.libsupersdk.event;

import java.util.Map;

/**
 * Data the game submits (login, CreateRole, CreateOrder, Pay ...) for the tracking plugins.
 */
public class SubmitDataEvent {

    private final Map<String, String> data;

    public SubmitDataEvent(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** The value of key, "" when absent. */
    public String getData(String key) {
        String value = data.get(key);
        return value == null ? "" : value;
    }
}

package com.fenmetix.libsupersdk.model;

import java.util.Map;

/**
 * The result of a request to the SDK server.
 */
public class AResData {

    private final Map<String, String> data;

    public AResData(Map<String, String> data) {
        this.data = data;
    }

    /** The answer's result entries, null when the request failed. */
    public Map<String, String> getData() {
        return data;
    }
}

package com.fenmetix.libsupersdk.event;

import android.content.Context;

import java.util.Map;

/**
 * A call of the game to a plugin: its type (topic) and arguments.
 */
public class PluginEvent {

    private final Context context;
    private final String type;
    private final Map<String, String> params;

    public PluginEvent(Context context, String type, Map<String, String> params) {
        this.context = context;
        this.type = type;
        this.params = params;
    }

    public Context getContext() {
        return context;
    }

    public String getType() {
        return type;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /** The value of key, "" when absent. */
    public String getParams(String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }
}

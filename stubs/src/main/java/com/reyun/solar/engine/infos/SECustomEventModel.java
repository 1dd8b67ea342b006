// Stand-in for the SolarEngine SDK's custom event.
package com.reyun.solar.engine.infos;

import org.json.JSONObject;

public class SECustomEventModel {
    private final String text;

    public SECustomEventModel(String eventName, JSONObject presetProperties, JSONObject customProperties) {
        text = "eventName=" + eventName + " preset=" + presetProperties + " properties=" + customProperties;
    }

    @Override
    public String toString() {
        return text;
    }
}

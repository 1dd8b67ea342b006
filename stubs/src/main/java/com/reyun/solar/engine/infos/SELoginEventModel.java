// Stand-in for the SolarEngine SDK's login event.
package com.reyun.solar.engine.infos;

import org.json.JSONObject;

public class SELoginEventModel {
    private final String text;

    public SELoginEventModel(String type, String status, JSONObject customProperties) {
        text = "type=" + type + " status=" + status + " properties=" + customProperties;
    }

    @Override
    public String toString() {
        return text;
    }
}

// Stand-in for the SolarEngine SDK's register event.
package com.reyun.solar.engine.infos;

import org.json.JSONObject;

public class SERegisterEventModel {
    private final String text;

    public SERegisterEventModel(String type, String status, JSONObject customProperties) {
        text = "type=" + type + " status=" + status + " properties=" + customProperties;
    }

    @Override
    public String toString() {
        return text;
    }
}

// Stand-in for the SolarEngine SDK's order event.
package com.reyun.solar.engine.infos;

import org.json.JSONObject;

public class SEOrderEventModel {
    private final String text;

    public SEOrderEventModel(String orderId, double amount, String currency, String payType, String status,
            JSONObject customProperties) {
        text = "orderId=" + orderId + " amount=" + amount + " currency=" + currency + " payType=" + payType
                + " status=" + status + " properties=" + customProperties;
    }

    @Override
    public String toString() {
        return text;
    }
}

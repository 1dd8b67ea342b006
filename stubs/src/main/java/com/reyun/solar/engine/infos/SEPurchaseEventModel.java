// Stand-in for the SolarEngine SDK's purchase event.
package com.reyun.solar.engine.infos;

import org.json.JSONObject;

public class SEPurchaseEventModel {
    private final String text;

    public SEPurchaseEventModel(String orderId, double amount, String currency, String payType, String productId,
            String productName, int productCount, int status, String failReason, JSONObject customProperties) {
        text = "orderId=" + orderId + " amount=" + amount + " currency=" + currency + " payType=" + payType
                + " productId=" + productId + " productName=" + productName + " count=" + productCount
                + " status=" + status + " failReason=" + failReason + " properties=" + customProperties;
    }

    @Override
    public String toString() {
        return text;
    }
}

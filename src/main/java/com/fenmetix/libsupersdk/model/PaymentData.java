package com.fenmetix.libsupersdk.model;

/**
 * What the channel's pay SDK is handed for one order.
 */
public class PaymentData {

    private final SSDKPayInfo payInfo;
    private String superSDKUid;

    public PaymentData(SSDKPayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public SSDKPayInfo getPayInfo() {
        return payInfo;
    }

    public String getSuperSDKUid() {
        return superSDKUid;
    }

    public void setSuperSDKUid(String superSDKUid) {
        this.superSDKUid = superSDKUid;
    }
}

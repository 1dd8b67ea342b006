package com.fenmetix.libsupersdk.isdk;

import android.app.Activity;

import com.fenmetix.libsupersdk.model.PaymentData;

/**
 * The channel's billing SDK, named by the SUPERSDK_PAY_SDK meta-data. It reports to PaySDKCallback.
 */
public interface IPaySDK {
    void init(Activity activity);

    void pay(PaymentData paymentData);
}

/*
 * Stand-in for the channel's billing SDK, which is not rebuilt here: every order is answered
 * unpaid, a moment later as the real SDK would after its pay screen. Only a test's own call of
 * setPaidForTest switches it to paid.
 */
package com.channel.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fenmetix.libsupersdk.asdk.PaySDKCallback;
import com.fenmetix.libsupersdk.constants.ErrorAction;
import com.fenmetix.libsupersdk.isdk.IPaySDK;
import com.fenmetix.libsupersdk.model.ErrorInfo;
import com.fenmetix.libsupersdk.model.PaymentData;

public class ChannelPaySDK implements IPaySDK {

    private static boolean paid;

    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }

    @Override
    public void init(Activity activity) {
    }

    @Override
    public void pay(final PaymentData paymentData) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    PaySDKCallback.getInstance().paySuccess("{\"product_id\":\"" + paymentData.getPayInfo().getProductId() + "\"}");
                } else {
                    PaySDKCallback.getInstance().payFail(new ErrorInfo(ErrorAction.PAY_FAILED, "未支付"));
                }
            }
        });
    }
}

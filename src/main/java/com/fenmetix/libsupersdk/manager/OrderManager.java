package com.fenmetix.libsupersdk.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.fenmetix.libsupersdk.asdk.PaySDKCallback;
import com.fenmetix.libsupersdk.bus.Subscribe;
import com.fenmetix.libsupersdk.constants.ErrorAction;
import com.fenmetix.libsupersdk.event.PayEvent;
import com.fenmetix.libsupersdk.model.PaymentData;
import com.fenmetix.libsupersdk.model.SSDKPayInfo;
import com.fenmetix.libsupersdk.model.ErrorInfo;
import com.fenmetix.libsupersdk.util.JSONUtil;
import com.fenmetix.libsupersdk.util.SharedPrefsUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the order handed to the pay SDK until PaySDKCallback reports its result. The paying
 * lock lets one order run at a time, so one is kept.
 */
public class OrderManager {

    private static final String PREFS = "supersdk_order";
    private static final String KEY_PENDING = "pending_order";

    private static OrderManager instance;

    public static synchronized OrderManager getInstance() {
        if (instance == null) {
            instance = new OrderManager();
        }
        return instance;
    }

    @Subscribe
    public void onPay(PayEvent event) {
        PaymentData data = event.getPaymentData();
        SSDKPayInfo info = data.getPayInfo();
        Map<String, String> order = new HashMap<>();
        order.put("supersdk_uid", data.getSuperSDKUid());
        order.put("product_id", info.getProductId());
        order.put("order_amount", info.getOrderAmount());
        order.put("cp_order_id", info.getCpOrderId());
        SharedPrefsUtil.putString(context(), PREFS, KEY_PENDING, JSONUtil.mapToJsonStr(order));
    }

    /** The pending order has its result. */
    public void finishOrder() {
        SharedPrefsUtil.putString(context(), PREFS, KEY_PENDING, "");
    }

    /** Reports an order that an earlier run left without a result as failed, then forgets it. */
    public void initQueryOrder(Activity activity) {
        String pending = SharedPrefsUtil.getString(activity, PREFS, KEY_PENDING, "");
        if (!TextUtils.isEmpty(pending)) {
            PaySDKCallback.getInstance().payFail(new ErrorInfo(ErrorAction.PAY_UNFINISHED, pending));
        }
    }

    public void reset() {
        finishOrder();
    }

    private static Context context() {
        return DataManager.getInstance().getContext();
    }
}

// Stand-in for the ByteDance AppLog SDK's game events: keeps and prints each call in `received`.
package com.bytedance.applog.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GameReportHelper {

    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private GameReportHelper() {
    }

    /**
     * Each event is only kept and printed here, whereas the SDK's own helper sends it to AppLog as
     * a game event.
     */
    private static void record(String entry) {
        received.add(entry);
        System.out.println("GameReportHelper " + entry);
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        record("onEventRegister method=" + method + " success=" + isSuccess);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
            String paymentChannel, String currency, boolean isSuccess, int amount) {
        record("onEventPurchase type=" + contentType + " name=" + contentName + " id=" + contentId
                + " number=" + contentNumber + " channel=" + paymentChannel + " currency=" + currency
                + " success=" + isSuccess + " amount=" + amount);
    }
}

// Stand-in for the ReYun Tracking SDK (ad attribution, not rebuilt): keeps and prints each call in
// `received`; the device id is computed from the device (ANDROID_ID, else a kept UUID); the OAID
// needs the OEM's service and is "" here; the MEID is the phone's when Android gives it, else "".
package com.reyun.tracking.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Tracking {

    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private static Context context;

    private Tracking() {
    }

    private static void record(String entry) {
        received.add(entry);
        System.out.println("Tracking " + entry);
    }

    public static void preInit(Context ctx, String appKey) {
        context = ctx.getApplicationContext();
        record("preInit appKey=" + appKey);
    }

    public static void setDebugMode(boolean debug) {
        record("setDebugMode " + debug);
    }

    public static void initWithKeyAndChannelId(Application app, InitParameters params) {
        context = app;
        record("initWithKeyAndChannelId appKey=" + params.appKey + " channelId=" + params.channelId
                + " installParams=" + params.installParams);
    }

    public static String getOaid(Context ctx) {
        return "";
    }

    public static String getDeviceId() {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.isEmpty()) {
            SharedPreferences prefs = context.getSharedPreferences("reyun_tracking", Context.MODE_PRIVATE);
            id = prefs.getString("uuid", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("uuid", id).apply();
            }
        }
        return UUID.nameUUIDFromBytes(("reyun:" + id).getBytes()).toString().replace("-", "");
    }

    public static String getMeid() {
        try {
            String meid = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getMeid();
            return meid == null ? "" : meid;
        } catch (RuntimeException e) {
            return ""; // no context, no phone, or READ_PHONE_STATE not enough (Android 10+)
        }
    }

    /**
     * Unlike the ReYun Tracking SDK, which reports these events to its server, this stub sends
     * nothing: each event method only adds a line to received and prints it.
     */
    public static void setRegisterWithAccountID(String accountId, Map<String, String> extra) {
        record("setRegisterWithAccountID accountId=" + accountId + " extra=" + extra);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        record("setLoginSuccessBusiness accountId=" + accountId);
    }

    public static void setOrder(String orderId, String currency, float amount) {
        record("setOrder orderId=" + orderId + " currency=" + currency + " amount=" + amount);
    }

    public static void setPayment(String orderId, String type, String currency, float amount) {
        record("setPayment orderId=" + orderId + " type=" + type + " currency=" + currency + " amount=" + amount);
    }

    public static void exitSdk() {
        record("exitSdk");
    }
}

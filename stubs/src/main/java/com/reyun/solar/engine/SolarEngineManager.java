// Stand-in for the SolarEngine (ReYun) analytics SDK (not rebuilt): keeps and prints each call in
// `received`; initialize answers 0 when given a context and a non-empty app key; the distinct id is
// computed from the device (ANDROID_ID, else a kept UUID).
package com.reyun.solar.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.reyun.solar.engine.infos.SECustomEventModel;
import com.reyun.solar.engine.infos.SELoginEventModel;
import com.reyun.solar.engine.infos.SEOrderEventModel;
import com.reyun.solar.engine.infos.SEPurchaseEventModel;
import com.reyun.solar.engine.infos.SERegisterEventModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class SolarEngineManager {

    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private static final SolarEngineManager INSTANCE = new SolarEngineManager();

    private Context context;

    public static SolarEngineManager getInstance() {
        return INSTANCE;
    }

    private static void record(String entry) {
        received.add(entry);
        System.out.println("SolarEngine " + entry);
    }

    public void preInit(Context ctx, String appKey) {
        context = ctx.getApplicationContext();
        record("preInit appKey=" + appKey);
    }

    public void setSuperProperties(Context ctx, String key, Object value) {
        record("setSuperProperties " + key + "=" + value);
    }

    public void initialize(Context ctx, String appKey, SolarEngineConfig config, OnInitializationCallback callback) {
        record("initialize appKey=" + appKey + " " + config);
        if (ctx != null) {
            context = ctx.getApplicationContext();
        }
        callback.onInitializationCompleted(context != null && appKey != null && !appKey.isEmpty() ? 0 : 1);
    }

    /** "_distinct_id": this install's id on this device. */
    public JSONObject getPresetProperties() {
        JSONObject properties = new JSONObject();
        try {
            properties.put("_distinct_id", distinctId());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return properties;
    }

    private String distinctId() {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.isEmpty()) {
            SharedPreferences prefs = context.getSharedPreferences("solar_engine", Context.MODE_PRIVATE);
            id = prefs.getString("uuid", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("uuid", id).apply();
            }
        }
        return UUID.nameUUIDFromBytes(("solar:" + context.getPackageName() + id).getBytes()).toString();
    }

    /**
     * Unlike the SolarEngine SDK, which reports tracked events to its server, this stub sends
     * nothing: each track method only adds the model's text to received and prints it.
     */
    public void track(SECustomEventModel model) {
        record("track " + model);
    }

    public void trackAppRegister(SERegisterEventModel model) {
        record("trackAppRegister " + model);
    }

    public void trackAppLogin(SELoginEventModel model) {
        record("trackAppLogin " + model);
    }

    public void trackOrder(SEOrderEventModel model) {
        record("trackOrder " + model);
    }

    public void trackPurchase(SEPurchaseEventModel model) {
        record("trackPurchase " + model);
    }
}

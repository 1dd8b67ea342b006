// Stand-in for the ByteDance AppLog SDK (ad attribution, not rebuilt): keeps and prints each call
// in `received`, and writes its init line through the config's logger when one is set.
package com.bytedance.applog;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppLog {

    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private AppLog() {
    }

    private static void record(String entry) {
        received.add(entry);
        System.out.println("AppLog " + entry);
    }

    public static void setEncryptAndCompress(boolean enable) {
        record("setEncryptAndCompress " + enable);
    }

    public static void init(Context context, InitConfig config) {
        record("init " + config);
        if (config.getLogger() != null) {
            config.getLogger().log("AppLog started for " + config.appId, null);
        }
    }

    public static void onResume(Context context) {
        record("onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        record("onPause " + context.getClass().getName());
    }
}

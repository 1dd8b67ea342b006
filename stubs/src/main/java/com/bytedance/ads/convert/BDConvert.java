// Stand-in for ByteDance's ad conversion SDK: keeps and prints each call in `received`.
package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BDConvert {

    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private BDConvert() {
    }

    public static void init(Context context, Activity activity) {
        String entry = "init package=" + context.getPackageName() + " activity=" + activity.getClass().getName();
        received.add(entry);
        System.out.println("BDConvert " + entry);
    }
}

/*
 * Reads and writes one string in a named private preferences file. apply saves to disk in the
 * background, while reads in this process see the new value at once.
 */
package com.fenmetix.libsupersdk.util;

import android.content.Context;

public class SharedPrefsUtil {

    public static String getString(Context context, String fileName, String key, String defValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}

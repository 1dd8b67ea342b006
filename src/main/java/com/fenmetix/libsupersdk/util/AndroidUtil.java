/*
 * Reads the app's manifest meta-data and looks up resources by name in the app's own package. The
 * meta-data lookups never return null: a missing block or an unreadable package gives an empty
 * Bundle, and a missing key gives "".
 */
package com.fenmetix.libsupersdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's manifest meta-data and resources, looked up by name.
 */
public class AndroidUtil {

    public static Bundle getAppMetaData(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // An app with no meta-data elements has a null metaData. Returning an empty Bundle
            // lets callers iterate or call get without a null check.
            return metaData == null ? new Bundle() : metaData;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("meta-data not readable", e);
            return new Bundle();
        }
    }

    /** The value as text ("42" is stored as a number), "" when absent. */
    public static String getAppMetaData(Context context, String key) {
        Object value = getAppMetaData(context).get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public static String getStringResource(Context context, String name) {
        int id = getResourceId(context, name, "string");
        return id == 0 ? "" : context.getString(id);
    }

    public static int getLayoutIdentifier(Context context, String name) {
        return getResourceId(context, name, "layout");
    }

    public static int getIdentifier(Context context, String name) {
        return getResourceId(context, name, "id");
    }

    public static int getAnimIdentifier(Context context, String name) {
        return getResourceId(context, name, "anim");
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists. The layout, id and
     * anim lookups hand that 0 straight back, and only getStringResource turns it into "".
     */
    private static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

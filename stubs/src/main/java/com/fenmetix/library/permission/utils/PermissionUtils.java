// Stand-in for the maker's permission library (a small working replacement): helpers.
package com.fenmetix.library.permission.utils;

import android.content.Context;

public final class PermissionUtils {

    private PermissionUtils() {
    }

    /** The app's label from its manifest. */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}

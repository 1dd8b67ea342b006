// Stand-in for the maker's permission library (a small working replacement on Android's runtime
// permissions). Granted permissions and those marked by ignorePermissionRequest are reported as
// they stand; the rest are asked by PermissionActivity, which the app's manifest must declare.
package com.fenmetix.library.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class PermissionHandle {

    private static final String PREFS = "fenmetix_permission_asked";

    private String[] permissions = new String[0];
    private String explainTitle;
    private String explainContent;
    private String settingTitle;
    private String settingContent;

    public static PermissionHandle prepare() {
        return new PermissionHandle();
    }

    public PermissionHandle permission(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionHandle explain(String title, String content) {
        explainTitle = title;
        explainContent = content;
        return this;
    }

    public PermissionHandle forwardSetting(String title, String content) {
        settingTitle = title;
        settingContent = content;
        return this;
    }

    /** Answers at once when nothing must be asked, else when PermissionActivity has the answer. */
    public void request(Activity activity, OnPermission callback) {
        SharedPreferences asked = prefs(activity);
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();
        ArrayList<String> ask = new ArrayList<>();
        for (String p : permissions) {
            if (activity.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED) {
                granted.add(p);
            } else if (asked.getBoolean(p, false)) {
                denied.add(p);
            } else {
                ask.add(p);
            }
        }
        if (ask.isEmpty()) {
            callback.permissionResult(denied.isEmpty(), granted, denied);
            return;
        }
        Intent intent = new Intent(activity, PermissionActivity.class)
                .putExtra(PermissionActivity.EXTRA_ID, PermissionActivity.register(callback))
                .putStringArrayListExtra(PermissionActivity.EXTRA_ASK, ask)
                .putStringArrayListExtra(PermissionActivity.EXTRA_GRANTED, granted)
                .putStringArrayListExtra(PermissionActivity.EXTRA_DENIED, denied)
                .putExtra(PermissionActivity.EXTRA_EXPLAIN, new String[] {explainTitle, explainContent})
                .putExtra(PermissionActivity.EXTRA_SETTING, new String[] {settingTitle, settingContent});
        activity.startActivity(intent);
    }

    /** Lifts the mark of ignorePermissionRequest: these are asked again when not granted. */
    public static void enablePermissionRequest(Activity activity, String[] permissions) {
        SharedPreferences.Editor editor = prefs(activity).edit();
        for (String p : permissions) {
            editor.remove(p);
        }
        editor.apply();
    }

    /** Marks these as already asked: later requests report them as they stand. */
    public static void ignorePermissionRequest(Activity activity, String[] permissions) {
        SharedPreferences.Editor editor = prefs(activity).edit();
        for (String p : permissions) {
            editor.putBoolean(p, true);
        }
        editor.apply();
    }

    public static void gotoPermissionSettings(Activity activity, int requestCode) {
        activity.startActivityForResult(settingsIntent(activity), requestCode);
    }

    /** Those of permissions that are not granted. */
    public static List<String> isPermissionConsented(Activity activity, String[] permissions) {
        List<String> notGranted = new ArrayList<>();
        for (String p : permissions) {
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(p);
            }
        }
        return notGranted;
    }

    static Intent settingsIntent(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

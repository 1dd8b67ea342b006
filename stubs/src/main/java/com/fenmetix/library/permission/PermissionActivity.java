// Stand-in for the maker's permission library (a small working replacement): the screen that asks
// Android. It shows the explain text first when given, requests the permissions, reports the
// answer to the OnPermission of its request id, offers the app's settings screen when some are
// denied and a forward-setting text was given, and finishes.
package com.fenmetix.library.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionActivity extends Activity {

    public static final int REQUEST_CODE = 0x5E1;
    static final String EXTRA_ID = "permission_request_id";
    static final String EXTRA_ASK = "permission_ask";
    static final String EXTRA_GRANTED = "permission_granted";
    static final String EXTRA_DENIED = "permission_denied";
    static final String EXTRA_EXPLAIN = "permission_explain";
    static final String EXTRA_SETTING = "permission_setting";

    private static final Map<Integer, OnPermission> CALLBACKS = new HashMap<>();
    private static int nextId;

    private ArrayList<String> ask;

    static synchronized int register(OnPermission callback) {
        CALLBACKS.put(++nextId, callback);
        return nextId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ask = getIntent().getStringArrayListExtra(EXTRA_ASK);
        if (savedInstanceState != null) {
            return; // recreated while Android asks: the answer comes to this instance
        }
        String[] explain = getIntent().getStringArrayExtra(EXTRA_EXPLAIN);
        if (explain != null && !TextUtils.isEmpty(explain[1])) {
            new AlertDialog.Builder(this).setTitle(explain[0]).setMessage(explain[1]).setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> askAndroid())
                    .show();
        } else {
            askAndroid();
        }
    }

    private void askAndroid() {
        requestPermissions(ask.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        List<String> denied = report(permissions, grantResults);
        String[] setting = getIntent().getStringArrayExtra(EXTRA_SETTING);
        if (denied.isEmpty() || setting == null || TextUtils.isEmpty(setting[1])) {
            finish();
            return;
        }
        new AlertDialog.Builder(this).setTitle(setting[0]).setMessage(setting[1]).setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    startActivity(PermissionHandle.settingsIntent(this));
                    finish();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> finish())
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            report(new String[0], new int[0]); // closed without an answer: as they stand
        }
    }

    /** Reports once per request; answers missing from grantResults are read from Android. */
    private List<String> report(String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>(getIntent().getStringArrayListExtra(EXTRA_GRANTED));
        List<String> denied = new ArrayList<>(getIntent().getStringArrayListExtra(EXTRA_DENIED));
        for (String p : ask) {
            int result = checkSelfPermission(p);
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (p.equals(permissions[i])) {
                    result = grantResults[i];
                }
            }
            (result == PackageManager.PERMISSION_GRANTED ? granted : denied).add(p);
        }
        OnPermission callback;
        synchronized (PermissionActivity.class) {
            callback = CALLBACKS.remove(getIntent().getIntExtra(EXTRA_ID, 0));
        }
        if (callback != null) {
            callback.permissionResult(denied.isEmpty(), granted, denied);
        }
        return denied;
    }
}

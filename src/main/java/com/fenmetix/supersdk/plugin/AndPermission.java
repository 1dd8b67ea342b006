/*
 * Bridges permission events arriving on the SDK bus to the permission library and reports outcomes
 * to a Unity object as JSON maps keyed by permission names without the "android.permission."
 * prefix. permission() routes each event by type and stores its context as the activity that later
 * calls use. The request, consent and query handlers each first store the Unity object and
 * callback names, and permissionCallback reads them, so a reply goes to the target named by the
 * latest such event. Request outcomes are persisted in SharedPreferences so the V2 query can
 * report "0" granted, "-1" denied or "-2" for no recorded choice.
 */
package com.fenmetix.supersdk.plugin;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import com.fenmetix.library.permission.OnPermission;
import com.fenmetix.library.permission.PermissionHandle;
import com.fenmetix.libsupersdk.bus.BusProvider;
import com.fenmetix.libsupersdk.bus.Subscribe;
import com.fenmetix.libsupersdk.event.PluginEvent;
import com.fenmetix.libsupersdk.util.JSONUtil;
import com.fenmetix.libsupersdk.util.LogUtil;
import com.fenmetix.libsupersdk.util.SharedPrefsUtil;
import com.fenmetix.supersdk.SuperSDKMessager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AndPermission {

    /**
     * Passed to the settings screen opened for TYPE_GOTO_PERMISSION.
     */
    private static final int REQUEST_CODE = 10009;
    private static final String SP_FILE_PERMISSION = "supersdk_permission_result";
    private static final String SP_VALUE_GRANTED = "0";   // 用户点击同意
    private static final String SP_VALUE_DENIED = "-1";   // 用户点击拒绝
    /**
     * Returned only by the V2 query, for a permission that has no stored record.
     */
    private static final String RESULT_NOT_OPERATED = "-2"; // 未产生操作

    private static final String TYPE_CHECK_PERMISSION = "AndroidCheckPermission";
    private static final String TYPE_GOTO_PERMISSION = "SuperSDKGoToPermission";
    private static final String TYPE_CONSENT_PERMISSION = "SuperSDKConsentPermission";
    private static final String TYPE_CONSENT_PERMISSION_V2 = "SuperSDKConsentPermissionV2";

    private String unityObj;
    private String unityPluginCallback;

    private Activity mActivity;

    public AndPermission() {
        // The instance subscribes only when built on the main thread; one built on another thread
        // never receives events.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BusProvider.getInstance().register(this);
        }
    }

    @Subscribe
    public void permission(PluginEvent event) {
        String type = event.getType();
        // The event context must be an Activity or this cast throws; it is stored even when the
        // type matches no branch.
        mActivity = (Activity) event.getContext();
        if (TYPE_CHECK_PERMISSION.equals(type)) {
            doRequestPermission(event);
        } else if (TYPE_GOTO_PERMISSION.equals(type)) {
            PermissionHandle.gotoPermissionSettings(mActivity, REQUEST_CODE);
        } else if (TYPE_CONSENT_PERMISSION.equals(type)) {
            consentPermission(event);
        } else if (TYPE_CONSENT_PERMISSION_V2.equals(type)) {
            consentPermissionV2(event);
        }
    }

    private void doRequestPermission(PluginEvent event) {
        this.unityObj = event.getParams("UNITY_OBJ");
        this.unityPluginCallback = event.getParams("UNITY_PLUGIN_CALLBACK");

        // The "permission" parameter must be present, because handlePermissions calls contains()
        // on it.
        String[] permissions = handlePermissions(event.getParams("permission"));
        String explainTitle = event.getParams("explainTitle");
        String explainContent = event.getParams("explainContent");
        String explainSettingTitle = event.getParams("explainSettingTitle");
        String explainSettingContent = event.getParams("explainSettingContent");

        boolean isNecessary = Boolean.parseBoolean(event.getParams("isNecessary"));
        // 是否是必要检查的权限
        if (isNecessary) {
            PermissionHandle.enablePermissionRequest(mActivity, permissions);
        }
        PermissionHandle.prepare()
                .permission(permissions)
                .explain(explainTitle, explainContent)
                .forwardSetting(explainSettingTitle, explainSettingContent)
                .request(mActivity, new OnPermission() {
                    @Override
                    public void permissionResult(boolean isGrant, List<String> grantPermission, List<String> deniedPermission) {
                        LogUtil.d("游戏请求权限返回 是否成功 " + isGrant);

                        // 保存用户操作记录到SP，用于后续查询
                        savePermissionResultToSp(grantPermission, deniedPermission);

                        // 同步回调给Unity
                        Map<String, String> pluginCallbackData = handlePermissionsResult(deniedPermission, grantPermission);
                        permissionCallback(JSONUtil.mapToJsonStr(pluginCallbackData));
                    }
                });
        PermissionHandle.ignorePermissionRequest(mActivity, permissions);
    }

    /**
     * Reports permissions listed by isPermissionConsented as "-1" and all others as "0". For
     * example, a request for "CAMERA,RECORD_AUDIO" where the library returns only CAMERA produces
     * {CAMERA:-1, RECORD_AUDIO:0}.
     */
    private void consentPermission(PluginEvent event) {
        this.unityObj = event.getParams("UNITY_OBJ");
        this.unityPluginCallback = event.getParams("UNITY_PLUGIN_CALLBACK");
        String[] permissions = handlePermissions(event.getParams("permission"));
        List<String> cachePermissionList = new ArrayList<>();
        Collections.addAll(cachePermissionList, permissions);
        List<String> neverRemindPermission = PermissionHandle.isPermissionConsented(mActivity, permissions);
        cachePermissionList.removeAll(neverRemindPermission);

        Map<String, String> finalResult = handlePermissionsResult(neverRemindPermission, cachePermissionList);

        permissionCallback(JSONUtil.mapToJsonStr(finalResult));
    }

    /**
     * 保存用户操作记录到SharedPreferences
     */
    private void savePermissionResultToSp(List<String> granted, List<String> denied) {
        // Null lists are treated as empty, and when both are empty nothing is written.
        boolean hasGranted = granted != null && !granted.isEmpty();
        boolean hasDenied = denied != null && !denied.isEmpty();
        if (!hasGranted && !hasDenied) {
            return;
        }

        if (hasGranted) {
            for (String perm : granted) {
                String shortPerm = perm.replace("android.permission.", "");
                // Keys drop the prefix so consentPermissionV2 can look them up with the same
                // stripped name. A later result overwrites an earlier one, and since denied
                // entries are written after granted ones, a permission in both lists is stored as
                // "-1".
                SharedPrefsUtil.putString(mActivity, SP_FILE_PERMISSION, shortPerm, SP_VALUE_GRANTED);
                LogUtil.d("权限用户操作记录: " + shortPerm + " -> 同意(0)");
            }
        }

        if (hasDenied) {
            for (String perm : denied) {
                String shortPerm = perm.replace("android.permission.", "");
                SharedPrefsUtil.putString(mActivity, SP_FILE_PERMISSION, shortPerm, SP_VALUE_DENIED);
                LogUtil.d("权限用户操作记录: " + shortPerm + " -> 拒绝(-1)");
            }
        }
    }

    /**
     * 查询权限对Unity返回用户操作记录
     */
    private void consentPermissionV2(PluginEvent event) {
        this.unityObj = event.getParams("UNITY_OBJ");
        this.unityPluginCallback = event.getParams("UNITY_PLUGIN_CALLBACK");

        String[] permissions = handlePermissions(event.getParams("permission"));
        Map<String, String> resultMap = new HashMap<>();

        for (String permission : permissions) {
            String shortName = permission.replace("android.permission.", "");
            // The null default separates "never recorded" from the stored "0" and "-1" values.
            String savedValue = SharedPrefsUtil.getString(mActivity, SP_FILE_PERMISSION, shortName, null);
            if (savedValue == null) {
                // 用户未对该权限产生任何操作
                resultMap.put(shortName, RESULT_NOT_OPERATED);
                LogUtil.d("Unity查询权限: " + shortName + " -> 未操作(-2)");
            } else {
                resultMap.put(shortName, savedValue);
                LogUtil.d("Unity查询权限: " + shortName + " -> " + ("0".equals(savedValue) ? "同意(0)" : "拒绝(-1)"));
            }
        }

        permissionCallback(JSONUtil.mapToJsonStr(resultMap));
    }

    private String[] handlePermissions(String permissionParam) {
        String[] permissions;
        // Each comma-separated entry gets the prefix, so "CAMERA,READ_PHONE_STATE" becomes two
        // full names. Entries are not trimmed, so "A, B" yields a second name with a space after
        // the prefix. Input with no comma becomes a one-element array.
        if (permissionParam.contains(",")) {
            permissions = permissionParam.split(",");
            for (int i = 0; i < permissions.length; i++) {
                permissions[i] = "android.permission." + permissions[i];
            }
        } else {
            permissions = new String[1];
            permissions[0] = "android.permission." + permissionParam;
        }
        return permissions;
    }

    /**
     * Denied entries are put first and granted ones second, so a permission in both lists is
     * reported as "0", the reverse of the order savePermissionResultToSp uses.
     */
    private Map<String, String> handlePermissionsResult(List<String> deniedPermission, List<String> grantPermission) {
        Map<String, String> result = new HashMap<>();
        if (null != deniedPermission && !deniedPermission.isEmpty()) {
            for (String denied : deniedPermission) {
                denied = denied.replace("android.permission.", "");
                result.put(denied, "-1");
            }
        }
        if (null != grantPermission && !grantPermission.isEmpty()) {
            for (String grant : grantPermission) {
                grant = grant.replace("android.permission.", "");
                result.put(grant, "0");
            }
        }
        return result;
    }

    private void permissionCallback(String result) {
        LogUtil.d("权限插件请求结果: " + result);
        // Without both Unity names the result is only logged. This happens, for example, after a
        // TYPE_GOTO_PERMISSION event when no earlier handler has set them.
        if (!TextUtils.isEmpty(unityObj) && !TextUtils.isEmpty(unityPluginCallback)) {
            SuperSDKMessager.sendMessage(3, unityObj, unityPluginCallback, result);
        }
    }

}

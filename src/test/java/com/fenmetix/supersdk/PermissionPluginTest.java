/*
 * Drives the permission functions through helper.call and reads answers from the callback named in
 * each request. AndroidCheckPermission starts PermissionActivity, which shows an explanation
 * dialog before the system request. It then answers each short permission name with its grant
 * result and keeps those results in the "supersdk_permission_result" preferences. Later checks
 * answer from that state without asking again, unless isNecessary is set.
 * SuperSDKConsentPermissionV2 merges the kept results, SuperSDKConsentPermission reports the live
 * grants, and SuperSDKGoToPermission starts an activity for result.
 */
package com.fenmetix.supersdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.fenmetix.library.permission.PermissionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

public class PermissionPluginTest extends GameTestBase {

    /**
     * The full Android names, used for shadow grants; requests to the SDK use the short forms
     * CAMERA and RECORD_AUDIO.
     */
    private static final String CAM = "android.permission.CAMERA", MIC = "android.permission.RECORD_AUDIO";

    private void call(String type, String more) throws Exception {
        // The permission value is left open after RECORD_AUDIO, so more must either extend the
        // list or start with a closing quote before adding further members.
        helper.call("{\"funcName\":\"" + type + "\",\"permission\":\"CAMERA,RECORD_AUDIO" + more + "}");
        settle();
    }

    private String last() {
        java.util.List<String> m = messages("OnPerm");
        // Returns null when no OnPerm answer has arrived.
        return m.isEmpty() ? null : m.get(m.size() - 1);
    }

    @Test
    public void checkAsksAndroidThenV2GivesTheKeptAnswers() throws Exception {
        call("AndroidCheckPermission", "\",\"UNITY_OBJ\":\"SDK\",\"UNITY_PLUGIN_CALLBACK\":\"OnPerm\","
                + "\"explainTitle\":\"t\",\"explainContent\":\"why\"");
        Intent i = shadowOf(game).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), i.getComponent().getClassName());
        PermissionActivity a = Robolectric.buildActivity(PermissionActivity.class, i).setup().get();
        // The explanation dialog's positive button must be pressed before the system request is
        // made; settle then lets that request run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAM);
        // CAMERA is granted in the shadow to match its result 0, so the answer maps CAMERA to "0"
        // and RECORD_AUDIO to "-1".
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[] {0, -1});
        assertEquals("{\"CAMERA\":\"0\",\"RECORD_AUDIO\":\"-1\"}", last());
        // The kept result is stored under the short name, with "-1" for the refused one.
        assertEquals("-1", game.getSharedPreferences("supersdk_permission_result", 0).getString("RECORD_AUDIO", ""));

        // Asked once: a second request answers as they stand, unless isNecessary.
        shadowOf(game).clearNextStartedActivities();
        // Both permissions have already been asked, so no activity starts and the answer comes
        // straight back on OnPerm2.
        call("AndroidCheckPermission", "\",\"UNITY_OBJ\":\"SDK\",\"UNITY_PLUGIN_CALLBACK\":\"OnPerm2\"");
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(1, messages("OnPerm2").size());
        // With no UNITY_OBJ nothing is sent back, so only the started activity shows that
        // isNecessary forced a new request.
        call("AndroidCheckPermission", "\",\"isNecessary\":\"true\"");
        assertNotNull(shadowOf(game).getNextStartedActivity());

        call("SuperSDKConsentPermissionV2", ",READ_PHONE_STATE\",\"UNITY_OBJ\":\"SDK\",\"UNITY_PLUGIN_CALLBACK\":\"OnPerm\"");
        // READ_PHONE_STATE was never asked and is answered "-2", listed first; CAMERA and
        // RECORD_AUDIO keep their stored results.
        assertEquals("{\"READ_PHONE_STATE\":\"-2\",\"CAMERA\":\"0\",\"RECORD_AUDIO\":\"-1\"}", last());
    }

    @Test
    public void consentGivesTheCurrentGrantsAndGoToOpensSettings() throws Exception {
        // Consent reads the live grants: RECORD_AUDIO is granted here, so it is "0", and CAMERA is
        // "-1".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MIC);
        call("SuperSDKConsentPermission", "\",\"UNITY_OBJ\":\"SDK\",\"UNITY_PLUGIN_CALLBACK\":\"OnPerm\"");
        assertEquals("{\"CAMERA\":\"-1\",\"RECORD_AUDIO\":\"0\"}", last());
        // Without UNITY_OBJ nothing is sent.
        call("SuperSDKConsentPermission", "\",\"UNITY_PLUGIN_CALLBACK\":\"OnPerm\"");
        // Still one message: the second call without UNITY_OBJ sent nothing.
        assertEquals(1, messages("OnPerm").size());

        shadowOf(game).clearNextStartedActivities();
        call("SuperSDKGoToPermission", "\"");
        // Started for a result, with request code 10009.
        assertEquals(10009, shadowOf(game).getNextStartedActivityForResult().requestCode);
    }
}

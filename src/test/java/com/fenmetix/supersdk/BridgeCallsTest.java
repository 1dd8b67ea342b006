/*
 * Exercises the bridge helper from GameTestBase end to end. It covers which function names are
 * reported as supported, how call reaches the user SDK and the plugins, values from the manifest
 * and build, and restartApp. The bridge answers with strings, so the results are compared as
 * "true" and "false" text.
 */
package com.fenmetix.supersdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bytedance.applog.game.GameReportHelper;
import com.fenmetix.libsupersdk.SuperSDKInst;
import com.fenmetix.libsupersdk.sdk.SDKContainer;

import org.junit.Test;

import java.lang.reflect.Field;

public class BridgeCallsTest extends GameTestBase {

    @Test
    public void isSupportedAsksTheUserSdkAndPluginsElseTheSdkIdsTopics() throws Exception {
        assertEquals("true", helper.isSupported("login"));
        assertEquals("true", helper.isSupported("AndroidCheckPermission"));
        assertEquals("false", helper.isSupported("noSuchFunc"));
        // hashCode exists on every object yet is expected to be false, because
        // SuperContainer.isSupported skips methods declared by Object.
        assertEquals("false", helper.isSupported("hashCode"));
        // Clears the private user SDK by reflection to see what is reported without one. exit is
        // still true, while AndroidCheckPermission turns false.
        Field userSDK = SDKContainer.class.getDeclaredField("userSDK");
        userSDK.setAccessible(true);
        userSDK.set(SDKContainer.instance(), null);
        assertEquals("true", helper.isSupported("exit"));
        assertEquals("false", helper.isSupported("AndroidCheckPermission"));
    }

    @Test
    public void callInvokesTheUserSdkAndPostsToPluginsLater() throws Exception {
        initSdk();
        helper.call("{\"funcName\":\"login\"}");
        // The login result comes back as a Unity message to OnUser that carries action 101.
        waitForMessage("OnUser", "\"action\":\"101\"");
        helper.call("{\"funcName\":\"SubmitData\",\"ext\":\"CreateRole\",\"roleId\":\"r1\"}");
        // Running a single main-thread task must not yet reach GameReportHelper, which shows the
        // post to plugins happens in a later turn. settle then drains the rest.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(GameReportHelper.received.isEmpty());
        settle();
        assertEquals("[onEventRegister method=dy success=true]", GameReportHelper.received.toString());
    }

    @Test
    public void exitDialogVersionsAndManifestValues() {
        assertEquals("false", helper.hasExitDialog());
        // hasExitDialog reflects setHasExitDialog at once, as text.
        SuperSDKInst.instance().setHasExitDialog(true);
        assertEquals("true", helper.hasExitDialog());
        assertEquals("503567", helper.getVersionCode());
        assertEquals("4.5.0.503567", helper.getVersionName());
        assertEquals("reyun-demo-key", helper.getUserDefinedValue("REYUN_TRACK_APP_KEY"));
        // A key that is absent from the meta-data reads as "", never null.
        assertEquals("", helper.getUserDefinedValue("NO_SUCH_KEY"));
    }

    @Test
    public void restartAppStartsTheLaunchIntentOnANewTask() {
        helper.restartApp();
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(game.getComponentName(), next.getComponent());
        // Only the two flags that matter are masked out, so any other flags on the launch intent
        // can't fail the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // After starting the new task, the current game activity is finishing.
        assertTrue(game.isFinishing());
    }
}

/*
 * Checks that starting the game under Robolectric installs CustomApplication, records the game
 * activity in DataManager, and lets plugins created from the manifest receive lifecycle events. It
 * reads the static received lists on AppLog and Tracking, which record the calls made to them.
 */
package com.fenmetix.supersdk;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bytedance.applog.AppLog;
import com.fenmetix.libsupersdk.CustomApplication;
import com.fenmetix.libsupersdk.manager.DataManager;
import com.reyun.tracking.sdk.Tracking;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends GameTestBase {

    @Test
    public void startCreatesTheApplicationAndPluginsThatKnowTheGameActivity() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CustomApplication);
        // assertSame checks identity, so DataManager must hold the very activity the test started.
        assertSame(game, DataManager.getInstance().getActivity());
        // AndTouTiaoAppLog was created from the manifest and got the game's CreateEvent and ResumeEvent.
        assertTrue(AppLog.received.toString(), AppLog.received.stream().anyMatch(s -> s.startsWith("onResume")));

        // AndReYun reads the activity its CreateEvent brought.
        helper.call("{\"funcName\":\"InitReYunInvoke\",\"teDistinctId\":\"te-1\"}");
        // The bridge hands this call on asynchronously, so pending tasks must run before Tracking
        // can show preInit.
        settle();
        assertTrue(Tracking.received.toString(), Tracking.received.stream().anyMatch(s -> s.startsWith("preInit")));
    }
}

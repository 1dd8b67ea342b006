/*
 * Checks init and login as the game sees them. Init loads the server's config and its log switch,
 * or still answers 100 with an empty config when the server is down. Login yields a ten-digit uid
 * and turns isLogin to "true", release turns it back, a login before init's answer is refused, and
 * a failed login lets a later one run.
 */
package com.fenmetix.supersdk;

import static org.junit.Assert.*;

import com.fenmetix.libsupersdk.manager.DataManager;
import com.fenmetix.libsupersdk.util.DataHelper;
import com.fenmetix.libsupersdk.util.LogUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class InitLoginTest extends GameTestBase {

    /**
     * Looks only at Robolectric's captured log for tag "SuperSDK", so it sees only what the SDK
     * logged while its debug output was on.
     */
    private boolean logged(String part) {
        return ShadowLog.getLogsForTag("SuperSDK").stream().anyMatch(l -> l.msg.contains(part));
    }

    @Test
    public void initGetsTheServerConfigAndItsLogSwitch() throws Exception {
        LogUtil.setDebugMode(false);
        initSdk();
        assertEquals("demo-value", DataHelper.instance().getDataByKey("sdk_demo_key"));
        // sdk_log_switch "true" turned debug output on: the init answer is logged, the init call was not.
        assertTrue(logged("\"action\":\"100\""));
        // Debug output was off at the time of the init call, so the call itself left no log line.
        assertFalse(logged("init Param received"));
    }

    @Test
    public void initWithTheServerDownStillSucceeds() throws Exception {
        // With the server gone, init gets no config, hence the empty submit config, yet it still
        // answers with action 100.
        server.stop();
        LogUtil.setDebugMode(true);
        initSdk();
        assertTrue(DataHelper.instance().getSubmitConfig().isEmpty());
        assertTrue(logged("\"action\":\"100\""));
    }

    @Test
    public void loginGivesTheLoginServersUid() throws Exception {
        // isLogin answers the strings "true" and "false", not a boolean.
        assertEquals("false", helper.isLogin());
        loginSdk();
        String uid = DataManager.getInstance().getCurUID();
        assertTrue(uid.matches("\\d{10}"));
        // Index 1 because index 0 is the init answer. The uid appears with escaped quotes because
        // the login result is carried as a JSON string inside the answer.
        assertTrue(messages("OnUser").get(1).contains("\\\"uid\\\":\\\"" + uid));
        assertTrue(messages("OnUser").get(1).contains("hello"));
        assertEquals("true", helper.isLogin());
    }

    @Test
    public void releaseLogsOut() throws Exception {
        loginSdk();
        helper.release();
        assertEquals("false", helper.isLogin());
    }

    @Test
    public void loginBeforeInitSuccessIsRefused() throws Exception {
        // There is no wait here, so login runs before init's answer arrives. The refusal is
        // therefore the first OnUser message, ahead of init's own answer.
        helper.init(INIT);
        helper.login("{\"data\":\"x\"}");
        assertEquals("{\"action\":\"-101\",\"resData\":\"必须先初始化，才能调起登录\"}", messages("OnUser").get(0));
        assertEquals("false", helper.isLogin());
    }

    @Test
    public void aFailedLoginAnswerReleasesTheLock() throws Exception {
        initSdk();
        helper.login("{\"loginReqUrl\":\"http://shortlink.example/api/add\"}");
        // Sent while the first login is still running; the count of 2 below (init answer plus one
        // failure) shows it produced no answer of its own.
        helper.login("{}"); // ignored while the first runs
        waitForMessage("OnUser", "\"action\":\"-102\"");
        settle();
        assertEquals(2, messages("OnUser").size());
        // A third login runs and succeeds, which shows the failed answer freed the login lock.
        helper.login("{\"loginReqUrl\":\"http://game.example/login\"}");
        waitForMessage("OnUser", "\"action\":\"101\"");
    }
}

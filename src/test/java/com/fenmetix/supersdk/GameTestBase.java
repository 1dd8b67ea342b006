/*
 * Gives each game test the same lifecycle. Before each test it starts a StandInServer, calls
 * useAsProxy on it, then builds and sets up UnityPlayerActivity through Robolectric. After each
 * test it drains the main looper, stops the server, nulls the SDK's singleton fields, clears the
 * bus subscribers and empties every static recorder list. Tests drive the SDK through the shared
 * SuperSDKHelper and read results from UnityPlayer.messages. waitFor and settle both pump the main
 * looper between checks, so answers posted to it get delivered.
 */
package com.fenmetix.supersdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.game.GameReportHelper;
import com.channel.sdk.ChannelPaySDK;
import com.fenmetix.libsupersdk.bus.BusProvider;
import com.fenmetix.libsupersdk.manager.DataManager;
import com.fenmetix.libsupersdk.manager.StatusManager;
import com.fenmetix.libsupersdk.util.DeviceUtil;
import com.fenmetix.libsupersdk.util.LogUtil;
import com.reyun.solar.engine.SolarEngineManager;
import com.reyun.tracking.sdk.Tracking;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import host.StandInServer;

/**
 * Starts the game's activity as Android does (CustomApplication first), plays Unity's part through
 * SuperSDKHelper, and forgets the SDK's process-wide state after each test, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    /**
     * The game object "SDK" and the callbacks "OnUser" and "OnPay" named here are the method names
     * that messages() filters on, so renaming them means changing every lookup in the subclasses.
     */
    protected static final String INIT = "{\"game_object_for_usercallback\":\"SDK\",\"usercallback\":\"OnUser\","
            + "\"game_object_for_paycallback\":\"SDK\",\"paycallback\":\"OnPay\","
            + "\"appId\":\"1001\",\"appSecret\":\"secret\",\"privateKey\":\"key\"}";

    /**
     * Kept so that tests can drive the activity's later lifecycle themselves, for example pause,
     * resume or destroy.
     */
    protected ActivityController<UnityPlayerActivity> controller;
    protected Activity game;
    /**
     * JUnit builds a new test instance for each test method, so each test gets a fresh helper even
     * though the field is final.
     */
    protected final SuperSDKHelper helper = new SuperSDKHelper();
    protected StandInServer server;

    @Before
    public void startGame() throws Exception {
        // Started before the activity is built, so it is already listening by the time the game
        // starts.
        server = StandInServer.start();
        server.useAsProxy();
        // setup() takes the activity through create, start and resume, so the game is fully
        // running when the test body begins.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        game = controller.get();
    }

    @After
    public void forgetProcess() throws Exception {
        // Runs pending main-looper work while the SDK's objects still exist, before they are
        // dropped below.
        settle();
        server.stop();
        // Each named class under com.fenmetix.libsupersdk must declare a static field called
        // instance; a missing class or field throws here and fails the test in teardown. Setting
        // the field to null drops the object it held.
        for (String name : new String[] {"manager.DataManager", "sdk.SuperContainer", "sdk.SDKContainer",
                "util.DataHelper", "asdk.UserSDKCallback", "asdk.PaySDKCallback", "manager.OrderManager", "SuperSDKInst"}) {
            Field instance = Class.forName("com.fenmetix.libsupersdk." + name).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // BusProvider is not in the reset list above and keeps its instance across tests, so its
        // subscriber list is emptied in place.
        Field subscribers = BusProvider.getInstance().getClass().getDeclaredField("subscribers");
        subscribers.setAccessible(true);
        ((List<?>) subscribers.get(BusProvider.getInstance())).clear();
        // Robolectric ends the application (onTerminate) after this.
        DataManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        // Static switches and caches outlive the test instance, so each is put back to its
        // starting value here.
        StatusManager.resetStatus();
        LogUtil.setDebugMode(false);
        DeviceUtil.clearAndroidIdCache();
        ChannelPaySDK.setPaidForTest(false);
        // The recorder lists are static, so without these clears a later test's isEmpty() or
        // get(0) checks would see entries from an earlier test.
        UnityPlayer.messages.clear();
        Tracking.received.clear();
        SolarEngineManager.received.clear();
        AppLog.received.clear();
        GameReportHelper.received.clear();
        BDConvert.received.clear();
    }

    /** Runs the main looper until the condition holds (the SDK's worker threads answer through it). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Allows up to 500 rounds of idle plus a 10 ms sleep, about 5 seconds plus the condition's
        // own time, before failing. The condition is checked only after an idle, so even one that
        // is already true costs one round. Exceptions from the condition propagate unchanged.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in time");
    }

    /**
     * Has no condition: it gives a fixed ten rounds, about 100 ms, for tests that then assert
     * something did not happen.
     */
    protected void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The messages Unity got on method, in order. */
    protected List<String> messages(String method) {
        // Each entry holds the method at index 1 and the payload at index 2. The scan holds the
        // list's monitor, so a writer that uses the same lock cannot change the list while it is
        // being copied.
        List<String> result = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                if (message[1].equals(method)) {
                    result.add(message[2]);
                }
            }
        }
        return result;
    }

    protected void waitForMessage(final String method, final String part) throws Exception {
        // Matches on a substring over all messages so far, so a later wait for a part that an
        // earlier message already holds returns at once.
        waitFor(() -> messages(method).stream().anyMatch(m -> m.contains(part)));
    }

    protected void initSdk() throws Exception {
        helper.init(INIT);
        // Action 100 on the user callback is the init answer that every later step waits on.
        waitForMessage("OnUser", "\"action\":\"100\"");
    }

    protected void loginSdk() throws Exception {
        initSdk();
        // The data value "hello" is echoed in the login answer. loginReqUrl leads to the address
        // that gives a successful login, unlike the shortlink address used for the failure case.
        helper.login("{\"serverID\":\"3\",\"loginReqUrl\":\"http://game.example/login\",\"data\":\"hello\"}");
        // Action 101 marks a successful login; initSdk runs first because a login before init's
        // answer is refused with -101.
        waitForMessage("OnUser", "\"action\":\"101\"");
    }
}

/*
 * Checks the three trackers the SDK drives, each of which records its calls as text in a static
 * received list. Tracking starts through InitReYunInvoke after READ_PHONE_STATE is settled.
 * SolarEngineManager starts through TrackPluginStart, but only after init, and takes events
 * through TrackPluginSubmit. AppLog, GameReportHelper and BDConvert start at init. SubmitData with
 * ext login, CreateRole, CreateOrder or Pay reaches whichever trackers are running. The manifest
 * meta-data keys and the submit config's eun_ft and eun_os values shape what they receive.
 */
package com.fenmetix.supersdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.game.GameReportHelper;
import com.fenmetix.library.permission.PermissionActivity;
import com.fenmetix.libsupersdk.util.DataHelper;
import com.reyun.solar.engine.SolarEngineManager;
import com.reyun.tracking.sdk.Tracking;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackingPluginsTest extends GameTestBase {

    private static final String PHONE = "android.permission.READ_PHONE_STATE";

    private void call(String func, String params) throws Exception {
        helper.call("{\"funcName\":\"" + func + "\"," + params + "}");
        settle();
    }

    /**
     * Every submit uses roleId r1, orderId o1 and currency CNY; more must start with a comma.
     */
    private void submit(String ext, String more) throws Exception {
        call("SubmitData", "\"ext\":\"" + ext + "\",\"roleId\":\"r1\",\"orderId\":\"o1\",\"currency\":\"CNY\"" + more);
    }

    private static boolean has(List<String> received, String part) {
        return received.stream().anyMatch(s -> s.contains(part));
    }

    /**
     * Edits the meta-data Bundle Robolectric keeps for this package, so removals made here are
     * seen by later reads of the manifest.
     */
    private android.os.Bundle meta() {
        return shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData;
    }

    /**
     * Replaces the whole submit config with just these two keys.
     */
    private static void factor(String ft, String os) {
        Map<String, String> config = new HashMap<>();
        config.put("eun_ft", ft);
        config.put("eun_os", os);
        DataHelper.instance().setSubmitConfig(config);
    }

    @Test
    public void reYunAsksForThePhoneThenReportsTheGameUntilDestroyed() throws Exception {
        initSdk();
        call("InitReYunInvoke", "\"teDistinctId\":\"te-1\",\"UNITY_OBJ\":\"SDK\",\"UNITY_PLUGIN_CALLBACK\":\"OnRy\"");
        Intent i = shadowOf(game).getNextStartedActivity();
        PermissionActivity a = Robolectric.buildActivity(PermissionActivity.class, i).setup().get();
        // The phone permission is explained in a dialog before it is asked.
        assertEquals("示例游戏需要读取设备信息", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[] {PHONE}, r.requestedPermissions);
        // Granting (0) lets Tracking start with the manifest's app key, channel dy, and
        // teDistinctId passed as param6.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[] {0});
        assertTrue(Tracking.received.toString(),
                has(Tracking.received, "initWithKeyAndChannelId appKey=reyun-demo-key channelId=dy installParams={param6=te-1}"));
        // The OnRy answer is JSON with deviceId, meId, oaId and a non-empty androidId; its
        // deviceId matches Tracking's.
        JSONObject ids = new JSONObject(messages("OnRy").get(0));
        assertEquals(Tracking.getDeviceId(), ids.getString("deviceId"));
        assertTrue(ids.has("meId") && ids.has("oaId") && !ids.getString("androidId").isEmpty());

        submit("login", "");
        submit("CreateRole", ",\"param6\":\"p6\"");
        submit("CreateOrder", ",\"orderAmount\":\"6\"");
        submit("Pay", ",\"orderType\":\"alipay\",\"orderAmount\":\"6\"");
        assertTrue(has(Tracking.received, "setLoginSuccessBusiness accountId=r1"));
        // For CreateRole, param8 carries the roleId, param6 is passed through, and param7 is
        // empty.
        assertTrue(has(Tracking.received, "setRegisterWithAccountID accountId=r1 extra={param7=, param8=r1, param6=p6}"));
        // The string amount "6" arrives as 6.0.
        assertTrue(has(Tracking.received, "setOrder orderId=o1 currency=CNY amount=6.0"));
        assertTrue(has(Tracking.received, "setPayment orderId=o1 type=alipay currency=CNY amount=6.0"));
        // Destroying the activity makes the SDK exit Tracking.
        controller.pause().stop().destroy();
        assertTrue(has(Tracking.received, "exitSdk"));
    }

    @Test
    public void reYunDropsSubmitsBeforeItsInitAndFreeOrdersAndScalesAmounts() throws Exception {
        initSdk();
        submit("login", "");
        // READ_PHONE_STATE already granted: not asked, init at once; no channel in the manifest: "_default_".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE);
        // Without REYUN_TRACK_CHANNEL_ID in the manifest, the channel becomes "_default_".
        meta().remove("REYUN_TRACK_CHANNEL_ID");
        call("InitReYunInvoke", "\"teDistinctId\":\"te-1\"");
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(has(Tracking.received, "channelId=_default_ "));
        // The login submitted before Tracking's init is dropped, not replayed once the tracker
        // starts.
        assertFalse(has(Tracking.received, "setLogin"));
        submit("Pay", ",\"orderType\":\"free\",\"orderAmount\":\"6\"");
        // An order of type "free" is not reported as a payment.
        assertFalse(has(Tracking.received, "setPayment"));
        factor("100", "1");
        submit("CreateOrder", ",\"orderAmount\":\"6\"");
        submit("Pay", ",\"orderAmount\":\"6\"");
        // With eun_ft 100 and eun_os 1, the amount 6 becomes 6×100+1 = 601.0 for both order and
        // payment. A missing orderType is sent as "noValue".
        assertTrue(has(Tracking.received, "setOrder orderId=o1 currency=CNY amount=601.0"));
        assertTrue(has(Tracking.received, "setPayment orderId=o1 type=noValue currency=CNY amount=601.0"));
    }

    @Test
    public void solarEngineStartsAfterConsentAndTracksEventsAndRoles() throws Exception {
        // Before init there is no privacy consent: the engine stays off.
        call("TrackPluginStart", "\"TD_DistinctId\":\"td-1\"");
        // TrackPluginStart before init records nothing.
        assertTrue(SolarEngineManager.received.isEmpty());
        initSdk();
        call("TrackPluginStart", "\"TD_DistinctId\":\"td-1\"");
        List<String> got = SolarEngineManager.received;
        assertTrue(got.toString(), got.get(0).startsWith("preInit appKey=") && got.get(1).equals("setSuperProperties te_distinct_id=td-1")
                && got.get(2).startsWith("initialize appKey="));
        String id = SolarEngineManager.getInstance().getPresetProperties().getString("_distinct_id");
        // The engine's _distinct_id is stored under both ry_distinctid and reyun_deviceid, and the
        // caller's id under td_distinctid.
        assertEquals(id, DataHelper.instance().getDataByKey("ry_distinctid"));
        assertEquals(id, DataHelper.instance().getDataByKey("reyun_deviceid"));
        assertEquals("td-1", DataHelper.instance().getDataByKey("td_distinctid"));

        call("TrackPluginSubmit", "\"event_key\":\"level\",\"n\":\"3\"");
        // event_key names the event, and the remaining members become its properties.
        assertTrue(got.toString(), has(got, "track eventName=level preset={} properties={\"n\":\"3\"}"));
        submit("CreateRole", "");
        assertTrue(has(got, "setSuperProperties te_account_id=r1"));
        // CreateRole sets the account id to the role id and records a register with roleId as its
        // property.
        assertTrue(has(got, "trackAppRegister type=Mobile status=success properties={\"roleId\":\"r1\"}"));
    }

    @Test
    public void touTiaoStartsOnInitAndReportsLifecycleRolesAndScaledPurchases() throws Exception {
        initSdk();
        // AppLog starts at init with the manifest app id and channel dy; BDConvert gets the
        // package and the activity class.
        assertTrue(AppLog.received.toString(), has(AppLog.received, "init appId=100000 channel=dy"));
        assertEquals("init package=" + game.getPackageName() + " activity=" + game.getClass().getName(), BDConvert.received.get(0));
        AppLog.received.clear();
        controller.pause().resume();
        // Pause and resume of the game are passed on to AppLog in order.
        assertEquals("[onPause " + game.getClass().getName() + ", onResume " + game.getClass().getName() + "]", AppLog.received.toString());

        submit("CreateRole", "");
        assertEquals("onEventRegister method=dy success=true", GameReportHelper.received.get(0));
        factor("2", "5");
        // With eun_ft 2 and eun_os 5, the 6.5 purchase must come out as the whole number 19, and
        // the product name fills both type and name.
        submit("Pay", ",\"orderAmount\":\"6.5\",\"productName\":\"gem\",\"productId\":\"p1\"");
        assertEquals("onEventPurchase type=gem name=gem id=p1 number=1 channel=dy currency=CNY success=true amount=19",
                GameReportHelper.received.get(1));
    }

    @Test
    public void withoutTheirAppKeysTheTrackersStayOff() throws Exception {
        android.os.Bundle meta = meta();
        // With the three app keys removed, init and both explicit start calls leave every tracker
        // off.
        meta.remove("REYUN_TRACK_APP_KEY");
        meta.remove("SOLAR_TRACK_APP_KEY");
        meta.remove("TOUTIAO_APPID");
        initSdk();
        call("InitReYunInvoke", "\"teDistinctId\":\"te-1\"");
        call("TrackPluginStart", "\"TD_DistinctId\":\"td-1\"");
        assertTrue(Tracking.received.isEmpty() && SolarEngineManager.received.isEmpty());
        // Only the absence of an AppLog init entry is asserted, not an empty list.
        assertFalse(has(AppLog.received, "init"));
    }
}

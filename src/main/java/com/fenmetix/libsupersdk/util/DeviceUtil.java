/*
 * Works out device identifiers (a persisted device id, an IMEI-style id, the Android ID), a MAC
 * address and a fixed time-zone offset for the SDK. Most identifier paths first check the
 * privacy-consent flag held by DataManager and give "unknown" or a random UUID when it is not set.
 * Values are cached in SharedPreferences through SharedPrefsUtil, and the Android ID is also held
 * in a static field. As a result, whichever value is stored first is usually returned from then
 * on.
 */
package com.fenmetix.libsupersdk.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.fenmetix.libsupersdk.manager.DataManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class DeviceUtil {

    /**
     * Returns the non-empty id stored under "device_id" in prefFileName. Otherwise it derives and
     * persists one, so the first value stored is returned from then on, even a random UUID made
     * before consent.
     */
    public static String getDeviceId(Activity ctx, String prefFileName) {
        String deviceId = readLocalDeviceId(ctx, prefFileName);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = readDeviceId(ctx);
            saveDeviceId(ctx, prefFileName, deviceId);
        }
        return deviceId;
    }

    /**
     * Gives "unknown" without consent. Otherwise it reuses "ry_imei" from the "SuperSDK" prefs, or
     * falls back from IMEI to OAID to Android ID.
     */
    public static String getRyDeviceId(Activity context){
        if (!hasUserAgreedPrivacy()) {
            LogUtil.d("用户未同意隐私协议，返回默认 ry device id");
            return "unknown";
        }
        String imei = readRyLocalDeviceId(context, "ry_imei", "SuperSDK");
        if (TextUtils.isEmpty(imei)){
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // The IMEI call is picked by API level: getImei from O, getDeviceId(0) from M, and
                // the legacy getDeviceId before that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imei = tm.getImei();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    imei = tm.getDeviceId(0);
                } else {
                    imei = tm.getDeviceId();
                }
                if (TextUtils.isEmpty(imei)) {
                    imei = getOaid();
                    if (TextUtils.isEmpty(imei)) {
                        imei = getAndroidId(context);
                    }
                }
            } catch (Exception e) {
                imei = getOaid();
                if (TextUtils.isEmpty(imei)) {
                    imei = getAndroidId(context);
                }
            }
        }
        // Writes back on every call, cached hits included. A stored "unknown" from getAndroidId is
        // non-empty, so the cache check above accepts it and it is returned on later calls.
        SharedPrefsUtil.putString(context, "SuperSDK", "ry_imei", imei);
        return imei;
    }

    private static String getOaid() {
        String oaid = DataHelper.instance().getDataByKey("ry_oaid");
        // Turns the "unknown" sentinel into "" so that the caller's isEmpty check falls through to
        // the Android ID.
        if (TextUtils.isEmpty(oaid) || "unknown".equals(oaid)) {
            return "";
        }
        return oaid;
    }

    // 缓存 Android ID
    private static String cachedAndroidId = null;

    /**
     * 获取 Android ID 的方式：
     * 1. 优先从缓存中返回 Android ID。
     * 2. 如果缓存不存在，则从 SharedPreferences 中读取。
     * 3. 如果 SharedPreferences 中不存在，则调用系统 API 获取 Android ID。
     * 4. 成功获取后，更新缓存和 SharedPreferences。
     *
     * @param context 上下文
     * @return Android ID 或默认值 "unknown"
     */
    public static String getAndroidId(Context context) {
        // The cache is checked before consent, so once an id is cached it is returned even if
        // consent is later withdrawn.
        if (null != cachedAndroidId) {
            return cachedAndroidId;
        }
        if (!hasUserAgreedPrivacy()) {
            LogUtil.d("用户未同意隐私协议，返回默认 android id");
            return "unknown";
        }
        String androidId = SharedPrefsUtil.getString(context, "SuperSDK", "android_id", "");
        if (!TextUtils.isEmpty(androidId) && !"unknown".equals(androidId)) {
            cachedAndroidId = androidId;
            LogUtil.d("从本地缓存读取 android id");
            return androidId;
        }

        // Seeded with "unknown" so that a thrown lookup still reaches the check below with a
        // defined value.
        androidId = "unknown";
        try {

            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            LogUtil.d("首次读取 android id");
        } catch (Exception e) {
            LogUtil.e("获取android_id失败：" + e);
        }

        // Settings.Secure.getString can return null, so null, empty and "unknown" all map to
        // "unknown" and nothing is cached or persisted.
        if ((null != androidId && 0 != androidId.length())
                && !"unknown".equals(androidId)) {
            cachedAndroidId = androidId;
            SharedPrefsUtil.putString(context, "SuperSDK", "android_id", androidId);
            return androidId;
        } else {
            return "unknown";
        }
    }

    /**
     * Unlike readLocalDeviceId, the key is a parameter here. A missing entry gives "".
     */
    public static String readRyLocalDeviceId(Activity ctx, String key, String prefFileName) {
        String imei = SharedPrefsUtil.getString(ctx, prefFileName, key, "");
        LogUtil.d("热云方法从本地数据中读取: " + imei);
        return imei;
    }

    public static String readLocalDeviceId(Activity ctx, String prefFileName) {
        String deviceId = SharedPrefsUtil.getString(ctx, prefFileName, "device_id", "");
        LogUtil.d("从本地数据中读取: " + deviceId);
        return deviceId;
    }

    public static void saveDeviceId(Activity ctx, String prefFileName, String deviceId) {
        LogUtil.d("保存到本地数据: " + deviceId);
        SharedPrefsUtil.putString(ctx, prefFileName, "device_id", deviceId);
    }

    /**
     * Without consent, randomDeviceId usually finds getAndroidId returning "unknown" and so gives
     * a fresh UUID, unless an Android ID is already cached.
     */
    public static String readDeviceId(Activity context) {
        if (!hasUserAgreedPrivacy()) {
            LogUtil.d("用户未同意隐私协议，跳过 deviceId 读取");
            return randomDeviceId(context);
        }
        String deviceId = "";
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (mTelephonyMgr != null) {
            try {
                deviceId = mTelephonyMgr.getDeviceId();
                Log.d("SuperSDK", "读取设备ID: " + deviceId);
            } catch (Exception e) {
                deviceId = randomDeviceId(context);
            }
        }

        if (deviceId == null || TextUtils.isEmpty(deviceId)) {
            deviceId = randomDeviceId(context);
        }

        return deviceId;
    }

    /**
     * Nothing is cached here, so each "unknown" case gives a different UUID. Stability depends on
     * the caller persisting it, as getDeviceId does.
     */
    public static String randomDeviceId(Activity context) {
        String androidId = getAndroidId(context);
        String uuid;
        if ("unknown".equals(androidId)) {
            uuid = UUID.randomUUID().toString();
            Log.d("SuperSDK", "用UUID标识设备: " + uuid);
            return uuid;
        }
        return androidId;
    }

    /**
     * Uses the fixed zone "GMT+8:00", not the device zone. The raw offset 28,800,000 ms divided by
     * 1000 and then 3600 gives 8, which returns "+8". Integer division drops half-hour parts, and
     * zero gives "0".
     */
    public static String getTimeZone() {
        TimeZone zone = TimeZone.getTimeZone("GMT+8:00");

        int offset = zone.getRawOffset();

        int offsetHrs = offset / 1000 / 3600;

        String ret = "";

        if (offsetHrs > 0) {
            ret = "+" + offsetHrs;
        } else {
            ret = offsetHrs + "";
        }

        return ret;
    }

    /**
     * The source is picked by API level: WifiManager below M, the sysfs file on M only, and
     * NetworkInterface from N on.
     */
    public static String getMac(Activity context) {
        String macAddress;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            macAddress = getMacDefault(context);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            macAddress = getMacFromFile();
        } else {
            macAddress = getMacFromHardware();
        }

        if (!TextUtils.isEmpty(macAddress)) {
            // Locale.ENGLISH keeps the upper-casing independent of the device locale. Null or
            // empty results are returned unchanged.
            return macAddress.toUpperCase(Locale.ENGLISH);
        }


        return macAddress;
    }


    private static String getMacDefault(Context context) {
        // The default is returned when there is no context or WifiManager, or when the lookup
        // throws. getMacAddress itself may still give null.
        String mac = "02:00:00:00:00:00";
        if (context == null) {
            return mac;
        }

        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return mac;
        }

        try {
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null) {
                mac = info.getMacAddress();
            }
        } catch (Exception e) {
            LogUtil.e("getMacDefault error");
        }
        return mac;
    }


    private static String getMacFromHardware() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                // Only the "wlan0" interface is read. If none matches, the loop ends and the
                // default below is returned.
                if (!networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] addr = networkInterface.getHardwareAddress();
                if (addr == null) {
                    // A wlan0 interface with no hardware address gives "", not the default.
                    return "";
                }

                StringBuilder buf = new StringBuilder();
                for (byte b : addr) {
                    // Each byte is written as two hex digits plus a colon, and the trailing colon
                    // is then removed: {0x0A, 0xFF} gives "0A:FF:" and then "0A:FF".
                    buf.append(String.format("%02X:", b));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        } catch (Exception e) {
            LogUtil.e("getMacFromHardware error");
        }
        return "02:00:00:00:00:00";
    }


    private static String getMacFromFile() {
        String wifiMac = "02:00:00:00:00:00";
        try (BufferedReader reader = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address")))) {
            // Only the first line is used. An empty file makes readLine return null, and that null
            // is returned.
            wifiMac = reader.readLine();
        } catch (IOException e) {
            LogUtil.e("getMacFromFile error");
        }
        return wifiMac;
    }

    private static boolean hasUserAgreedPrivacy() {
        // This is the same flag that SuperSDKHelper.init sets to true.
        return DataManager.getInstance().hasUserAgreedPrivacy();
    }

    public static void clearAndroidIdCache() {
        // Clears only the in-memory copy. The next getAndroidId re-checks consent and then
        // re-reads the prefs value, which stays stored.
        cachedAndroidId = null;
    }

}

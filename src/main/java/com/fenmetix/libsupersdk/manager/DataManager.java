/*
 * Lazily created singleton that the other managers read and write directly. Values from the game
 * and the activity are held in fields. The manifest settings and the debug flag are instead read
 * through the context on each call, so they need setContext first. reset clears only the per-login
 * values.
 */
package com.fenmetix.libsupersdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.fenmetix.libsupersdk.util.AndroidUtil;
import com.fenmetix.libsupersdk.util.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's state: the game's activity, the manifest settings, what the game gave at init and
 * login, and the SuperSDK uid. String getters give "" when unset.
 */
public class DataManager {

    /**
     * Created on the first getInstance call, under the class lock.
     */
    private static DataManager instance;

    /**
     * The application context from AppManager.initApplication; it is null before that call.
     */
    private Context context;
    /**
     * The game's activity, maintained by AppManager; it is null before the first activity is
     * created and after that activity is destroyed.
     */
    private Activity activity;
    private String appId = "";
    private String appSecret = "";
    private String privateKey = "";
    private String serverId = "";
    private String loginReqUrl = "";
    private String loginData = "";
    private String curUID = "";
    /**
     * Stays false until setHasExitDialog is called; SuperSDK.hasExitDialog reports it.
     */
    private boolean hasExitDialog;
    private boolean userAgreedPrivacy;
    private boolean landScape;
    /**
     * A final map refilled in place by initDeviceInfo; HttpManager.submitLogin copies it into each
     * login request.
     */
    private final Map<String, String> deviceInfo = new HashMap<>();

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public String getSdkId() {
        return AndroidUtil.getAppMetaData(context, "SUPERSDK_SDK_ID");
    }

    /** The SDK server's API address. */
    public String getSUrl() {
        return AndroidUtil.getAppMetaData(context, "SUPERSDK_URL");
    }

    public String getAppChannelId() {
        return AndroidUtil.getAppMetaData(context, "SUPERSDK_CHANNEL_ID");
    }

    public boolean isEnableRemoteSdkConfig() {
        // parseBoolean is true only for "true" in any letter case, and anything else, such as "1"
        // or "yes", gives false.
        return Boolean.parseBoolean(AndroidUtil.getAppMetaData(context, "SUPERSDK_REMOTE_CONFIG"));
    }

    public boolean isDebug() {
        // Tests the FLAG_DEBUGGABLE bit, which is set for debuggable builds.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getLoginReqUrl() {
        return loginReqUrl;
    }

    public void setLoginReqUrl(String loginReqUrl) {
        this.loginReqUrl = loginReqUrl;
    }

    public String getLoginData() {
        return loginData;
    }

    public void setLoginData(String loginData) {
        this.loginData = loginData;
    }

    public String getCurUID() {
        return curUID;
    }

    public void setCurUID(String curUID) {
        this.curUID = curUID;
    }

    /**
     * Logged in means a non-empty uid, so reset or setCurUID("") logs out, and a null uid also
     * counts as logged out.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(curUID);
    }

    public boolean hasExitDialog() {
        return hasExitDialog;
    }

    public void setHasExitDialog(boolean hasExitDialog) {
        this.hasExitDialog = hasExitDialog;
    }

    public boolean hasUserAgreedPrivacy() {
        return userAgreedPrivacy;
    }

    public void setUserAgreedPrivacy(boolean agreed) {
        this.userAgreedPrivacy = agreed;
    }

    public boolean isLandScape() {
        return landScape;
    }

    public void setLandScape(boolean landScape) {
        this.landScape = landScape;
    }

    /** The device's ids, model and OS version, submitted with the login. */
    public void initDeviceInfo() {
        // Reads from the SDK's activity, so call it while one is set; put overwrites, so a second
        // call refreshes the values.
        deviceInfo.put("device_id", DeviceUtil.getDeviceId(activity, "SuperSDK"));
        deviceInfo.put("ry_device_id", DeviceUtil.getRyDeviceId(activity));
        deviceInfo.put("android_id", DeviceUtil.getAndroidId(activity));
        // String.valueOf turns getMac's result into text for the string map.
        deviceInfo.put("mac", String.valueOf(DeviceUtil.getMac(activity)));
        deviceInfo.put("time_zone", DeviceUtil.getTimeZone());
        deviceInfo.put("model", Build.MODEL);
        deviceInfo.put("os_version", Build.VERSION.RELEASE);
    }

    public Map<String, String> getDeviceInfo() {
        return deviceInfo;
    }

    /** Forgets the login and device data. */
    public void reset() {
        // The appId, secret, key, context, activity and the flags are not touched here, so they
        // survive a reset.
        serverId = "";
        loginReqUrl = "";
        loginData = "";
        curUID = "";
        deviceInfo.clear();
    }
}

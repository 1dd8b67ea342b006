/*
 * Static facade the game calls. Each entry point either stores what the game passes in the
 * DataManager singleton and then hands the request to SuperSDKInst, or reads app information
 * through DataManager's context. The login overloads chain from the widest to the narrowest, so
 * every one of them ends in the same SuperSDKInst login. The two listeners given to init are
 * handed to SuperSDKInst, because login and pay return nothing.
 */
package com.fenmetix.libsupersdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fenmetix.libsupersdk.isdk.ISDKListener;
import com.fenmetix.libsupersdk.manager.DataManager;
import com.fenmetix.libsupersdk.model.SSDKPayInfo;
import com.fenmetix.libsupersdk.util.AndroidUtil;
import com.fenmetix.libsupersdk.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's entry points for the game.
 */
public class SuperSDK {

    public static void init(String appId, String appSecret, String privateKey,
                            ISDKListener userListener, ISDKListener payListener) {
        // The credentials are stored before SuperSDKInst.init runs, so they are already in place
        // during it.
        DataManager data = DataManager.getInstance();
        data.setAppId(appId);
        data.setAppSecret(appSecret);
        data.setPrivateKey(privateKey);
        SuperSDKInst.instance().init(userListener, payListener);
    }

    public static void release() {
        SuperSDKInst.instance().release();
    }

    public static boolean isLogin() {
        return SuperSDKInst.instance().isLogin();
    }

    public static void login(int serverId, String loginReqUrl, String loginData) {
        // The server id is kept as a decimal string, e.g. 7 becomes "7", and it stays set for
        // later logins that use a shorter overload.
        DataManager.getInstance().setServerId(String.valueOf(serverId));
        login(loginReqUrl, loginData);
    }

    public static void login(String loginReqUrl, String loginData) {
        DataManager.getInstance().setLoginReqUrl(loginReqUrl);
        login(loginData);
    }

    public static void login(String loginData) {
        // The login data is stored last and then the login starts, so a call with only loginData
        // keeps whatever url and server id earlier calls stored.
        DataManager.getInstance().setLoginData(loginData);
        SuperSDKInst.instance().login();
    }

    public static void pay(SSDKPayInfo info) {
        SuperSDKInst.instance().pay(info);
    }

    public static boolean isSupported(String func) {
        return SuperSDKInst.instance().isSupported(func);
    }

    public static void call(String func) {
        // An empty mutable map is passed instead of null, so the call gets no arguments.
        call(func, new HashMap<String, String>());
    }

    public static void call(String func, Map<String, String> args) {
        SuperSDKInst.instance().call(func, args);
    }

    public static boolean hasExitDialog() {
        return DataManager.getInstance().hasExitDialog();
    }

    public static String getVersionCode() {
        PackageInfo info = getPackageInfo();
        // The versionCode is rendered as text, e.g. 12 gives "12", and "" comes back when the
        // package info can't be read.
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    /** A meta-data value of the manifest, "" for an unknown key. */
    public static String getUserDefinedValue(String key) {
        return AndroidUtil.getAppMetaData(DataManager.getInstance().getContext(), key);
    }

    /** Starts the app's launch intent on a new, cleared task and finishes the current activity. */
    public static void restartApp() {
        Activity activity = DataManager.getInstance().getActivity();
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // CLEAR_TASK only takes effect together with NEW_TASK, and the two together drop the
        // current task so the launch activity starts as the only one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    private static PackageInfo getPackageInfo() {
        Context context = DataManager.getInstance().getContext();
        try {
            // Flags 0 asks for the basic package info only, and a lookup failure is logged and
            // yields null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("package info not readable", e);
            return null;
        }
    }
}

/*
 * Keeps one process-wide holder of a user SDK and a pay SDK. Each is built by reflection from a
 * class name read from the app's manifest meta-data. The getters return null until load has run,
 * and each later call to load replaces both objects with new instances.
 */
package com.fenmetix.libsupersdk.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.fenmetix.libsupersdk.isdk.IPaySDK;
import com.fenmetix.libsupersdk.isdk.IUserSDK;
import com.fenmetix.libsupersdk.util.AndroidUtil;
import com.fenmetix.libsupersdk.util.LogUtil;

/**
 * The channel's user and pay SDK, created from the class names in SUPERSDK_USER_SDK and
 * SUPERSDK_PAY_SDK.
 */
public class SDKContainer {

    private static SDKContainer instance;

    private IUserSDK userSDK;
    private IPaySDK paySDK;

    public static synchronized SDKContainer instance() {
        if (instance == null) {
            instance = new SDKContainer();
        }
        return instance;
    }

    public void load(Context context) {
        // The cast throws ClassCastException if the named class exists but doesn't implement
        // IUserSDK, because create only catches reflection failures.
        userSDK = (IUserSDK) create(AndroidUtil.getAppMetaData(context, "SUPERSDK_USER_SDK"));
        paySDK = (IPaySDK) create(AndroidUtil.getAppMetaData(context, "SUPERSDK_PAY_SDK"));
    }

    /** Null when the class is absent. */
    public IUserSDK getUserSDK() {
        return userSDK;
    }

    /** Null when the class is absent. */
    public IPaySDK getPaySDK() {
        return paySDK;
    }

    /**
     * Needs a public no-argument constructor. An empty name gives null silently, while a missing
     * class or constructor is logged and also gives null. SuperContainer uses this to build its
     * plugins.
     */
    static Object create(String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        try {
            return Class.forName(className).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            LogUtil.e("can't create " + className, e);
            return null;
        }
    }
}

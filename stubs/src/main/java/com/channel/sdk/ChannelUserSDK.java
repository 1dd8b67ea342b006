/*
 * Stand-in for the channel's sign-in SDK, which is not rebuilt here: init succeeds at once, and
 * login reports, as the real SDK does after its login screen, an account derived from the device
 * with a fresh token.
 */
package com.channel.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fenmetix.libsupersdk.asdk.UserSDKCallback;
import com.fenmetix.libsupersdk.isdk.IUserSDK;
import com.fenmetix.libsupersdk.util.DeviceUtil;

import java.util.UUID;

public class ChannelUserSDK implements IUserSDK {

    private Activity activity;

    @Override
    public void init(Activity activity) {
        this.activity = activity;
        UserSDKCallback.getInstance().initSuccess();
    }

    @Override
    public void login() {
        final String account = "ch_" + Integer.toHexString(DeviceUtil.getAndroidId(activity).hashCode());
        final String token = UUID.randomUUID().toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UserSDKCallback.getInstance().loginSuccess(account, token);
            }
        });
    }
}

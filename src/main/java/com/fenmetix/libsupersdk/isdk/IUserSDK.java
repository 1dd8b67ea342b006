package com.fenmetix.libsupersdk.isdk;

import android.app.Activity;

/**
 * The channel's sign-in SDK, named by the SUPERSDK_USER_SDK meta-data. It reports to
 * UserSDKCallback.
 */
public interface IUserSDK {
    void init(Activity activity);

    void login();
}

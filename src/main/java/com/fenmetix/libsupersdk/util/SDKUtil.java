package com.fenmetix.libsupersdk.util;

import com.fenmetix.libsupersdk.common.IInfoListener;
import com.fenmetix.libsupersdk.manager.HttpManager;

public class SDKUtil {

    /** The remote sdk config from the SDK server. */
    public static void getSdkConfig(IInfoListener listener) {
        HttpManager.requestSdkServer("sdk_config", listener);
    }
}

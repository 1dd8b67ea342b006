/*
 * Singleton that turns the channel user SDK's reports into game callbacks. Init success sets the
 * init flag and posts InitSuccessEvent before the game hears of it. A channel login is first
 * verified over HTTP by HttpManager, and the game gets LOGIN_SUCCESS only once the answer holds a
 * uid. Every login outcome releases the logging lock before the listener runs.
 */
package com.fenmetix.libsupersdk.asdk;

import com.fenmetix.libsupersdk.bus.BusProvider;
import com.fenmetix.libsupersdk.common.IInfoListener;
import com.fenmetix.libsupersdk.constants.ErrorAction;
import com.fenmetix.libsupersdk.constants.SuccessAction;
import com.fenmetix.libsupersdk.event.InitSuccessEvent;
import com.fenmetix.libsupersdk.isdk.ISDKListener;
import com.fenmetix.libsupersdk.manager.DataManager;
import com.fenmetix.libsupersdk.manager.HttpManager;
import com.fenmetix.libsupersdk.manager.StatusManager;
import com.fenmetix.libsupersdk.model.AResData;
import com.fenmetix.libsupersdk.model.ErrorInfo;
import com.fenmetix.libsupersdk.util.JSONUtil;

import android.text.TextUtils;

import java.util.Map;

/**
 * Where the channel's user SDK reports init and its account; the account is verified by the login
 * server before the game hears of the login.
 */
public class UserSDKCallback {

    private static UserSDKCallback instance;
    private ISDKListener listener;

    public static synchronized UserSDKCallback getInstance() {
        if (instance == null) {
            instance = new UserSDKCallback();
        }
        return instance;
    }

    public void setSDKListener(ISDKListener listener) {
        this.listener = listener;
    }

    public void initSuccess() {
        StatusManager.setInitSuccess(true);
        // The bus is synchronous, so every subscriber has handled this event before the game's
        // INIT_SUCCESS (100) callback.
        BusProvider.getInstance().post(new InitSuccessEvent());
        callback(SuccessAction.INIT_SUCCESS, "");
    }

    /** The channel's account: submitted to the login server, whose uid becomes the SuperSDK uid. */
    public void loginSuccess(String sdkUid, String token) {
        HttpManager.submitLogin(sdkUid, token, new IInfoListener() {
            @Override
            public void onGotInfo(AResData result) {
                Map<String, String> data = result.getData();
                // No data or an empty uid is treated as a failed verification and reported as -102
                // through loginFail, which also releases the logging lock.
                if (data == null || TextUtils.isEmpty(data.get("uid"))) {
                    loginFail(new ErrorInfo(ErrorAction.LOGIN_VERIFY_FAILED, "登录验证失败"));
                    return;
                }
                // Storing the uid is what makes DataManager.isLogin true.
                DataManager.getInstance().setCurUID(data.get("uid"));
                StatusManager.unlockLoggingStatus();
                // The game gets the server's whole result as JSON, e.g. {"uid":"42"}.
                callback(SuccessAction.LOGIN_SUCCESS, JSONUtil.mapToJsonStr(data));
            }
        });
    }

    public void loginFail(ErrorInfo error) {
        StatusManager.unlockLoggingStatus();
        callback(error.getAction(), error.getMessage());
    }

    private void callback(int action, String resultData) {
        if (listener != null) {
            listener.onCallback(action, resultData);
        }
    }
}

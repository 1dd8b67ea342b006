/*
 * Single shared receiver for a pay's outcome. Success and failure both go through finish, which
 * clears the saved pending order, releases the paying lock and only then tells the game's
 * listener.
 */
package com.fenmetix.libsupersdk.asdk;

import com.fenmetix.libsupersdk.constants.SuccessAction;
import com.fenmetix.libsupersdk.isdk.ISDKListener;
import com.fenmetix.libsupersdk.manager.OrderManager;
import com.fenmetix.libsupersdk.manager.StatusManager;
import com.fenmetix.libsupersdk.model.ErrorInfo;

/**
 * Where the channel's pay SDK and the core's checks report a pay's result.
 */
public class PaySDKCallback {

    private static PaySDKCallback instance;
    private ISDKListener listener;

    public static synchronized PaySDKCallback getInstance() {
        if (instance == null) {
            instance = new PaySDKCallback();
        }
        return instance;
    }

    public void setSDKListener(ISDKListener listener) {
        this.listener = listener;
    }

    public void paySuccess(String resultData) {
        finish(SuccessAction.PAY_SUCCESS, resultData);
    }

    public void payFail(ErrorInfo error) {
        // For example, a PAY_FAILED error reaches the game as -204 with its message.
        finish(error.getAction(), error.getMessage());
    }

    /**
     * With no listener set, the order is still cleared and the lock released, and only the report
     * is lost.
     */
    private void finish(int action, String resultData) {
        OrderManager.getInstance().finishOrder();
        StatusManager.unlockPayingStatus();
        if (listener != null) {
            listener.onCallback(action, resultData);
        }
    }
}

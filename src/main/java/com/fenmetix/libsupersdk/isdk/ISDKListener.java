/*
 * The game's callback: a SuccessAction or ErrorAction code plus its result text.
 */
package com.fenmetix.libsupersdk.isdk;

public interface ISDKListener {
    void onCallback(int actionFlag, String resultData);
}

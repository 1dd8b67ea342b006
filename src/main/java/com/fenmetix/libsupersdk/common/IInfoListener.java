/*
 * Gets a server answer's parsed result; HttpManager calls it on the main thread.
 */
package com.fenmetix.libsupersdk.common;

import com.fenmetix.libsupersdk.model.AResData;

public interface IInfoListener {
    void onGotInfo(AResData result);
}

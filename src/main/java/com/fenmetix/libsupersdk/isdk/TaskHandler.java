/*
 * A no-argument task; HttpManager hands these to ThreadUtil's run-on-thread methods.
 */
package com.fenmetix.libsupersdk.isdk;

public interface TaskHandler {
    void run();
}

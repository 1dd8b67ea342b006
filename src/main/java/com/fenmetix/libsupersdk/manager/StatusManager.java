/*
 * Process-wide flags held in static fields. The locks are plain flags: lock and unlock set them
 * and the is-methods read them, and nothing here waits for or refuses a call.
 */
package com.fenmetix.libsupersdk.manager;

/**
 * Init success, and the locks that keep a second login or pay out while one runs.
 */
public class StatusManager {

    /**
     * volatile, so a value written on one thread, such as an unlock from the main thread, is seen
     * by other threads.
     */
    private static volatile boolean initSuccess;
    private static volatile boolean logging;
    private static volatile boolean paying;

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static void setInitSuccess(boolean success) {
        initSuccess = success;
    }

    public static boolean isLogging() {
        return logging;
    }

    public static void lockLoggingStatus() {
        logging = true;
    }

    public static void unlockLoggingStatus() {
        logging = false;
    }

    public static boolean isPaying() {
        return paying;
    }

    public static void lockPayingStatus() {
        paying = true;
    }

    public static void unlockPayingStatus() {
        paying = false;
    }

    /**
     * Clears all three flags at once.
     */
    public static void resetStatus() {
        initSuccess = false;
        logging = false;
        paying = false;
    }
}

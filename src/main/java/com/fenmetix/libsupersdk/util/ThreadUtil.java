/*
 * Runs a task either on the main thread or on a shared pool of worker threads.
 */
package com.fenmetix.libsupersdk.util;

import android.os.Handler;
import android.os.Looper;

import com.fenmetix.libsupersdk.isdk.TaskHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {

    /**
     * A cached pool starts a thread whenever none is idle, so a task runs right away instead of
     * queuing behind others. Nothing in this class shuts the pool down.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    /** Always posts, so the task runs in a later main-thread turn even when called from it. */
    public static void runOnUiThread(final TaskHandler task) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
    }

    public static void runOnWorkerThread(final TaskHandler task) {
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
    }
}

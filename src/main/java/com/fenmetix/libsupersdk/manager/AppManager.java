/*
 * Static hooks the host Application must call. initApplication comes first to store the context,
 * then onCreate, then onConfigurationChanged and onTerminate as the platform delivers them.
 * onCreate depends on that order because isDebug reads the stored context. After onCreate, a
 * lifecycle listener keeps DataManager's activity in step and feeds the bus, whose subscribers
 * include OrderManager.
 */
package com.fenmetix.libsupersdk.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fenmetix.libsupersdk.SuperSDKInst;
import com.fenmetix.libsupersdk.bus.BusProvider;
import com.fenmetix.libsupersdk.event.CreateEvent;
import com.fenmetix.libsupersdk.event.DestroyEvent;
import com.fenmetix.libsupersdk.event.PauseEvent;
import com.fenmetix.libsupersdk.event.ResumeEvent;
import com.fenmetix.libsupersdk.sdk.SDKContainer;
import com.fenmetix.libsupersdk.sdk.SuperContainer;
import com.fenmetix.libsupersdk.util.LogUtil;

/**
 * The application's side of the SDK: loads the channel SDKs and the plugins, and makes the game's
 * activity (the first one created, until it is destroyed) the SDK's activity, posting its
 * lifecycle to the bus.
 */
public class AppManager {

    public static void initApplication(Context context, Application application) {
        DataManager.getInstance().setContext(application);
    }

    public static void onCreate(Application application) {
        DataManager data = DataManager.getInstance();
        LogUtil.setDebugMode(data.isDebug());
        // Sets the landscape flag from the configuration at startup.
        onConfigurationChanged(application.getResources().getConfiguration());
        SDKContainer.instance().load(application);
        SuperContainer.instance().load(application);
        // Registered here so every later PayEvent reaches OrderManager.onPay.
        BusProvider.getInstance().register(OrderManager.getInstance());
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Only an empty slot is filled, so an activity opened on top of the game's is
                // ignored until the game's own activity is destroyed.
                if (DataManager.getInstance().getActivity() == null) {
                    DataManager.getInstance().setActivity(activity);
                    BusProvider.getInstance().post(new CreateEvent(activity));
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Identity comparison: resumes and pauses of other activities post nothing.
                if (activity == DataManager.getInstance().getActivity()) {
                    BusProvider.getInstance().post(new ResumeEvent(activity));
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (activity == DataManager.getInstance().getActivity()) {
                    BusProvider.getInstance().post(new PauseEvent(activity));
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity == DataManager.getInstance().getActivity()) {
                    // The event goes out before the field is cleared, so subscribers can still
                    // read the activity; afterwards the next activity created takes the slot.
                    BusProvider.getInstance().post(new DestroyEvent(activity));
                    DataManager.getInstance().setActivity(null);
                }
            }
        });
    }

    public static void onConfigurationChanged(Configuration configuration) {
        // Any orientation other than landscape, undefined included, counts as not landscape.
        DataManager.getInstance().setLandScape(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public static void onTerminate() {
        // Android calls Application.onTerminate only in emulated processes, so this can't be
        // relied on for cleanup.
        SuperSDKInst.instance().release();
    }
}

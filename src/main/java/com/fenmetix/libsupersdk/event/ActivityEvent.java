package com.fenmetix.libsupersdk.event;

import android.app.Activity;
import android.content.Context;

/**
 * A lifecycle event of the game's activity.
 */
public class ActivityEvent {

    private final Activity activity;

    public ActivityEvent(Activity activity) {
        this.activity = activity;
    }

    public Context getContext() {
        return activity;
    }
}

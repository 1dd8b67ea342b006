/*
 * Posted when the SDK's activity is destroyed, just before the activity is cleared.
 */
package com.fenmetix.libsupersdk.event;

import android.app.Activity;

public class DestroyEvent extends ActivityEvent {

    public DestroyEvent(Activity activity) {
        super(activity);
    }
}

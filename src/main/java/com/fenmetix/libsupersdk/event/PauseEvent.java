/*
 * Posted when the SDK's activity pauses; pauses of other activities are ignored.
 */
package com.fenmetix.libsupersdk.event;

import android.app.Activity;

public class PauseEvent extends ActivityEvent {

    public PauseEvent(Activity activity) {
        super(activity);
    }
}

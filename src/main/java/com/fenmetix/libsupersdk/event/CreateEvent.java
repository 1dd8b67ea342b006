/*
 * Posted when the first activity is created and becomes the SDK's activity.
 */
package com.fenmetix.libsupersdk.event;

import android.app.Activity;

public class CreateEvent extends ActivityEvent {

    public CreateEvent(Activity activity) {
        super(activity);
    }
}

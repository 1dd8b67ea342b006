/*
 * Posted each time the SDK's activity resumes; resumes of other activities are ignored.
 */
package com.fenmetix.libsupersdk.event;

import android.app.Activity;

public class ResumeEvent extends ActivityEvent {

    public ResumeEvent(Activity activity) {
        super(activity);
    }
}

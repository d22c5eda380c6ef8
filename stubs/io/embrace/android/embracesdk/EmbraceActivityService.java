// Stands in for the Embrace SDK (io.embrace:embrace-android-sdk, not served): the activity service's helpers
// that tell one listener an activity started or stopped, logging a failure instead of passing it
// on.
package io.embrace.android.embracesdk;

import android.app.Activity;

final class EmbraceActivityService {

    private EmbraceActivityService() {
    }

    static void notifyActivityStarted(Activity activity, ActivityListener listener) {
        try {
            listener.onView(activity);
        } catch (Exception ex) {
            EmbraceLogger.logDebug("Failed to notify ActivityListener", ex);
        }
    }

    static void notifyActivityStopped(Activity activity, ActivityListener listener) {
        try {
            listener.onViewClose(activity);
        } catch (Exception ex) {
            EmbraceLogger.logDebug("Failed to notify ActivityListener", ex);
        }
    }
}

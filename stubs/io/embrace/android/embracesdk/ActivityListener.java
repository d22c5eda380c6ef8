// Stands in for the Embrace SDK (io.embrace:embrace-android-sdk, not served): the listener of the app's
// activities and of its going to the foreground or background.
package io.embrace.android.embracesdk;

import android.app.Activity;

interface ActivityListener {

    default void onView(Activity activity) {
    }

    default void onViewClose(Activity activity) {
    }

    default void onForeground(boolean coldStart, long startupDuration) {
    }

    default void onBackground() {
    }
}

// Stands in for the Embrace SDK (io.embrace:embrace-android-sdk, not served): the service that tracks the app's
// activities.
package io.embrace.android.embracesdk;

interface ActivityService {

    void addListener(ActivityListener listener);
}

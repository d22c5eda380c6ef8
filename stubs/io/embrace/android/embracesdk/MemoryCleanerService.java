// Stands in for the Embrace SDK (io.embrace:embrace-android-sdk, not served): the service that empties the
// registered collections when memory runs low.
package io.embrace.android.embracesdk;

interface MemoryCleanerService {

    void addListener(MemoryCleanerListener listener);
}

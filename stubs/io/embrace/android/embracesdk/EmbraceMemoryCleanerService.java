// Stands in for the Embrace SDK (io.embrace:embrace-android-sdk, not served): the memory cleaner's helper that
// empties one listener's collections, logging a failure instead of passing it on.
package io.embrace.android.embracesdk;

final class EmbraceMemoryCleanerService {

    private EmbraceMemoryCleanerService() {
    }

    static void cleanListener(MemoryCleanerListener listener) {
        try {
            listener.cleanCollections();
        } catch (Exception ex) {
            EmbraceLogger.logDebug("Failed to clean collections", ex);
        }
    }
}

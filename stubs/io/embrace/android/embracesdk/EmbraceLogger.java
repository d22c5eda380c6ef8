// Stands in for the Embrace SDK (io.embrace:embrace-android-sdk, not served): its internal logger, which writes
// to android.util.Log.
package io.embrace.android.embracesdk;

import android.util.Log;

final class EmbraceLogger {

    private EmbraceLogger() {
    }

    static void logDebug(String message) {
        Log.d("Embrace", message);
    }

    static void logDebug(String message, Throwable throwable) {
        Log.d("Embrace", message, throwable);
    }
}

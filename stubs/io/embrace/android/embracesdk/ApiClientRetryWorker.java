// Stands in for the Embrace SDK (io.embrace:embrace-android-sdk, not served): the worker that keeps failed
// calls to the server to send again; with no server here they are only kept.
package io.embrace.android.embracesdk;

import java.util.ArrayList;
import java.util.List;

final class ApiClientRetryWorker {
    private final List<Object[]> failedCalls = new ArrayList<>();

    synchronized void addFailedCall(ApiRequest request, Object payload) {
        failedCalls.add(new Object[]{request, payload});
        EmbraceLogger.logDebug("Kept failed call " + failedCalls.size() + " for retry");
    }
}

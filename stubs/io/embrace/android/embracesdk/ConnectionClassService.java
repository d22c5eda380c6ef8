// Stands in for the Embrace SDK (io.embrace:embrace-android-sdk, not served): the service that grades the
// connection from measured bandwidth.
package io.embrace.android.embracesdk;

import java.util.List;

interface ConnectionClassService {

    void addListener(ConnectionQualityListener listener);

    void removeListener(ConnectionQualityListener listener);

    List<ConnectionQualityInterval> getQualityIntervals(long start, long end);

    void logBandwidth(long bytes, long operationLength);
}

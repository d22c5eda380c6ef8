// Stands in for the Embrace SDK (io.embrace:embrace-android-sdk, not served): the service that grades the
// connection from the phone's signal strength.
package io.embrace.android.embracesdk;

import java.io.Closeable;
import java.util.List;

interface SignalQualityService extends ActivityListener, ConfigListener, Closeable {

    ConnectionQuality getEstimatedConnectionQuality();

    void addListener(ConnectionQualityListener listener);

    void removeListener(ConnectionQualityListener listener);

    List<SignalStrength> getSignalMeasurements(long startTime, long endTime);

    @Override
    void close();
}

// Stands in for the Embrace SDK (io.embrace:embrace-android-sdk, not served): the stream step that tells one
// listener of a signal quality change.
package io.embrace.android.embracesdk;

import java9.util.function.Consumer;

final class SignalQualityNotifier implements Consumer {
    private final ConnectionQuality previousQuality;
    private final ConnectionQuality currentQuality;
    private final int bandwidth;

    SignalQualityNotifier(ConnectionQuality previousQuality, ConnectionQuality currentQuality, int bandwidth) {
        this.previousQuality = previousQuality;
        this.currentQuality = currentQuality;
        this.bandwidth = bandwidth;
    }

    @Override
    public void accept(Object o) {
        EmbraceSignalQualityService.notifyQualityChange(previousQuality, currentQuality, bandwidth, (ConnectionQualityListener) o);
    }
}

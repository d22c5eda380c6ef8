/*
 * Captures one quality transition (previous quality, current quality and bandwidth) and, as a
 * stream consumer, hands it to each ConnectionQualityListener through
 * EmbraceConnectionClassService.notifyQualityChange.
 */
package io.embrace.android.embracesdk;

import java9.util.function.Consumer;

public final class ConnectionQualityNotifier implements Consumer {
    public final ConnectionQuality previousQuality;
    public final ConnectionQuality currentQuality;
    public final int bandwidth;

    public ConnectionQualityNotifier(final ConnectionQuality previousQuality, final ConnectionQuality currentQuality, final int bandwidth) {
        this.previousQuality = previousQuality;
        this.currentQuality = currentQuality;
        this.bandwidth = bandwidth;
    }

    @Override
    public final void accept(final Object o) {
        // notifyQualityChange catches and logs any exception from the listener, so one failing
        // listener does not stop the stream from reaching the rest.
        EmbraceConnectionClassService.notifyQualityChange(this.previousQuality, this.currentQuality, this.bandwidth, (ConnectionQualityListener)o);
    }
}

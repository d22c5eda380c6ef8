// Stands in for the Embrace SDK (io.embrace:embrace-android-sdk, not served): a span of time spent at one
// connection quality.
package io.embrace.android.embracesdk;

final class ConnectionQualityInterval {
    final long startTime;
    final long endTime;
    final ConnectionQuality connectionQuality;
    final int bandwidth;

    ConnectionQualityInterval(long startTime, long endTime, ConnectionQuality connectionQuality, int bandwidth) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.connectionQuality = connectionQuality;
        this.bandwidth = bandwidth;
    }
}

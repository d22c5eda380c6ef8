// Stands in for the Embrace SDK (io.embrace:embrace-android-sdk, not served): the performance data sent with
// an event or session, built with a Builder.
package io.embrace.android.embracesdk;

class PerformanceInfo {

    PerformanceInfo(Builder builder) {
    }

    static class Builder {
    }
}

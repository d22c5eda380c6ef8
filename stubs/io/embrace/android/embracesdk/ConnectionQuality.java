// Stands in for the Embrace SDK (io.embrace:embrace-android-sdk, not served): its connection quality grades.
package io.embrace.android.embracesdk;

enum ConnectionQuality {
    UNKNOWN, POOR, MODERATE, GOOD, EXCELLENT
}

// Stands in for the Embrace SDK (io.embrace:embrace-android-sdk, not served): the listener of connection
// quality changes.
package io.embrace.android.embracesdk;

interface ConnectionQualityListener {

    void onConnectionQualityChange(ConnectionQuality previousQuality, ConnectionQuality currentQuality, int bandwidth);
}

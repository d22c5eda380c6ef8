// Stands in for the Embrace SDK (io.embrace:embrace-android-sdk, not served): a recorded network call.
package io.embrace.android.embracesdk;

final class NetworkCallV2 {
}

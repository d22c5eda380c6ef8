// Stands in for the Embrace SDK (io.embrace:embrace-android-sdk, not served): a request to its server.
package io.embrace.android.embracesdk;

final class ApiRequest {
}

// Stands in for the Embrace SDK (io.embrace:embrace-android-sdk, not served): an event sent to its server.
package io.embrace.android.embracesdk;

final class EventMessage {
}

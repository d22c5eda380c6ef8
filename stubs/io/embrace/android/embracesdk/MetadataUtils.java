// Stands in for the Embrace SDK (io.embrace:embrace-android-sdk, not served): its check of metadata values.
package io.embrace.android.embracesdk;

final class MetadataUtils {

    private MetadataUtils() {
    }

    static boolean isAcceptedValue(String value) {
        return value != null && !value.trim().isEmpty();
    }
}

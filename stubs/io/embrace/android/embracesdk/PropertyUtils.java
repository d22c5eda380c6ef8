// Stands in for the Embrace SDK (io.embrace:embrace-android-sdk, not served): its checks of event properties:
// an entry needs a key and a value, and values are sent as text.
package io.embrace.android.embracesdk;

import java.util.AbstractMap;
import java.util.Map;

final class PropertyUtils {

    private PropertyUtils() {
    }

    static boolean isValidEntry(Map.Entry entry) {
        return entry != null && entry.getKey() != null && entry.getValue() != null;
    }

    static Map.Entry<String, String> mapPropertyEntry(Map.Entry entry) {
        return new AbstractMap.SimpleEntry<>(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
    }
}

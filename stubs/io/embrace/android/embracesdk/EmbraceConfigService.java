// Stands in for the Embrace SDK (io.embrace:embrace-android-sdk, not served): the configuration's pattern test.
package io.embrace.android.embracesdk;

import java.util.regex.Pattern;

final class EmbraceConfigService {

    private EmbraceConfigService() {
    }

    static boolean matchesPattern(String value, Pattern pattern) {
        return pattern.matcher(value).find();
    }
}

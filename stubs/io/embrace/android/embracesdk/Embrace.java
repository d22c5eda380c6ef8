// Stands in for the Embrace SDK (io.embrace:embrace-android-sdk, not served): the SDK entry point.
// It reports nothing to a server: each call is written to android.util.Log under the tag
// "Embrace", and the user identifier is kept for the log lines that follow.
package io.embrace.android.embracesdk;

import android.util.Log;

import java.util.Map;

public final class Embrace {
    private static final Embrace INSTANCE = new Embrace();
    private volatile String userIdentifier;

    private Embrace() {
    }

    public static Embrace getInstance() {
        return INSTANCE;
    }

    public void setUserIdentifier(String userId) {
        userIdentifier = userId;
        Log.i("Embrace", "user " + userId);
    }

    public void logInfo(String message) {
        logInfo(message, null);
    }

    public void logInfo(String message, Map<String, Object> properties) {
        Log.i("Embrace", line(message, properties));
    }

    public void logError(String message, Map<String, Object> properties) {
        logError(message, properties, true);
    }

    public void logError(String message, Map<String, Object> properties, boolean allowScreenshot) {
        Log.e("Embrace", line(message, properties));
    }

    private String line(String message, Map<String, Object> properties) {
        return message + (properties == null ? "" : " " + properties) + " (user " + userIdentifier + ")";
    }
}

// Stands in for the Embrace SDK (io.embrace:embrace-android-sdk, not served): its remote configuration, here
// only whether signal strength is collected.
package io.embrace.android.embracesdk;

final class Config {
    private final Boolean signalStrengthEnabled;

    Config(Boolean signalStrengthEnabled) {
        this.signalStrengthEnabled = signalStrengthEnabled;
    }

    Boolean getSignalStrengthEnabled() {
        return signalStrengthEnabled;
    }
}

// Stands in for the Embrace SDK (io.embrace:embrace-android-sdk, not served): one signal strength sample.
package io.embrace.android.embracesdk;

final class SignalStrength {
    final int level;

    private SignalStrength(int level) {
        this.level = level;
    }

    static SignalStrength of(android.telephony.SignalStrength signalStrength) {
        return new SignalStrength(signalStrength.getLevel());
    }
}

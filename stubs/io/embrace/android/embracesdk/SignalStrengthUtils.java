// Stands in for the Embrace SDK (io.embrace:embrace-android-sdk, not served): its reading of the signal level
// (0 none to 4 great).
package io.embrace.android.embracesdk;

import android.content.Context;

final class SignalStrengthUtils {

    SignalStrengthUtils(Context context) {
    }

    int getLevel(android.telephony.SignalStrength signalStrength) {
        return signalStrength.getLevel();
    }
}

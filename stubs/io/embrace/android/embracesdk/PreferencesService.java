// Stands in for the Embrace SDK (io.embrace:embrace-android-sdk, not served): its stored preferences, here the
// install date.
package io.embrace.android.embracesdk;

import java9.util.Optional;

interface PreferencesService {

    Optional<Long> getInstallDate();
}

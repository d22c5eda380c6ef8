/*
 * Reports whether a stored install date exists and lies at most 24 hours before now; with no
 * stored date it returns false, and installs from 23 hours ago count while those from 25 hours ago
 * do not.
 */
package io.embrace.android.embracesdk;

import androidx.annotation.NonNull;

public final class RecentInstallCheck {
    private static final long ONE_DAY_MS = 1000L * 60 * 60 * 24;

    public static boolean isRecentInstall(@NonNull PreferencesService preferencesService) {
        return preferencesService.getInstallDate().isPresent()
                && System.currentTimeMillis() - preferencesService.getInstallDate().get() <=
                ONE_DAY_MS;
    }
}

// Stands in for the Embrace SDK (io.embrace:embrace-android-sdk, not served): the service that holds the
// configuration.
package io.embrace.android.embracesdk;

interface ConfigService {

    void addListener(ConfigListener listener);

    Config getConfig();
}

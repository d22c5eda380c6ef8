// Stands in for the Embrace SDK (io.embrace:embrace-android-sdk, not served): the listener of configuration
// changes.
package io.embrace.android.embracesdk;

interface ConfigListener {

    void onConfigChange(Config oldConfig, Config newConfig);
}

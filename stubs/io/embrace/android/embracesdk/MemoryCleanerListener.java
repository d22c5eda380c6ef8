// Stands in for the Embrace SDK (io.embrace:embrace-android-sdk, not served): a holder of collections that are
// emptied when memory runs low.
package io.embrace.android.embracesdk;

interface MemoryCleanerListener {

    void cleanCollections();
}

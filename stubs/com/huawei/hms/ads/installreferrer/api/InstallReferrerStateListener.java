// Stands in for the listener type of Huawei's install referrer SDK, which the registries don't
// serve: Branch's code names it, so the type is here for that code to load. The SDK's client is not
// here, and Branch uses the client only where it is installed.
package com.huawei.hms.ads.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}

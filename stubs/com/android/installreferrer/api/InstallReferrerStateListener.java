// Stand-in for the Play install referrer, a store service these machines lack; see InstallReferrerClient.
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}

// Stand-in for the Play Install Referrer library (com.android.installreferrer), which is only on
// Google's Maven repository. Written from this app's calls only.
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}

// Stand-in for the Play Billing library (com.android.billingclient.api), which has no jar on
// Maven Central. Written from this app's calls only.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}

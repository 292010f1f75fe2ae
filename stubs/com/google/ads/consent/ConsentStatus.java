// Stand-in for the Google consent SDK (com.google.ads.consent), which has no jar on Maven Central.
// Written from this app's calls only.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}

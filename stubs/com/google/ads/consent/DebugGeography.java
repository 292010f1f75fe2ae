// Stand-in for the Google consent SDK (com.google.ads.consent), which has no jar on Maven Central.
// Written from this app's calls only.
package com.google.ads.consent;

public enum DebugGeography {
    DEBUG_GEOGRAPHY_DISABLED, DEBUG_GEOGRAPHY_EEA, DEBUG_GEOGRAPHY_NOT_EEA
}

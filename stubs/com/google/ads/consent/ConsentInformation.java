// Stand-in for the Google consent SDK (com.google.ads.consent), which has no jar on Maven Central.
// Written from this app's calls only. There is no consent server here: the request location is
// the debug geography when one is set, else the country of the device's locale (EEA list below);
// a device without a country counts as unknown. The answer is posted to the main thread.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentInformation {
    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB");
    private static ConsentInformation instance;

    private DebugGeography debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
    private final List<String> testDevices = new ArrayList<>();
    /**
     * Always UNKNOWN: nothing here stores a status, while the SDK keeps the one it last fetched or
     * set.
     */
    private final ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void setDebugGeography(DebugGeography geography) {
        debugGeography = geography;
    }

    public void addTestDevice(String deviceId) {
        testDevices.add(deviceId);
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        switch (debugGeography) {
            case DEBUG_GEOGRAPHY_EEA:
                return true;
            case DEBUG_GEOGRAPHY_NOT_EEA:
                return false;
            default:
                String country = Locale.getDefault().getCountry();
                return country.isEmpty() || EEA.contains(country.toUpperCase(Locale.US));
        }
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (publisherIds == null || publisherIds.length == 0) {
                listener.onFailedToUpdateConsentInfo("No publisher ids.");
            } else {
                listener.onConsentInfoUpdated(consentStatus);
            }
        });
    }
}

// Stand-in for Firebase Analytics (com.google.firebase.analytics), which has no jar on Maven
// Central. Written from this app's calls only: while collection is on, events and user
// properties are kept in memory (what would be uploaded) and printed to the platform log.
package com.google.firebase.analytics;

import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Pair;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private final List<Pair<String, Bundle>> events = new CopyOnWriteArrayList<>();
    private final Map<String, String> userProperties = new ConcurrentHashMap<>();
    private volatile boolean collectionEnabled = true;

    public static FirebaseAnalytics getInstance() {
        return INSTANCE;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        // Event names and parameters are not checked here; Firebase drops events whose names are
        // too long or reserved.
        if (collectionEnabled) {
            events.add(new Pair<>(name, params));
            Log.i("Analytics", name + " " + params);
        }
    }

    public void setUserProperty(String name, String value) {
        if (collectionEnabled) {
            if (value == null) {
                userProperties.remove(name);
            } else {
                userProperties.put(name, value);
            }
        }
    }

    /** The events and user properties received so far. */
    public List<Pair<String, Bundle>> getLoggedEvents() {
        return events;
    }

    public Map<String, String> getUserProperties() {
        return userProperties;
    }
}

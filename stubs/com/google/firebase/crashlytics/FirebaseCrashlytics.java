// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics), which has no jar on Maven
// Central. Written from this app's calls only: while collection is on it prints what would be sent
// to the platform log and keeps the recorded throwables in memory; it keeps the user id.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private static final String TAG = "Crashlytics";

    private final List<Throwable> recorded = new CopyOnWriteArrayList<>();
    private volatile boolean collectionEnabled = true;
    private volatile String userId;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void log(String message) {
        if (collectionEnabled) {
            Log.d(TAG, message);
        }
    }

    public void recordException(Throwable throwable) {
        if (collectionEnabled) {
            recorded.add(throwable);
            Log.w(TAG, "recordException", throwable);
        }
    }

    public void setUserId(String id) {
        userId = id;
    }

    public String getUserId() {
        return userId;
    }

    /** What was recorded so far. */
    public List<Throwable> getRecordedExceptions() {
        return recorded;
    }
}

// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics), which has no jar on Maven
// Central. Written from this app's calls only: it keeps what would be sent (log lines, recorded
// throwables, user id) in memory while collection is on, and prints it to the platform log.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private static final String TAG = "Crashlytics";

    private final List<String> logs = new CopyOnWriteArrayList<>();
    private final List<Throwable> recorded = new CopyOnWriteArrayList<>();
    private volatile boolean collectionEnabled = true;
    private volatile String userId;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public boolean isCrashlyticsCollectionEnabled() {
        return collectionEnabled;
    }

    public void log(String message) {
        if (collectionEnabled) {
            logs.add(message);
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

    /** What was logged and recorded so far. */
    public List<String> getLogs() {
        return logs;
    }

    public List<Throwable> getRecordedExceptions() {
        return recorded;
    }
}

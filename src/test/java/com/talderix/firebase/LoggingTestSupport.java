package com.talderix.firebase;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import provider.ContextProvider;

/** Starts the logger as the app does and waits for its asynchronous steps. */
final class LoggingTestSupport {
    private LoggingTestSupport() {
    }

    static void initLogging(Context context, CrashlyticsLogger.BuildType type) {
        CrashlyticsLogger.logger.initLogging(type, 3014, new ContextProvider() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public String getDiagnosticInfo() {
                return "test";
            }
        }, null);
    }

    /** Turns crash logging on and waits until the logger's own thread has done so. */
    static void enable(Context context) throws InterruptedException {
        CrashlyticsLogger.setCrashlyticsEnabled(context, true);
        // setCrashlyticsEnabled runs in order on one thread; a second call that turns nothing off
        // is not needed, so wait for the first to reach analytics instead.
        waitFor(() -> AnalyticsState.getAnalytics() != null);
    }

    /**
     * A null message becomes the text "null" through String.valueOf, so searching for "null" also
     * matches exceptions without a message.
     */
    static boolean recorded(String messagePart) {
        for (Throwable t : FirebaseCrashlytics.getInstance().getRecordedExceptions()) {
            if (String.valueOf(t.getMessage()).contains(messagePart)) {
                return true;
            }
        }
        return false;
    }

    interface Condition {
        boolean met();
    }

    /**
     * Polls every 20 ms for up to 5 s and runs the main looper's due posts on each turn. It
     * returns false instead of failing, so the caller decides.
     */
    static boolean waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            if (condition.met()) {
                return true;
            }
            Thread.sleep(20);
        }
        // One last check after the deadline, so a condition met during the final sleep still
        // counts.
        return condition.met();
    }
}

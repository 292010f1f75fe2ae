/*
 * Buffers analytics events and user properties in static thread-safe collections until a
 * FirebaseAnalytics instance is stored, then forwards them to it. init2 turns collection on or off
 * and stores the instance only when it is enabled. With a non-null instance, init2 also drains the
 * queued events and whatever the properties map holds into that instance. logEvent turns a string
 * map into a Bundle and either sends it at once or appends it to the pending list with a warning.
 * Events logged while no instance is stored wait in memory until a later init2(true).
 */
package com.talderix.firebase;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.ktx.AnalyticsKt;
import com.google.firebase.ktx.Firebase;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Pair;

import logging.LogLevel;

import app.util.DeviceInfo;

public abstract class AnalyticsState {

    /**
     * Events queued while no instance is stored, kept in arrival order. Because the list is
     * copy-on-write, the iterator in flushPendingEvents walks a snapshot even while logEvent adds
     * to the list.
     */
    private static final List<Pair<String, Bundle>> pendingEvents = new CopyOnWriteArrayList<>();
    private static final Map<String, String> userProperties = new ConcurrentHashMap<>();
    /**
     * Stays null until init2(true) runs. logEvent treats null as the signal to queue an event
     * instead of sending it.
     */
    private static FirebaseAnalytics analytics;
    public static final Companion Companion = new Companion();

    public static final List<Pair<String, Bundle>> getPendingEvents() {
        return pendingEvents;
    }

    public static final FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public static final Map<String, String> getUserProperties() {
        return userProperties;
    }

    public static final void setAnalytics(FirebaseAnalytics instance) {
        analytics = instance;
    }

    public static final class Companion {
        private Companion() {
        }

        private static void logInfo(String msg) {
            CrashlyticsLogger.logger.log2(LogLevel.INFO, "Analytics", msg);
        }

        private static void logWarn(String msg) {
            CrashlyticsLogger.logger.log2(LogLevel.WARN, "Analytics", msg);
        }

        // Sends the events queued while analytics was not ready.
        private static void flushPendingEvents(FirebaseAnalytics analytics) {
            Iterator<Pair<String, Bundle>> iterator = AnalyticsState.getPendingEvents().iterator();

            while (iterator.hasNext()) {
                Pair<String, Bundle> pending = iterator.next();
                analytics.logEvent(pending.getFirst(), pending.getSecond());
            }

            // The list is emptied after sending, so a later init2 does not send the same events
            // again.
            AnalyticsState.getPendingEvents().clear();
        }

        private static void flushUserProperties(FirebaseAnalytics analytics) {
            Iterator<Map.Entry<String, String>> iterator = AnalyticsState.getUserProperties().entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> it = iterator.next();
                analytics.setUserProperty(it.getKey(), it.getValue());
            }

            // The map is cleared once every property has been applied, so properties are set on
            // the instance only once.
            AnalyticsState.getUserProperties().clear();
        }

        public static final void init2(boolean persistenceEnabled) {
            Firebase firebase = Firebase.INSTANCE;
            // The collection flag is set on the shared instance in both cases, so init2(false)
            // actively switches collection off rather than only dropping the stored reference.
            AnalyticsKt.getAnalytics(firebase).setAnalyticsCollectionEnabled(persistenceEnabled);
            // When persistenceEnabled is false, the stored instance becomes null and later
            // logEvent calls queue their events.
            final FirebaseAnalytics newAnalytics = persistenceEnabled ? AnalyticsKt.getAnalytics(firebase) : null;
            AnalyticsState.setAnalytics(newAnalytics);
            final FirebaseAnalytics analytics = AnalyticsState.getAnalytics();
            final String summary = DeviceInfo.helper.describe();
            logInfo("init(loggingAble:" + persistenceEnabled + ") instance[" + analytics + "] " + summary);
            // Queued data is flushed only when a live instance exists. Otherwise it stays in the
            // collections for a later call.
            if (analytics != null) {
                flushPendingEvents(analytics);
                flushUserProperties(analytics);
            }
        }

        public static final void logEvent(String _id, Map<String, String> _properties) {
            final Bundle bundle = new Bundle();
            // Every map entry becomes a string extra in the bundle. For example, {"level":"3"}
            // gives a bundle with key "level" and value "3".
            final Set<java.util.Map.Entry<String, String>> iterator = _properties.entrySet();
            Iterator<java.util.Map.Entry<String, String>> iterator2 = iterator.iterator();
            while (iterator2.hasNext()) {
                java.util.Map.Entry<String, String> element = iterator2.next();
                bundle.putString((String) element.getKey(), (String) element.getValue());
            }
            FirebaseAnalytics instance = AnalyticsState.getAnalytics();
            if (instance != null) {
                instance.logEvent(_id, bundle);
            } else {
                // The bundle is built before the null check, so a queued event later carries the
                // same parameters it would have been sent with. The warning shows the queue length
                // after the add, for example "Event[1]" for the first queued event.
                AnalyticsState.getPendingEvents().add(new Pair<>(_id, bundle));
                logWarn("Analytics Not Ready. Event[" + AnalyticsState.getPendingEvents().size() + "]: " + _id + " " + _properties);
            }
        }
    }
}

/*
 * Lists the analytics events the app sends, and each constant carries its event name string. track
 * forwards that name and a string parameter map to AnalyticsState. When tester mode is on, the
 * event is only written to the debug log and never reaches analytics.
 */
package com.talderix.nyanberplace.core;

import com.talderix.firebase.AnalyticsState;
import com.talderix.firebase.CrashlyticsLogger;

import config.TesterMode;

import java.util.Map;

import logging.LogLevel;

public enum AnalyticsEvent {
    APP_Init("APP_Init"),
    APP_Retention("APP_Retention"),
    GAME_Result("GAME_Result"),
    GAME_Setting("GAME_Setting"),
    GAME_UseItem("GAME_UseItem"),
    IAB_Event("IAB_Event"),
    PLAYING_Statistics("PLAYING_Statistics"),
    REQUEST_Consent("REQUEST_Consent"),
    REQUEST_Review("REQUEST_Review"),
    REQUEST_Update("REQUEST_Update"),
    STORAGE_Statistics("STORAGE_Statistics"),
    USE_CURRENCY_ForItem("USE_CURRENCY_ForItem");

    public static final Companion Companion = new Companion();
    /**
     * The string sent as the event name. For every constant it equals the constant's own name.
     */
    private final String value;

    private AnalyticsEvent(String value) {
        this.value = value;
    }

    public final void track(Map<String, String> params) {
        Companion.logEvent(this.value, params);
    }

    public static final class Companion {
        private Companion() {
        }

        public static final void logEvent(String event, Map<String, String> params) {
            if (!TesterMode.enabled) {
                AnalyticsState.Companion.logEvent(event, params);
            } else {
                CrashlyticsLogger.logger.log2(LogLevel.DEBUG, "AnalyticsEvent", "<<TesterMode>> " + event + " " + params);
            }
        }
    }
}

/*
 * Reports operations that took longer than five seconds. In debug builds the report is only a
 * warning log line; in other builds it is recorded through CrashlyticsLogger as a throwable. The
 * throwable's message holds the class name, the message, the duration and the device description.
 */
package com.talderix.firebase;

import logging.LogLevel;

import app.util.DeviceInfo;

public final class AnrWatchdog {
    public static final AnrWatchdog instance = new AnrWatchdog();

    public final void reportIfSlow(Class<?> clazz, long durationMs, String message) {
        // The limit is strict: 5000 ms is not reported, while 5001 ms is.
        if (durationMs > 5000L) {
            String clazzName;
            try {
                clazzName = clazz.getSimpleName();
            } catch (Exception e) {
                clazzName = clazz.toString();
            }
            String state = clazzName + " " + message + " (" + durationMs + "ms > 5000ms) " + DeviceInfo.helper.describe();
            CrashlyticsLogger.Companion logger = CrashlyticsLogger.logger;
            if (logger.getBuildType() == CrashlyticsLogger.BuildType.DEBUG) {
                LogLevel.WARN.log("[SuppressedAnrLog]", state);
            } else {
                logger.recordThrowable(new AnrException(state));
            }
        }
    }

    private static final class AnrException extends Throwable {
        public AnrException(String state) {
            super(state);
        }
    }

    private AnrWatchdog() {
    }
}

package com.talderix.firebase;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The call App's uncaught-exception handler makes: the crash is recorded before it returns,
 * even while logging is not yet enabled, since the process ends right after.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashLoggingTest {
    @Test
    public void crashIsRecordedAtOnce() {
        LoggingTestSupport.initLogging(RuntimeEnvironment.getApplication(), CrashlyticsLogger.BuildType.RELEASE);
        IllegalStateException crash = new IllegalStateException("crash-for-test");
        CrashlyticsLogger.logException("Uncaught Exception", crash);
        assertTrue(FirebaseCrashlytics.getInstance().getRecordedExceptions().contains(crash));
    }
}

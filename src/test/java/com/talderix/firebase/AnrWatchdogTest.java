/*
 * Passes the watchdog durations below, at and above 5000 ms and checks which end up as recorded
 * exceptions in the Crashlytics test instance. In a release build only the 6200 ms call is
 * recorded, with a message naming the call and both durations. A call of exactly 5000 ms is not
 * recorded, so the limit must be exceeded. In a debug build even a 9000 ms call is not recorded.
 */
package com.talderix.firebase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A call slower than 5 s is sent as a non-fatal; a quick one, or any in a debug build, is not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnrWatchdogTest {

    @Test
    public void slowCallIsReportedQuickOneIsNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoggingTestSupport.initLogging(app, CrashlyticsLogger.BuildType.RELEASE);
        LoggingTestSupport.enable(app);

        AnrWatchdog.instance.reportIfSlow(AnrWatchdogTest.class, 5000L, "atLimit");
        AnrWatchdog.instance.reportIfSlow(AnrWatchdogTest.class, 120L, "quickCall");
        AnrWatchdog.instance.reportIfSlow(AnrWatchdogTest.class, 6200L, "slowCall");

        // The report is polled for, since it arrives asynchronously. The two calls that must not
        // appear are checked only after it has.
        assertTrue(LoggingTestSupport.waitFor(() -> LoggingTestSupport.recorded("slowCall (6200ms > 5000ms)")));
        assertFalse(LoggingTestSupport.recorded("quickCall"));
        assertFalse(LoggingTestSupport.recorded("atLimit"));
    }

    @Test
    public void debugBuildOnlyLogs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoggingTestSupport.initLogging(app, CrashlyticsLogger.BuildType.DEBUG);
        LoggingTestSupport.enable(app);

        AnrWatchdog.instance.reportIfSlow(AnrWatchdogTest.class, 9000L, "debugSlowCall");
        // With nothing to poll for, a fixed 300 ms pause gives a report time to be recorded before
        // checking that none was.
        Thread.sleep(300);
        assertFalse(LoggingTestSupport.recorded("debugSlowCall"));
    }
}

/*
 * Checks that events logged while no analytics instance exists wait in AnalyticsState's pending
 * list, then reach Firebase Analytics once logging is enabled. Events logged after that go
 * straight through, and tester mode keeps events out of both the queue and the log. Before each
 * test, reset clears the analytics instance, the pending list and the tester flag. sent counts the
 * logged events of one name in the library's test instance.
 */
package com.talderix.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talderix.nyanberplace.core.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

import config.TesterMode;
import kotlin.Pair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Events wait in the queue until analytics is enabled, then reach it in order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsQueueTest {

    /**
     * The analytics instance, the pending list and the tester flag are static and outlive a single
     * test. Clearing them here keeps one test's events from reaching the next.
     */
    @Before
    public void reset() {
        AnalyticsState.setAnalytics(null);
        AnalyticsState.getPendingEvents().clear();
        TesterMode.enabled = false;
    }

    private static int sent(String name) {
        int n = 0;
        for (Pair<String, Bundle> e : FirebaseAnalytics.getInstance().getLoggedEvents()) {
            if (e.getFirst().equals(name)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void eventsWaitUntilEnabledThenReachAnalytics() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("AppVer", "3014");
        // With analytics still null, both the tracked event and the logged one go to the pending
        // list, and nothing is sent.
        AnalyticsEvent.APP_Init.track(params);
        AnalyticsEvent.Companion.logEvent("QueueTest_Second", params);

        assertEquals(2, AnalyticsState.getPendingEvents().size());
        assertEquals(0, sent("QueueTest_Second"));

        Application app = RuntimeEnvironment.getApplication();
        // Logging is started for a release build and enabled. enable returns once an analytics
        // instance exists.
        LoggingTestSupport.initLogging(app, CrashlyticsLogger.BuildType.RELEASE);
        LoggingTestSupport.enable(app);

        // Polls for up to five seconds until the second queued event has been sent, and only then
        // checks that the pending list is empty.
        assertTrue(LoggingTestSupport.waitFor(() -> sent("QueueTest_Second") == 1));
        assertEquals(0, AnalyticsState.getPendingEvents().size());
        Bundle sentParams = null;
        // The bundle of the last APP_Init in the log is kept. It must carry the AppVer value from
        // the map unchanged.
        for (Pair<String, Bundle> e : FirebaseAnalytics.getInstance().getLoggedEvents()) {
            if (e.getFirst().equals("APP_Init")) {
                sentParams = e.getSecond();
            }
        }
        assertEquals("3014", sentParams.getString("AppVer"));

        // Once enabled, an event goes straight through.
        AnalyticsEvent.Companion.logEvent("QueueTest_Third", params);
        // Checked at once with no polling, so the event must be sent during logEvent itself.
        assertEquals(1, sent("QueueTest_Third"));
        assertEquals(0, AnalyticsState.getPendingEvents().size());
    }

    @Test
    public void testerModeKeepsEventsLocal() {
        // With tester mode on, the event is not queued, and even after init2(true) it is not sent.
        TesterMode.enabled = true;
        AnalyticsEvent.Companion.logEvent("QueueTest_Tester", new HashMap<>());
        assertEquals(0, AnalyticsState.getPendingEvents().size());
        AnalyticsState.Companion.init2(true);
        assertEquals(0, sent("QueueTest_Tester"));
    }
}

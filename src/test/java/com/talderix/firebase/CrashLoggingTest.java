/*
 * Installs a recording handler as the default, lets App.onCreate wrap whatever handler is the
 * default, then sends a crash through the new default. It checks that Crashlytics recorded that
 * exact exception and that the same Throwable reached the recording handler.
 */
package com.talderix.firebase;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talderix.nyanberplace.core.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** App's uncaught-exception handler records the crash, then hands it on to the previous handler. */
@RunWith(RobolectricTestRunner.class)
public class CrashLoggingTest {
    @Test
    public void crashIsRecordedAndHandedOn() {
        final Throwable[] handedOn = new Throwable[1];
        // The runner's default handler is saved and restored in finally, so the wrapped handler
        // never outlives this test.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        try {
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
            // onCreate wraps whatever handler is the default at that moment.
            ((App) RuntimeEnvironment.getApplication()).onCreate();
            IllegalStateException crash = new IllegalStateException("crash-for-test");
            // The handler is called directly on the current thread, so no thread dies.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertTrue(FirebaseCrashlytics.getInstance().getRecordedExceptions().contains(crash));
            assertSame(crash, handedOn[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}

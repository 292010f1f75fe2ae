/*
 * Checks how FirebaseIdService keeps the push token. A token passed to onNewToken is returned at
 * once by getOrFetchToken and becomes the Crashlytics user id. With no token, getOrFetchToken
 * returns null and starts a fetch, whose result is saved under the key Token and returned by later
 * calls.
 */
package com.talderix.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A new push token is kept and handed back; without one, a fetch is started and saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirebaseIdServiceTest {

    @Before
    public void reset() {
        // Drops the TokenPrefs instance left from an earlier test and reinitializes logging before
        // each test.
        TokenPrefs.setInstance(null);
        LoggingTestSupport.initLogging(RuntimeEnvironment.getApplication(), CrashlyticsLogger.BuildType.RELEASE);
    }

    @Test
    public void newTokenIsKeptAndHandedBack() {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseIdService service = Robolectric.buildService(FirebaseIdService.class).create().get();
        service.onNewToken("token-from-push-service");

        assertEquals("token-from-push-service", FirebaseIdService.Companion.getOrFetchToken(app));
        assertEquals("token-from-push-service", FirebaseCrashlytics.getInstance().getUserId());
    }

    @Test
    public void missingTokenIsFetchedAndSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first call finds no token, returns null and starts the fetch. waitFor's result is
        // not checked, so if nothing is ever saved, it is assertNotNull below that fails.
        assertNull(FirebaseIdService.Companion.getOrFetchToken(app));
        LoggingTestSupport.waitFor(() -> TokenPrefs.Companion.get(app).loadString("Token", null) != null);
        String fetched = FirebaseIdService.Companion.getOrFetchToken(app);
        assertNotNull(fetched);
        // Two calls in a row return the same token.
        assertEquals(fetched, FirebaseIdService.Companion.getOrFetchToken(app));
    }
}

/*
 * Loads the native library through Native and checks two getters: getB returns a non-empty string,
 * returns the same string on a second call, and differs from getB2. Loading a library name that
 * does not exist must end in UnsatisfiedLinkError.
 */
package com.talderix.nyanberplace.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** native-lib loads and its keys stay the same for this install; an unknown library fails. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeTest {
    @Test
    public void keysAreStablePerInstall() {
        Application app = RuntimeEnvironment.getApplication();
        String b = Native.get(app).getB(app);
        assertFalse(b.isEmpty());
        assertEquals(b, Native.get(app).getB(app));
        assertNotEquals(b, Native.get(app).getB2(app));
    }

    /**
     * The test passes only if the error escapes loadLibrary; returning normally fails it.
     */
    @Test(expected = UnsatisfiedLinkError.class)
    public void missingLibraryFailsAfterEveryFallback() {
        Native.loadLibrary(RuntimeEnvironment.getApplication(), "no-such-lib");
    }
}

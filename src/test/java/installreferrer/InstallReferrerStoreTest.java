/*
 * Writes a referrer into the store's shared preferences as if an earlier run had cached it. It
 * then clears the store's static instance, builds a new one and polls until its install version
 * appears. Finally it checks the parsed medium, gclid, version and describe() text.
 */
package installreferrer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A referrer cached by an earlier start is read back into its utm and gclid parts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstallReferrerStoreTest {
    @Test
    public void cachedReferrerIsParsed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The file name and keys must match what the store reads. The part after referrer= carries
        // utm_medium=cpc and gclid=G1, which the assertions expect. commit() writes synchronously,
        // so the values are on disk before the store is built.
        app.getSharedPreferences(app.getPackageName() + "_InstallReferrer", Context.MODE_PRIVATE).edit()
                .putBoolean("Local", true)
                .putString("ReferrerUrl", "https://store.example/?id=x&referrer=utm_source=web&utm_medium=cpc&gclid=G1")
                .putString("InstallVersion", "1.3")
                .commit();

        // An earlier test's App may have built the process-wide store already.
        java.lang.reflect.Field single = InstallReferrerStore.class.getDeclaredField("instance");
        single.setAccessible(true);
        // A null instance makes getOrCreate build a fresh store, which reads the preferences
        // written above instead of reusing stale values.
        single.set(null, null);
        InstallReferrerStore store = InstallReferrerStore.Companion.getOrCreate(app);
        // Polls every 20 ms for at most 5 seconds. If the version never loads, the loop still ends
        // and the assertions fail instead of the test hanging.
        long end = System.currentTimeMillis() + 5000;
        while (store.getInstallVersion() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("cpc", store.getUtmMedium());
        assertEquals("G1", store.getGclid());
        assertEquals("1.3", store.getInstallVersion());
        // describe() must include the version as "installVersion:1.3".
        assertTrue(store.describe().contains("installVersion:1.3"));
    }
}

package alpha;

import android.os.StrictMode;

/**
 * Tools for alpha (tester) builds.
 */
public final class AlphaTools {
    private AlphaTools() {
    }

    /** Makes slow disk and network calls on the main thread show up in the log of a tester's build. */
    public static void start() {
        // Thread policies apply only to the calling thread, so start must run on the main thread
        // to cover it.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
    }
}

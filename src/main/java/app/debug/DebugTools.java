package app.debug;

import android.os.StrictMode;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Tools for debug builds: strict mode, the debug play data, and the stage positions placed on the debug map, which
 * sendData writes out to the log.
 */
public final class DebugTools {
    private static final String TAG = "DebugTools";
    /**
     * Touched only inside the static synchronized methods, which share the class lock.
     */
    private static final List<String> placements = new ArrayList<>();

    private DebugTools() {
    }

    /** Started by App.onCreate in a debug build: strict mode, and the debug play data (PlayDataManager). */
    public static void init() throws IOException {
        // Play data comes first; if it throws, strict mode is never turned on.
        PlayDataManager.init();
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
        // Both policies only log, so nothing they detect stops the app.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
    }

    /** Keeps the world position of the stage placed as number {@code index}. */
    public static synchronized void recordPlacement(int index, float worldX, float worldY) {
        // One entry per placement as index,x,y, e.g. "3,128.0,512.0".
        placements.add(index + "," + worldX + "," + worldY);
    }

    /** Writes the placements kept so far to the log, one per line, and forgets them. */
    public static synchronized void sendData() {
        StringBuilder sb = new StringBuilder("placements:").append(placements.size());
        for (String p : placements) {
            sb.append('\n').append(p);
        }
        Log.i(TAG, sb.toString());
        // Cleared after logging, so each call sends only what came since the last.
        placements.clear();
    }
}

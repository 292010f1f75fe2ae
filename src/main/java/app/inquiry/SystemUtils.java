/*
 * Gathers device memory from ActivityManager and this process's Java heap from Runtime into a
 * Memory object. Memory.summary then formats them as one line in whole megabytes.
 */
package app.inquiry;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Locale;

/** The device's memory state, for the diagnostics sent with an inquiry. */
public final class SystemUtils {
    private SystemUtils() {}

    public static Memory getMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // When the service is unavailable, info keeps its freshly constructed values and the
        // summary is still built.
        if (am != null) {
            am.getMemoryInfo(info);
        }
        Runtime rt = Runtime.getRuntime();
        // Heap in use is what the VM has allocated minus what is free inside it: 40MB total with
        // 16MB free gives 24MB.
        return new Memory(info.availMem, info.totalMem, info.lowMemory,
                rt.totalMemory() - rt.freeMemory(), rt.maxMemory());
    }

    public static final class Memory {
        private final long availMem, totalMem, heapUsed, heapMax;
        private final boolean lowMemory;

        Memory(long availMem, long totalMem, boolean lowMemory, long heapUsed, long heapMax) {
            this.availMem = availMem;
            this.totalMem = totalMem;
            this.lowMemory = lowMemory;
            this.heapUsed = heapUsed;
            this.heapMax = heapMax;
        }

        /** One line, e.g. "|Mem avail:512MB total:2048MB low:false heap:24/256MB". */
        public String summary() {
            // Integer division truncates, so 1,572,863 bytes prints as 1MB. Locale.US keeps the
            // digits ASCII on any device locale.
            final long mb = 1024L * 1024L;
            return String.format(Locale.US, "|Mem avail:%dMB total:%dMB low:%b heap:%d/%dMB",
                    availMem / mb, totalMem / mb, lowMemory, heapUsed / mb, heapMax / mb);
        }
    }
}

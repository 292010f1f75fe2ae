/*
 * Couples startWakefulService and releaseWakeLock through a static table of wake locks keyed by
 * int id, with both methods synchronizing on that table. Starting stamps the next id into the
 * intent, starts the service, and only when the service is found acquires a one-minute partial
 * wake lock under that id. Releasing reads the id back from the intent and frees and removes the
 * matching lock.
 */
package app.wakelock;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

// Starts services while holding a wake lock; the lock's id travels in the intent so it can be released later.
public abstract class WakeLockReceiver extends BroadcastReceiver {

    /**
     * Shared by all callers across the process; every read and write happens inside synchronized
     * (wakeLocks).
     */
    private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<>();

    /**
     * Begins at 1 because 0 is the "no id" value that releaseWakeLock checks for.
     */
    private static int nextWakeLockId = 1;

    public static boolean releaseWakeLock(Intent intent) {
        var wakelockId = intent.getIntExtra("androidx.contentpager.content.wakelockid", 0);
        // An intent without the extra reads as 0, so it is reported as not started by
        // startWakefulService.
        if (wakelockId == 0) {
            return false;
        }
        synchronized (wakeLocks) {
            var wl = wakeLocks.get(wakelockId);
            if (wl != null) {
                wl.release();
                wakeLocks.remove(wakelockId);
            } else {
                var source = new StringBuilder();
                source.append("No active wake lock id #").append(wakelockId);
            }
        }
        // True even when no lock was found, for example when the 60-second timeout already
        // released it and nothing remains in the table.
        return true;
    }

    public static ComponentName startWakefulService(Context context, Intent intent) {
        synchronized (wakeLocks) {
            var wakeLockId = nextWakeLockId;
            int tmp = nextWakeLockId;
            // Advances the counter, wrapping to 1 on overflow: after Integer.MAX_VALUE, ++tmp
            // turns negative, so 0 and negative ids are never handed out.
            nextWakeLockId = (++tmp <= 0) ? 1 : tmp;
            intent.putExtra("androidx.contentpager.content.wakelockid", wakeLockId);
            var componentName = context.startService(intent);
            if (componentName != null) {
                var powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                // Level 1 is PowerManager.PARTIAL_WAKE_LOCK, which keeps the CPU running while the
                // screen may turn off; the tag names the started service.
                var wl = powerManager.newWakeLock(1, "androidx.core:wake:" + componentName.flattenToShortString());
                // Not reference counted, so the single release in releaseWakeLock frees it however
                // many times it was acquired.
                wl.setReferenceCounted(false);
                // Times out after 60000 ms, which frees the lock even if releaseWakeLock is never
                // called.
                wl.acquire(60000L);
                wakeLocks.put(wakeLockId, wl);
                return componentName;
            } else {
                // No lock is taken when the service is not found, but the id has already been
                // consumed and stays in the intent.
                return null;
            }
        }
    }
}

package logging;

import android.util.Log;

/**
 * The one log level of the app. Each level writes to android.util.Log at its own priority.
 */
public enum LogLevel {
    VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR), ASSERT(Log.ASSERT);

    public final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }

    /**
     * Returns what Log.println returns, the number of bytes written.
     */
    public int log(String tag, String message) {
        return Log.println(priority, tag, message);
    }
}

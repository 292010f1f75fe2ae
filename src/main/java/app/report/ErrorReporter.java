package app.report;

import com.talderix.MyFatalException;
import com.talderix.firebase.CrashlyticsLogger;

/**
 * Sends the fatal error shown on the error screen to the crash reports, under the same
 * "category-code" number the screen shows.
 */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    /**
     * The crash report reads "Error category-code"; for example, category 3 and code 12 give
     * "Error 3-12".
     */
    public static void report(int category, int code) {
        CrashlyticsLogger.recordThrowableOnly(new MyFatalException("Error " + category + "-" + code));
    }
}

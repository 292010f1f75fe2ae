package provider;

import android.content.Context;

/**
 * The app's hooks for the crash logger: the application context and a line of diagnostics
 * appended to every report.
 */
public interface ContextProvider {
    Context getContext();

    /**
     * Its result is appended to every crash report as one line.
     */
    String getDiagnosticInfo();
}

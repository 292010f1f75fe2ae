package app.database;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns a throwable into text for the database logs: its stack trace with causes.
 */
public final class ThrowableFormatter {

    private ThrowableFormatter() {
    }

    public static String format(Throwable t) {
        final StringWriter writer = new StringWriter();
        // printStackTrace also writes the "Caused by" chain and any suppressed exceptions.
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}

package app.database;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps for file names, such as the backup copy of an unreadable database.
 */
public final class Timestamps {

    public static final Timestamps INSTANCE = new Timestamps();

    private Timestamps() {
    }

    /** The current local time as yyyyMMdd_HHmmss_SSS. */
    public String now() {
        // A new format on each call, as SimpleDateFormat is not thread-safe; Locale.US keeps the
        // digits ASCII for file names.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }
}

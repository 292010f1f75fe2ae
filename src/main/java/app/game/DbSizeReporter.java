/*
 * Measures one app database file on disk and sends its exact byte size plus a coarse megabyte
 * bucket as a single STORAGE_Statistics analytics event. report derives a key from the name by
 * dropping everything from the first dot and converting it with UtilKt.toUpperCamelCase. It
 * resolves the full file name through Context.getDatabasePath and returns without tracking when
 * the file does not exist. Any exception along the way is logged to CrashlyticsLogger instead of
 * reaching the caller.
 */
package app.game;

import android.content.Context;

import com.talderix.firebase.CrashlyticsLogger;
import com.talderix.nyanberplace.core.AnalyticsEvent;
import com.talderix.util.UtilKt;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.text.Regex;
import logging.LogLevel;

public final class DbSizeReporter {
    public static final DbSizeReporter INSTANCE = new DbSizeReporter();

    private DbSizeReporter() {
    }

    public final void report(Context context, String dbNameSrc) {
        try {
            // strip the file extension
            String dbName = new Regex("\\..*").replace(dbNameSrc, "");
            String dbKey = UtilKt.toUpperCamelCase(dbName);
            // The full name, extension included, is used for the path, while the stripped name
            // only feeds the analytics keys.
            String dbPath = context.getDatabasePath(dbNameSrc).getAbsolutePath();
            File file = new File(dbPath);
            if (!file.exists()) {
                return;
            }
            long length = file.length();
            // size bucket, upper bound in megabytes
            String dbFileSize = "25~";
            // Each label is the exclusive upper bound in decimal megabytes (10^6 bytes): 1,500,000
            // bytes gives "2", 12,000,000 gives "15", and 25,000,000 or more keeps "25~".
            if (length < 1000000) {
                dbFileSize = "1";
            } else if (length < 2000000) {
                dbFileSize = "2";
            } else if (length < 3000000) {
                dbFileSize = "3";
            } else if (length < 4000000) {
                dbFileSize = "4";
            } else if (length < 5000000) {
                dbFileSize = "5";
            } else if (length < 6000000) {
                dbFileSize = "6";
            } else if (length < 7000000) {
                dbFileSize = "7";
            } else if (length < 8000000) {
                dbFileSize = "8";
            } else if (length < 9000000) {
                dbFileSize = "9";
            } else if (length < 10000000) {
                dbFileSize = "10";
            } else if (length < 15000000) {
                dbFileSize = "15";
            } else if (length < 20000000) {
                dbFileSize = "20";
            } else if (length < 25000000) {
                dbFileSize = "25";
            }
            // The key prefix is the camel-cased name, so "user_data.db" yields keys such as
            // "<converted name>FileSizeByte".
            Map params = new LinkedHashMap();
            params.put(dbKey + "FileSizeByte", String.valueOf(length));
            params.put(dbKey + "FileSizeMByte", dbFileSize);
            AnalyticsEvent.STORAGE_Statistics.track(params);
        } catch (Exception e) {
            // The database name is logged with the exception so a failure can be traced to the
            // file that caused it.
            LogLevel logLevel = LogLevel.ERROR;
            CrashlyticsLogger.INSTANCE.log(logLevel, "AnalyticsStorage", dbNameSrc + " " + e);
        }
    }
}

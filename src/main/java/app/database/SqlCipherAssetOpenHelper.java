/*
 * Prepares an encrypted SQLCipher database from an app asset while the helper is being
 * constructed. The constructor first loads the native libraries. It then checks whether the file
 * at the database path opens read-only with the password and already carries the asset version. If
 * it does not, any stale file is removed and an empty database is created through the helper. That
 * file is then overwritten by the asset, unzipped when the extension says zip and copied byte for
 * byte otherwise, and the asset version is stamped into it. onCreate and onUpgrade do nothing, so
 * all content comes from the asset.
 */
package app.database;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import com.talderix.firebase.CrashlyticsLogger;
import logging.LogLevel;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

public class SqlCipherAssetOpenHelper extends SQLiteOpenHelper {

    public SqlCipherAssetOpenHelper(Context context, String dbName, int assetVersion,
                       String password, String assetFilename, NativeLibLoader sqlCipherNative)
        throws FileNotFoundException
    {
        // A null cursor factory is passed, and assetVersion becomes the version the helper itself
        // creates databases with.
        super(context, dbName, null, assetVersion);
        // This must run before any SQLiteDatabase call below, since the SQLCipher open and version
        // calls depend on the native code.
        loadNativeLibs(context, sqlCipherNative);
        final String databasePath = context
            .getDatabasePath(dbName).getAbsolutePath();
        // All checking, copying and version stamping happens here, so constructing the helper
        // blocks on file I/O and can throw whatever the copy throws.
        createEmptyDatabase(context, databasePath, assetVersion, password, assetFilename);
    }

    /**
     * Left empty because the asset supplies the schema and data; the helper's own database
     * creation only serves to make the file before it is overwritten.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Left empty because a version mismatch is handled by deleting the file and copying the asset
     * again, not by migrating.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Tries SQLCipher's own loader first; on failure it loads "sqlcipher" through the supplied
     * fallback, or only reports the throwable when there is none, and construction carries on
     * either way.
     */
    private synchronized void loadNativeLibs(Context context, NativeLibLoader sqlCipherNative) {
        try {
            SQLiteDatabase.loadLibs(context);
        } catch (Exception|Error e) {
            logError("loadLibs catch exception " + ThrowableFormatter.format(e));
            if (sqlCipherNative != null) {
                logInfo("try sqlCipherNative.loadLibs...");
                sqlCipherNative.loadLibrary("sqlcipher");
            } else {
                logThrowable(e);
            }
        }
    }

    /**
     * Every message from this class goes to CrashlyticsLogger under one fixed tag, at INFO or
     * ERROR level.
     */
    private static void logInfo(String log) {
        CrashlyticsLogger.log(LogLevel.INFO, "SQLCipherPreparedEngine", log);
    }

    private static void logError(String log) {
        CrashlyticsLogger.log(LogLevel.ERROR, "SQLCipherPreparedEngine", log);
    }

    private static void logThrowable(Throwable e) {
        CrashlyticsLogger.logThrowable(e);
    }

    /**
     * Returns true only when the file opens read-only with the password and its user version
     * equals newVersion; for example, stored version 4 with newVersion 4 gives true. In every
     * other case it clears the path so the asset copy starts fresh: an out-of-date database is
     * deleted, an existing file that will not open is deleted with a failed delete reported as a
     * throwable, and a missing file is only logged. The finally closes the handle on every path,
     * including the early true return.
     */
    private boolean isDatabaseUpToDate(String databasePath, int newVersion, String password) {
        SQLiteDatabase checkDB = null;
        try {
            try {
                // A failed open (missing file, wrong password, not a database) is caught so the
                // code can fall through to the plain file checks below.
                checkDB = SQLiteDatabase.openDatabase(databasePath, password, null, SQLiteDatabase.OPEN_READONLY);
            } catch (SQLiteException e) {
                logInfo(databasePath + " checkDataBaseExists() " + e.toString());
            };

            if (checkDB != null) {
                final int version = checkDB.getVersion();
                if (version == newVersion) {
                    return true;
                } else {
                    // The delete runs while the log message is being built, so it happens whatever
                    // the logger does, and its boolean result is only logged. For example, stored
                    // version 3 against newVersion 4 deletes the file and returns false.
                    logInfo("checkDataBaseExists() db is NOT latest and delete:"
                        + new File(databasePath).delete() + " ver:" + version);
                }
            } else {
                final File file = new File(databasePath);
                if (file.exists()) {
                    boolean deleted = file.delete();
                    if (!deleted) {
                        final String log = databasePath + " checkDataBaseExists() db exists and delete FAILURE.";
                        logInfo(log);
                        logThrowable(new SQLiteException(log));
                    } else {
                        logInfo(databasePath + " checkDataBaseExists() db exists and has been deleted.");
                    }
                } else {
                    logInfo(databasePath + " checkDataBaseExists() db does NOT exist.");
                }
            }
            return false;
        } finally {
            if (checkDB != null) {
                checkDB.close();
            }
        }
    }

    /**
     * Used with find(), so any extension containing one of these three spellings counts as a zip;
     * for example, "zip" and "zipx" both match, while "db" does not.
     */
    private static final Pattern ZIP_PATTERN = Pattern.compile("zip|ZIP|Zip");

    /**
     * Streams the asset into destPath in 1 KB chunks, replacing whatever the file held. Any
     * throwable is passed on unchecked through sneakyThrow.
     */
    private void copyDatabaseFromAsset(Context context, String destPath,
                                       String assetFilename) throws FileNotFoundException {
        try {
            final InputStream inputStream = context.getAssets().open(assetFilename);
            final OutputStream outputStream = new FileOutputStream(destPath);
            final byte[] chunk = new byte[1024];
            int end;
            // A read returning -1 at end of stream, or 0, ends the loop, and only the bytes
            // actually read are written.
            while ((end = inputStream.read(chunk)) > 0) {
                outputStream.write(chunk, 0, end);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            logInfo(destPath + " copyDataBaseFromAsset() copy end");
        } catch (Throwable thrown) {
            // The original throwable, for example an IOException from the asset manager,
            // propagates unchanged; the throw keyword only satisfies the compiler, since
            // sneakyThrow never returns normally.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Does nothing when the stored database is already at newVersion. Otherwise it creates or
     * opens the file through the helper, overwrites it from the asset, and stamps newVersion, in
     * that order.
     */
    private void createEmptyDatabase(Context context, String databasePath, int newVersion,
                                     String password, String assetFilename)
        throws FileNotFoundException
    {
        if (!isDatabaseUpToDate(databasePath, newVersion, password)) {
            // Opening through the helper creates the database file if needed, and close releases
            // that handle before the file is overwritten underneath it.
            this.getReadableDatabase(password);
            this.close();

            // if zip, unzip. else only copy it.
            String extension = "";
            // The extension is taken after the last dot; for example, "data.db.zip" yields "zip",
            // and a name with no dot leaves it empty, so the asset is copied as is.
            final int dotPos = assetFilename.lastIndexOf('.');
            if (dotPos >= 0) {
                extension = assetFilename.substring(dotPos + 1);
            }
            final Matcher matcher = ZIP_PATTERN.matcher(extension);
            if (matcher.find()) {
                extractDatabaseFromZipAsset(context, databasePath, assetFilename);
            } else {
                copyDatabaseFromAsset(context, databasePath, assetFilename);
            }

            // Stamping newVersion after the copy overrides whatever version the asset held. This
            // lets the next construction's up-to-date check pass and skip the copy.
            final SQLiteDatabase setDB = SQLiteDatabase.openDatabase(databasePath, password, null, SQLiteDatabase.OPEN_READWRITE);
            setDB.setVersion(newVersion);
            setDB.close();
            logInfo(databasePath + " createEmptyDataBase() set db ver:" + newVersion);
        }
    }

    /**
     * Every entry in the archive is written to the same destPath, each one reopening and
     * truncating the file, so the file ends up holding the last entry read.
     */
    private void extractDatabaseFromZipAsset(Context context, String destPath, String assetFilename)
        throws FileNotFoundException
    {
        try {
            final InputStream inputStream = context.getAssets().open(assetFilename);
            final ZipInputStream zis = new ZipInputStream(inputStream);

            // getNextEntry returns null once the archive has no more entries, which ends the outer
            // loop.
            while (zis.getNextEntry() != null) {
                final OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(destPath));
                final byte[] buffer = new byte[1024];
                int count;
                while ((count = zis.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, count);
                }
                // closeEntry is called before the next getNextEntry so the stream is positioned at
                // the following entry.
                zis.closeEntry();
                outputStream.close();
            }
            zis.close();
            logInfo(destPath + " extractDataBaseFromAsset() unzip end");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast to T does nothing at runtime, so the original throwable is
        // thrown as is. The RuntimeException return type lets callers write "throw sneakyThrow(t)"
        // so the compiler sees the path end.
        throw (T) thrown;
    }
}

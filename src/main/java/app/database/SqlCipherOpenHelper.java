/*
 * Opens or builds an encrypted SQLCipher database and ensures a given table exists, all during
 * construction. After loading the native libraries, it tries each candidate password in order and
 * remembers the first that opens the file. A matching stored version is kept, a different one goes
 * through the SqlCipherDBUpgrader, and a version below 1 gets the file deleted; a file no password
 * opens is renamed to a backup. If the database ends up usable, the table and optional trigger are
 * created when missing. Otherwise a fresh database is created with the chosen password, stamped
 * with newVersion and given the table. The chosen password is left in the public password field.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.util.Arrays;

import com.talderix.firebase.CrashlyticsLogger;
import logging.LogLevel;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

public class SqlCipherOpenHelper extends SQLiteOpenHelper {

    /**
     * Counts failed reopen attempts in createDatabaseAndTable; it is never reset, and only the
     * constructor path uses it.
     */
    private int retryCount = 0;
    /**
     * Set from the open check: it is the password that opened the existing file, or passwords[0]
     * when none did, so a new database is keyed with the first candidate.
     */
    public String password;

    public SqlCipherOpenHelper(Context context, String dbName, int newVersion,
                               SqlCipherDBUpgrader upgrader,
                               String[] passwords,
                               NativeLibLoader sqlCipherNative,
                               String tableName,
                               String createTableSql) {
        // Same as the full constructor but with no trigger SQL, so only the table is created.
        this(context, dbName, newVersion, upgrader, passwords, sqlCipherNative,
            tableName, createTableSql, null);
    }

    public SqlCipherOpenHelper(Context context, String dbName, int newVersion,
                               SqlCipherDBUpgrader upgrader,
                               String[] passwords,
                               NativeLibLoader sqlCipherNative,
                               String tableName,
                               String createTableSql,
                               String createTriggerSql) {
        super(context, dbName, null, newVersion);
        // Must come before any SQLiteDatabase call, because the opens and version checks below
        // depend on the native code.
        loadNativeLibs(context, sqlCipherNative);
        final String databasePath = context
            .getDatabasePath(dbName).getAbsolutePath();
        // All checking, upgrading and table creation happens here, so an exception thrown by the
        // upgrader leaves the constructor.
        createDatabaseAndTable(databasePath, newVersion, upgrader, passwords,
            tableName, createTableSql, createTriggerSql);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Tries SQLCipher's own loader, then falls back to loading "sqlcipher" through the supplied
     * loader; without a loader the failure is only reported and construction continues.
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

    private static void logInfo(String log) {
        CrashlyticsLogger.log(LogLevel.INFO, "SQLCipherEngine", log);
    }

    private static void logError(String log) {
        CrashlyticsLogger.log(LogLevel.ERROR, "SQLCipherEngine", log);
    }

    private static void logThrowable(Throwable e) {
        CrashlyticsLogger.logThrowable(e);
    }

    /**
     * Pairs a flag, true only when the file opened and is at or was upgraded to newVersion, with
     * the password to use from now on.
     */
    private static class OpenResult {
        final boolean exists;
        final String password;
        OpenResult(boolean exists, String password) {
            this.exists = exists;
            this.password = password;
        }
    }

    /**
     * passwords must have at least one element, because passwords[0] is read unconditionally. A
     * false result sends the caller down the fresh-database path, and the finally closes the probe
     * handle on every path.
     */
    private OpenResult checkDatabase(String databasePath, int newVersion,
                                SqlCipherDBUpgrader upgrader, String[] passwords) {
        String password = passwords[0];
        boolean result = false;
        SQLiteDatabase checkDB = null;
        try {
            final File file = new File(databasePath);
            logInfo(databasePath + " checkDataBaseExists() file exists:" + file.exists());
            try {
                SQLiteDatabase tempDB;
                // The first key that opens the file wins. For example, with {newKey, oldKey} and a
                // file keyed with oldKey, index 0 fails and is logged, then index 1 opens and
                // oldKey is returned.
                for (int ii = 0; ii < passwords.length; ii++) {
                    try {
                        tempDB = SQLiteDatabase.openDatabase(databasePath, passwords[ii], null, SQLiteDatabase.OPEN_READWRITE);
                        checkDB = tempDB;
                        password = passwords[ii];
                        break;
                    } catch (SQLiteException e) {
                        logInfo(databasePath + " checkDataBaseExists() try password(" + ii + " fail) " + e);
                    }
                }
            } catch (SQLiteException e) {
                logInfo(databasePath + " checkDataBaseExists() " + e);
            }

            logInfo(databasePath + " checkDataBaseExists() checkDB instance:" + checkDB);

            if (checkDB != null) {
                int version = checkDB.getVersion();
                logInfo(databasePath + " checkDataBaseExists() check ver:" + version);
                // A database that opens but reports a version below 1 was never stamped, so it is
                // deleted and reported, and result stays false so a fresh database is built.
                if (version < 1) {
                    boolean deleted = false;
                    final boolean exists = file.exists();
                    if (exists) {
                        deleted = file.delete();
                    }
                    final String log = databasePath + " checkDataBaseExists() exist:" + exists
                        + " ver:" + version + " was deleted:" + deleted;
                    logError(log);
                    logThrowable(new SQLiteException(log));
                } else if (version == newVersion) {
                    result = true;
                    logInfo(databasePath + " checkDataBaseExists() already has the latest version. ver:" + version);
                } else {
                    logInfo(databasePath + " checkDataBaseExists() db needs to be updated. ver:" + version + "->" + newVersion);
                    // A false result (no migrations, file deleted) leads to a fresh database. An
                    // exception from the upgrader is not caught here, though the finally still
                    // closes checkDB.
                    result = upgrader.upgrade(checkDB, version, newVersion);
                }
            } else {
                // The file exists but no password opened it, so it is renamed aside with a suffix
                // from Timestamps.INSTANCE.now() instead of being deleted, keeping its bytes. The
                // directory listing is then reported to help diagnose it.
                if (file.exists()) {
                    final File originalFileObject = new File(databasePath);
                    final File newFileObject = new File(databasePath + "_backup_" + Timestamps.INSTANCE.now());
                    boolean ret = originalFileObject.renameTo(newFileObject);

                    String log = databasePath + " checkDataBaseExists() file exists but not db -> made backup:"
                        + ret + " " + originalFileObject.getAbsolutePath() + " -> " + newFileObject.getAbsolutePath();

                    logInfo(log);
                    if (!ret) {
                        log = databasePath + " checkDataBaseExists() file exists but not db -> make backup FAILURE.";
                        logThrowable(new SQLiteException(log));
                    }

                    final File parentDir = originalFileObject.getParentFile();
                    // A path with no parent gives an empty listing rather than a null.
                    final String[] fileList = (parentDir != null ? parentDir.list() : new String[0]);

                    logThrowable(new SQLiteException(
                        databasePath + " checkDataBaseExists() file exists but not db. files are "
                            + Arrays.toString(fileList))
                    );
                } else {
                    logInfo(databasePath + " checkDataBaseExists() db does NOT exist.");
                }
            }
            // The returned password is passwords[0] whenever no candidate opened the file.
            return new OpenResult(result, password);
        } finally {
            if (checkDB != null) {
                checkDB.close();
            }
        }
    }

    /**
     * Runs the open check, stores the chosen password, and then either completes an existing
     * database or builds a new one. A failed open on the build path restarts this whole method,
     * open check included.
     */
    private void createDatabaseAndTable(String databasePath, int newVersion,
                                        SqlCipherDBUpgrader upgrader,
                                        String[] passwords,
                                        String tableName, String createTableSql,
                                        String createTriggerSql) {
        final OpenResult openResult = checkDatabase(databasePath, newVersion, upgrader, passwords);
        final boolean isOpened = openResult.exists;
        password = openResult.password;
        logInfo(databasePath + " createDBandTable() db exists:" + isOpened);
        if (isOpened) {
            Cursor cursor = null;
            try {
                final SQLiteDatabase checkDB = SQLiteDatabase.openDatabase(databasePath, password, null, SQLiteDatabase.OPEN_READWRITE);
                // Counts sqlite_master rows of type table with the given name, using a bound
                // parameter for the name.
                cursor = checkDB.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                    new String[] {tableName});
                cursor.moveToFirst();
                // The count is compared as text. For example, an existing table gives "1" and
                // nothing is created, while a missing one gives "0", so the table and then any
                // trigger are created.
                final boolean isCreate = cursor.getString(0).equals("0");
                logInfo(databasePath + " createDBandTable() table exist:" + !isCreate + " current ver:" + checkDB.getVersion());
                if (isCreate) {
                    logInfo(databasePath + " createDBandTable() create table execSQL is [" + createTableSql + "]");
                    checkDB.execSQL(createTableSql);
                    if(createTriggerSql != null) {
                        checkDB.execSQL(createTriggerSql);
                    }
                }
                checkDB.close();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            logInfo(databasePath + " createDBandTable() make an empty db.");

            // The helper creates the file keyed with the chosen password; its onCreate is empty,
            // so the file has no tables yet.
            this.getReadableDatabase(password);

            SQLiteDatabase setDB = null;
            try {
                setDB = SQLiteDatabase.openDatabase(databasePath, password, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (SQLiteException e) {
                logError(databasePath + " createDBandTable() openDatabase retry:"
                    + retryCount + " " + ThrowableFormatter.format(e));
                // Retries happen while retryCount is 0 through 10, and the failure at 11 is
                // rethrown, so there are at most 12 open attempts before the exception escapes.
                if (retryCount > 10) {
                    throw e;
                }
                retryCount++;
                // The retry reruns the whole method, including the password and version check,
                // rather than only the open.
                createDatabaseAndTable(databasePath, newVersion, upgrader, passwords,
                    tableName, createTableSql, createTriggerSql);
                // Returning here keeps this frame from carrying on with a null setDB after the
                // retried call has done the work.
                return;
            };

            String status = databasePath + " createDBandTable() openDatabase success. retry:" + retryCount;
            logInfo(status);
            // A success that needed retries is also reported through logThrowable, so it is
            // recorded with the same weight as a failure report.
            if (retryCount > 0) {
                logThrowable(new Throwable(status));
            }

            logInfo(databasePath + " createDBandTable() set db ver:" + newVersion);
            // The version is stamped before the table is created, so a later check treats the
            // database as current.
            setDB.setVersion(newVersion);
            logInfo(databasePath + " createDBandTable() create table execSQL is [" + createTableSql + "]");
            setDB.execSQL(createTableSql);
            if(createTriggerSql != null) {
                setDB.execSQL(createTriggerSql);
            }
            setDB.close();
        }
    }
}

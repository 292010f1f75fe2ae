/*
 * Opens or builds an unencrypted platform SQLite database and ensures a given table exists, all
 * during construction. The open check keeps a database already at newVersion, passes one at
 * another version to the SqliteDBUpgrader, and deletes one reporting a version below 1. When the
 * database is usable, a missing table and optional trigger are added. Otherwise an empty database
 * is created through the helper, stamped with newVersion and given the table. A failed open on the
 * creation path is not retried and propagates from the constructor.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

import com.talderix.firebase.CrashlyticsLogger;
import logging.LogLevel;

public class SqliteOpenHelper extends SQLiteOpenHelper {

    public SqliteOpenHelper(Context context, String dbName, int newVersion,
                            SqliteDBUpgrader upgrader,
                            String tableName,
                            String createTableSql,
                            String createTriggerSql) {
        // A null cursor factory is passed, and newVersion becomes the version the helper creates
        // databases with.
        super(context, dbName, null, newVersion);

        final String databasePath = context
                .getDatabasePath(dbName).getAbsolutePath();
        // All checking, upgrading and table creation happens here, so exceptions from the upgrader
        // or from SQL execution leave the constructor.
        createDatabaseAndTable(databasePath, newVersion, upgrader,
                tableName, createTableSql, createTriggerSql);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static void logInfo(String log) {
        CrashlyticsLogger.log(LogLevel.INFO, "SQLiteEngine", log);
    }

    private static void logError(String log) {
        CrashlyticsLogger.log(LogLevel.ERROR, "SQLiteEngine", log);
    }

    private static void logThrowable(Throwable e) {
        CrashlyticsLogger.logThrowable(e);
    }

    /**
     * Returns true only when the file opens read-write and is at, or was upgraded to, newVersion.
     * A missing file, a version below 1 (the file is deleted) and an upgrader returning false all
     * give false, and the finally closes the probe handle on every path.
     */
    private boolean checkDatabase(String databasePath, int newVersion,
                                  SqliteDBUpgrader upgrader) {
        boolean result = false;
        SQLiteDatabase checkDB = null;
        try {
            final File file = new File(databasePath);
            logInfo(databasePath + " checkDataBaseExists() file exists:" + file.exists());

            try {
                // Without a create flag, opening a missing file fails; the exception is caught so
                // that case flows to the "does NOT exist" branch.
                checkDB = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (SQLiteException e) {
                logInfo(databasePath + " checkDataBaseExists() " + e.toString());
            };

            logInfo(databasePath + " checkDataBaseExists() checkDB instance:" + checkDB);

            if (checkDB != null) {
                int version = checkDB.getVersion();
                logInfo(databasePath + " checkDataBaseExists() check ver:" + version);
                // A version below 1 means the file was never stamped, so it is deleted, reported
                // as an error, and rebuilt by the caller.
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
                    // Exceptions from the upgrader are not caught here; the finally still closes
                    // checkDB before they propagate.
                    result = upgrader.upgrade(checkDB, version, newVersion);
                }
            } else {
                logInfo(databasePath + " checkDataBaseExists() db does NOT exist.");
            }
            return result;
        } finally {
            if (checkDB != null) {
                checkDB.close();
            }
        }
    }

    private void createDatabaseAndTable(String databasePath, int newVersion,
                                        SqliteDBUpgrader upgrader,
                                        String tableName, String createTableSql,
                                        String createTriggerSql) {
        // True means the database is at newVersion, so only the table still needs checking; false
        // means a new database has to be built.
        final boolean isOpened = checkDatabase(databasePath, newVersion, upgrader);
        logInfo(databasePath + " createDBandTable() db exists:" + isOpened);
        if (isOpened) {
            Cursor cursor = null;
            try {
                final SQLiteDatabase checkDB = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
                // Counts table rows in sqlite_master with the given name, passed as a bound
                // parameter.
                cursor = checkDB.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                    new String[] {tableName});
                cursor.moveToFirst();
                // The count is compared as text. For example, "1" means the table exists and
                // nothing runs, while "0" creates the table and then any trigger.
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

            // The helper creates the database file; its onCreate is empty, so the file has no
            // tables until the SQL below runs.
            this.getReadableDatabase();

            final SQLiteDatabase setDB = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);

            logInfo(databasePath + " createDBandTable() set db ver:" + newVersion);
            // The version is set before the table is created, so the next construction's check
            // treats the database as current.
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

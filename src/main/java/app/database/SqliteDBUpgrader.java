/*
 * Moves an open platform SQLite database from one user version to another by chaining
 * SqliteMigration steps inside a single transaction. From the old version, it repeatedly picks a
 * migration whose fromVersion matches, runs it and sets the version to its toVersion until the
 * target is reached. If no matching step succeeds at some version, it throws a SQLiteException
 * carrying every step message, and nothing is committed. With no migrations registered, it deletes
 * the database file and returns false so the caller creates a new database.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.util.Arrays;

import com.talderix.firebase.CrashlyticsLogger;
import logging.LogLevel;

public class SqliteDBUpgrader {

    /**
     * Stored exactly as passed; for each version, the first matching migration whose migrate
     * returns true decides the next version.
     */
    private final SqliteMigration[] migrations;

    public SqliteDBUpgrader(SqliteMigration... migrations) {
        this.migrations = migrations;
    }

    private static void logInfo(String log) {
        CrashlyticsLogger.log(LogLevel.INFO, "SQLiteDBUpgrader", log);
    }

    private static void logThrowable(Throwable e) {
        CrashlyticsLogger.logThrowable(e);
    }

    /**
     * Returns true when the versions already match or the chain reaches newVersion, and false when
     * no migrations exist; a gap throws. Example with steps 1→2 and 2→4: upgrade(db, 1, 4) runs
     * both and returns true, while upgrade(db, 1, 3) ends up at 4 with no step from 4 and throws.
     * Going to a lower version needs a step that goes down.
     */
    boolean upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        final String dbPath = db.getPath();
        boolean isSucceed;
        if (newVersion == oldVersion) {
            isSucceed = true;
            logInfo(dbPath + " ver is the same. return " + isSucceed
                + ". ver:" + oldVersion + "->" + newVersion);
            return isSucceed;
        }
        if (migrations.length == 0) {
            isSucceed = false;
            logInfo(dbPath + " DB file will be deleted and rebuild. ver:"
                + oldVersion + "->" + newVersion);
            final File file = new File(dbPath);
            // Either way the method returns false, and the caller then takes its fresh-database
            // path.
            if (file.delete()) {
                logInfo(dbPath + " DB file was deleted. ver:"
                    + oldVersion + "->" + newVersion);
            } else {
                logInfo(dbPath + " Could not delete old DB file. ver:"
                    + oldVersion + "->" + newVersion);
            }
            return isSucceed;
        }

        isSucceed = true;
        // The migrations and the version writes between them commit as one unit, so a later
        // failure leaves the database at oldVersion.
        db.beginTransaction();
        try {
            int ver = oldVersion;
            // Builds up the trail of step messages that becomes the exception text if the chain
            // breaks.
            StringBuilder logs = new StringBuilder(dbPath)
                .append(" DB upgrade failed! ver:").append(oldVersion).append("->").append(newVersion);
            while (ver != newVersion) {
                boolean isSuccess = false;
                for (SqliteMigration migration : migrations) {
                    // A matching step whose migrate returns false is logged, and any other
                    // migration with the same fromVersion is still tried.
                    if (ver == migration.fromVersion) {
                        if (migration.migrate(db)) {
                            isSuccess = true;
                            String message = " DB upgrade success. oldVer:" + ver;
                            logs.append(" |").append(message);
                            logInfo(dbPath + message);

                            message = " set DB ver:" + migration.toVersion;
                            logs.append(" |").append(message);
                            logInfo(dbPath + message);
                            db.setVersion(migration.toVersion);

                            // The stored version is read back; if it differs from toVersion, ver
                            // is forced to toVersion so the loop always moves past a step that
                            // succeeded.
                            ver = db.getVersion();
                            if (ver != migration.toVersion) {
                                message = " db.setVersion fail ver:" + ver
                                    + " force change ver:" + migration.toVersion;
                                logs.append(" |").append(message);
                                logInfo(dbPath + message);
                                ver = migration.toVersion;
                            }
                            message = " next upgrade targetVer:" + ver;
                            logs.append(" |").append(message);
                            logInfo(dbPath + message);

                            break;
                        } else {
                            String message = " DB upgrade failure! oldVer:" + ver;
                            logs.append(" |").append(message);
                            logInfo(dbPath + message);
                        }
                    }
                }
                // No step from the current version succeeded. Throwing bypasses
                // setTransactionSuccessful, so endTransaction in the finally leaves nothing
                // committed.
                if (!isSuccess) {
                    String message = " upgrades:" + Arrays.toString(migrations);
                    logs.append(" |").append(message);
                    SQLiteException ex = new SQLiteException(logs.toString());
                    logThrowable(ex);
                    throw ex;
                }
            }
            // Reached only once ver equals newVersion, which is what lets the transaction commit.
            db.setTransactionSuccessful();
            logInfo(dbPath + " DB upgrade completed. ver:"
                + oldVersion + "->" + db.getVersion());
        } finally {
            db.endTransaction();
        }
        return isSucceed;
    }
}

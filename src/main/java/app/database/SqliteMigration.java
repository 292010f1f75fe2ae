package app.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * One step of a plain SQLite schema upgrade, run when the stored version equals fromVersion; the
 * upgrader then records toVersion.
 */
public abstract class SqliteMigration {

    final int fromVersion;
    final int toVersion;

    protected SqliteMigration(int fromVersion, int toVersion) {
        this.fromVersion = fromVersion;
        this.toVersion = toVersion;
    };

    /**
     * Return true if the execution is successful.
     * Otherwise, return false.
     */
    protected abstract boolean migrate(SQLiteDatabase db);
}

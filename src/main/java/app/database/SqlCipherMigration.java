package app.database;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * One step of a schema upgrade, applied when the stored version equals fromVersion; the upgrader
 * then records toVersion.
 */
public abstract class SqlCipherMigration {

    final int fromVersion;
    final int toVersion;

    protected SqlCipherMigration(int fromVersion, int toVersion) {
        this.fromVersion = fromVersion;
        this.toVersion = toVersion;
    };

    /**
     * Return true if the execution is successful.
     * Otherwise, return false.
     */
    protected abstract boolean migrate(SQLiteDatabase db);
}

// Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher, an AAR with native
// code only): the exception its database calls throw. Written from the callers in app/database.
package net.sqlcipher.database;

public class SQLiteException extends android.database.SQLException {

    public SQLiteException() {
        super();
    }

    public SQLiteException(String message) {
        super(message);
    }

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}

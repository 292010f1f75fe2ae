// Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher, an AAR with native
// code only): the open helper, handed on to android.database.sqlite. Each call opens (creating if
// needed) the plain file, brings it to the helper's version through onCreate/onUpgrade and returns
// it, closing the connection an earlier call returned (as close() does); the password is accepted
// and not applied.
package net.sqlcipher.database;

import android.content.Context;

import java.io.File;

public abstract class SQLiteOpenHelper {

    private final Context context;
    private final String name;
    private final int version;
    private SQLiteDatabase last;

    /**
     * A version below 1 is accepted here, unlike SQLCipher, which throws IllegalArgumentException.
     */
    public SQLiteOpenHelper(Context context, String name,
                            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) {
        this.context = context;
        this.name = name;
        this.version = version;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public SQLiteDatabase getWritableDatabase(String password) {
        return open();
    }

    public SQLiteDatabase getReadableDatabase(String password) {
        return open();
    }

    public synchronized void close() {
        if (last != null && last.isOpen()) {
            last.close();
        }
        last = null;
    }

    private synchronized SQLiteDatabase open() {
        if (last != null && last.isOpen()) {
            last.close();
        }
        final File file = context.getDatabasePath(name);
        final File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new SQLiteException("cannot make " + dir);
        }
        final SQLiteDatabase db = SQLiteDatabase.openOrCreate(file.getAbsolutePath());
        final int current = db.getVersion();
        if (current != version) {
            db.beginTransaction();
            try {
                if (current == 0) {
                    onCreate(db);
                } else {
                    onUpgrade(db, current, version);
                }
                db.setVersion(version);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        last = db;
        return db;
    }
}

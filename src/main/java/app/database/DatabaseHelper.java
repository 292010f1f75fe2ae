/*
 * Checks the database file and copies the asset over it only when needed, all inside the
 * constructor, before SQLiteOpenHelper opens anything. isCurrent compares the file's stored user
 * version with the one asked for, and copyFromAsset streams the asset in and stamps that version.
 * Because the stamped version matches the one given to the superclass, SQLiteOpenHelper finds
 * nothing to create or upgrade, so onCreate and onUpgrade stay empty.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.talderix.firebase.CrashlyticsLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves a plain SQLite database shipped as an asset. The asset is copied into the app's database
 * folder when no copy exists or the copy's version differs from the one asked for; the database is
 * then opened read-only or writable through SQLiteOpenHelper.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String dbName, int version, String assetPath) {
        super(context, dbName, null, version);
        final File file = context.getDatabasePath(dbName);
        // The lock is on the class, so every helper in the process checks and copies one at a time
        // and no two write the same file at once.
        synchronized (DatabaseHelper.class) {
            if (!isCurrent(file, version)) {
                copyFromAsset(context, file, assetPath, version);
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static boolean isCurrent(File file, int version) {
        // A missing file, or one SQLite cannot open, counts as stale and is copied again; for
        // example, asked for 3 with a file at 2 also gives false.
        if (!file.exists()) return false;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
            return db.getVersion() == version;
        } catch (SQLiteException e) {
            CrashlyticsLogger.logVerbose("DatabaseHelper " + file + " unreadable: " + e);
            return false;
        } finally {
            // Closes the probe before any copy replaces the file.
            if (db != null) db.close();
        }
    }

    private static void copyFromAsset(Context context, File file, String assetPath, int version) {
        final File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new SQLiteException("DatabaseHelper cannot make " + dir);
        }
        // FileOutputStream truncates an existing file, so a stale copy is fully replaced.
        try (InputStream in = context.getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(file)) {
            final byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                // Writes only the n bytes read, since the last chunk may be shorter than the
                // buffer.
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new SQLiteException("DatabaseHelper cannot copy asset " + assetPath + ": " + e);
        }
        final SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            // Stamping the version makes the next isCurrent check true, whatever version the asset
            // itself held.
            db.setVersion(version);
        } finally {
            db.close();
        }
        CrashlyticsLogger.logVerbose("DatabaseHelper copied " + assetPath + " -> " + file + " ver:" + version);
    }
}

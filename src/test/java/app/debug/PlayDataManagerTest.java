package app.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayDataManagerTest {

    /** A debug build copies the shipped playData.db (version 2, the play table) into app storage. */
    @Test
    public void debugBuildCopiesTheShippedPlayData() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        PlayDataManager.init(context, true);

        // This is the database path the copy is expected at, so it can be opened by file below.
        File file = context.getDatabasePath("playData.db");
        assertShippedCopy(file);
    }

    /** The file holds the shipped play data: its table, at version 2. */
    private static void assertShippedCopy(File file) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // sqlite_master lists the schema. A count of 1 means the shipped table is present.
        try (Cursor c = db.rawQuery("select count(*) from sqlite_master where name = ?", new String[]{"playData_Tbl"})) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
            // Version 2 is what marks the shipped copy, and the next test relies on it to tell a
            // replaced file from a stale one.
            assertEquals(2, db.getVersion());
        } finally {
            db.close();
        }
    }

    /** A stale copy (another version) is replaced by the shipped one. */
    @Test
    public void debugBuildReplacesAnOlderCopy() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("playData.db");
        // The databases directory may not exist yet in fresh app storage.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The file exists but at another version, so only a version check explains it being
        // replaced.
        old.setVersion(1);
        old.close();

        PlayDataManager.init(context, true);

        assertShippedCopy(file);
    }

    /** A release build leaves app storage alone. */
    @Test
    public void releaseBuildCopiesNothing() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        PlayDataManager.init(context, false);

        // A release build must not create the file at all, not merely leave it unchanged.
        assertFalse(context.getDatabasePath("playData.db").exists());
    }
}

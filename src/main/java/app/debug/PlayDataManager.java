/*
 * In debug builds only, makes sure playData.db exists at schema version 2, copying it from the
 * bundled asset of the same name when it is missing or at another version. isVersionCurrent opens
 * the file read-only and deletes it when its version differs. ensureDatabase then copies the asset
 * over and stamps the expected version so the next check passes. Two further helpers derive this
 * device's consent test id and register a list of test ids.
 */
package app.debug;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.provider.Settings;

import com.google.ads.consent.ConsentInformation;

import com.talderix.firebase.CrashlyticsLogger;
import com.talderix.nyanberplace.core.App;

import build.BuildFlags;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Holds only static members; declaring it abstract prevents instances.
 */
public abstract class PlayDataManager {

    private static boolean isVersionCurrent(String dbPath, int wanted) {
        SQLiteDatabase checkDb = null;
        try {
            // Opening fails with SQLiteException when the file is absent; the exception is logged
            // and leaves checkDb null, which counts as missing.
            checkDb = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException ex) {
            CrashlyticsLogger.logVerbose("PlayDataDebug check DB " + ex.getMessage());
        }
        if (checkDb == null) {
            CrashlyticsLogger.logVerbose("PlayDataDebug chekDB==null means  DB does Not exsit:" + dbPath);
            return false;
        }
        int version = checkDb.getVersion();
        if (version == wanted) {
            CrashlyticsLogger.logVerbose("PlayDataDebug DB is latest ver " + wanted);
            checkDb.close();
            return true;
        }
        CrashlyticsLogger.logVerbose("PlayDataDebug DB is old ver " + version);
        // A database at another version is closed and then deleted, so the copy that follows
        // writes a fresh file.
        checkDb.close();
        CrashlyticsLogger.logVerbose("PlayDataDebug DB delete succeed " + new File(dbPath).delete());
        return false;
    }

    private static void copyAssetToFile(Context context, String destinationPath, String assetName) throws IOException {
        InputStream asset = context.getAssets().open(assetName);
        OutputStream fos = new FileOutputStream(destinationPath);
        byte[] buffer = new byte[4096];
        while (true) {
            // read returns -1 at the end of the stream, which ends the loop; each round writes as
            // many bytes as were read, up to 4096.
            int l = asset.read(buffer);
            if (l > 0) {
                CrashlyticsLogger.logVerbose("PlayDataDebug copyDB from asset. buffer size:" + l);
                fos.write(buffer, 0, l);
            } else {
                fos.flush();
                fos.close();
                asset.close();
                return;
            }
        }
    }

    /**
     * This device's id as the consent SDK lists test devices: the upper-case MD5 hex of the
     * device's ANDROID_ID.
     */
    public static String getConsentId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing id is hashed like any other string rather than failing.
        if (androidId == null) androidId = "";
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(androidId.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // Masking with 0xff stops negative bytes from sign-extending, so -1 prints as FF; the
            // 16 digest bytes give 32 upper-case hex characters.
            for (byte b : hash) hex.append(String.format(Locale.US, "%02X", b & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            CrashlyticsLogger.logVerbose("PlayDataDebug MD5 " + e);
            // If MD5 is unavailable, the unhashed id is returned instead.
            return androidId;
        }
    }

    /**
     * Registers each non-empty id as a consent test device.
     */
    public static void setConsentTestDevices(ConsentInformation information, String[] deviceIds) {
        for (String id : deviceIds) {
            // Null and blank ids are skipped, and the rest are trimmed before they are registered.
            if (id != null && !id.trim().isEmpty()) {
                information.addTestDevice(id.trim());
            }
        }
    }

    public static void init() throws IOException {
        init(App.getInstanceOrThrow(), BuildFlags.debugEnabled);
    }

    static void init(Context context, boolean debugEnabled) throws IOException {
        // Builds without debug return here and never touch the database.
        if (!debugEnabled) {
            return;
        }
        String dbPath = context.getDatabasePath("playData.db").getAbsolutePath();
        ensureDatabase(context, dbPath, 2, "playData.db");
    }

    private static void ensureDatabase(Context context, String destinationPath, int expectedVersion, String assetName) throws IOException {
        boolean dbExist = isVersionCurrent(destinationPath, expectedVersion);
        CrashlyticsLogger.logVerbose("PlayDataDebug dbExist:" + dbExist + " path:" + destinationPath);
        if (!dbExist) {
            CrashlyticsLogger.logVerbose("PlayDataDebug Copy DB file:" + destinationPath);
            // Creates the databases directory first, since FileOutputStream does not create
            // missing parent directories.
            new File(destinationPath).getParentFile().mkdirs();
            copyAssetToFile(context, destinationPath, assetName);
            SQLiteDatabase database = SQLiteDatabase.openDatabase(destinationPath, null, SQLiteDatabase.OPEN_READWRITE);
            if (database != null) {
                CrashlyticsLogger.logVerbose("PlayDataDebug Set DB version " + expectedVersion);
                // Stamping the version after the copy is what makes isVersionCurrent accept this
                // file on the next init instead of copying it again.
                database.setVersion(expectedVersion);
                database.close();
                return;
            }
            CrashlyticsLogger.logVerbose("PlayDataDebug checkDB is null.");
        }
    }
}

/*
 * Runs GameServices cloud sync end to end against a local Play Games snapshot store, starting each
 * test already signed in. Player turns its coin count into a save record and takes coins back from
 * one. Host stores each callback as a flag, and the tests poll those flags with Play.waitFor
 * because sync results arrive later. The helpers write or read the snapshot directly, either to
 * plant another device's save or to check what was uploaded. Together the cases cover a save then
 * a restore, a conflict resolved either way, declining (which signs out), and a save from a newer
 * app version.
 */
package app.gameservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.zenvadex.RemoteConfig;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.talderix.nyanberplace.Play;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

/** Cloud save through GameServices and the Play Games stand-in (snapshots kept on this machine). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudSaveTest {
    /**
     * One snapshot name shared by GameServices and the helpers, so both work on the same save.
     */
    private static final String FILE = "testSave";

    private Activity activity;
    private Host host;
    private Player player;
    private GameServices services;

    /** The player's data: only the coins here, carried in the game's own cloud record. */
    static final class Player extends CloudListenerBase {
        /**
         * Volatile because sync callbacks set it while the test thread polls and asserts on it.
         */
        volatile int coins;

        Player(CloudListener listener) {
            super(listener);
        }

        @Override
        public CloudData createCloudData(Context context, boolean includeUUID, String uuid) {
            try {
                // The record carries the current time in seconds, the given uuid, the coins and
                // app version 26; a JSON failure yields null rather than an exception.
                return new RemoteConfig(record(System.currentTimeMillis() / 1000L, uuid, coins, 26));
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public boolean isCloudDataEqual(Context context, CloudData cloudData) {
            // Rather than comparing, this copies the cloud's coins into the player and always
            // answers true.
            coins = ((RemoteConfig) cloudData).coin;
            return true;
        }

        @Override
        public boolean isCloudEnabled(Context context) {
            return false;
        }

        @Override
        public String formatCloudTime(Context context, long cloudTime) {
            return "local " + cloudTime;
        }

        @Override
        public CloudData parseCloudData(JSONObject jsonObject) throws JSONException {
            return new RemoteConfig(jsonObject);
        }

        @Override
        public String getCloudString(Context context, CloudData cloudData) {
            return "cloud " + ((RemoteConfig) cloudData).coin;
        }
    }

    /** What the host screens would be told. */
    static final class Host implements CloudListener, ErrorListener, GameEventListener, LifecycleListener {
        /**
         * All flags are volatile: callbacks write them and the waitFor lambdas on the test thread
         * read them.
         */
        volatile boolean locked, cleared, disconnected, started, stopped;
        volatile Boolean saved, restored;
        volatile RemoteConfig asked;

        @Override public void onCloudCleared() { cleared = true; }
        @Override public void onCloudSync(String cloudToLocal, String localToCloud, CloudData data) { asked = (RemoteConfig) data; }
        /**
         * The enabled flag goes into saved; the save tests take TRUE as the sign that an upload
         * finished.
         */
        @Override public void onCloudEnabledChanged(boolean enabled) { saved = enabled; }
        /**
         * Echoes its argument and keeps it in locked, so a load is allowed and a plain save is
         * refused; the tests wait for locked to be false again.
         */
        @Override public boolean shouldSave(boolean forLoading) { locked = forLoading; return forLoading; }
        @Override public void onError(String message, int code, Exception exception) { }
        @Override public void onSignedIn() { }
        @Override public void onMessage(String message) { }
        @Override public void onDisconnected() { disconnected = true; }
        @Override public void onStart() { started = true; }
        @Override public void onStop() { stopped = true; }
        /**
         * The visibility flag goes into restored; the cloud-to-local case expects TRUE.
         */
        @Override public void onVisibilityChanged(boolean isVisible) { restored = isVisible; }
    }

    /**
     * Builds a save record: the coins go under PrDC, which coinsInCloud reads back, and the app
     * version under GaDA, where the newer-app case writes 27 against the player's 26; the other
     * fields get fixed values.
     */
    static JSONObject record(long time, String uuid, int coins, int appVersion) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("updateTime", time);
        json.put("updateUUID", uuid);
        json.put("GaDA", appVersion);
        json.put("SNo", 1);
        for (String key : new String[] {"PrDD", "PrDE", "PrDF", "PrDG", "PrDH"}) {
            json.put(key, 0);
        }
        json.put("PrDC", coins);
        json.put("PrCJ", 1);
        json.put("PDs", new JSONArray());
        return json;
    }

    @Before
    public void signIn() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new Host();
        player = new Player(host);
        services = new GameServices(activity, host, host, FILE, player);
        // Starts sign-in, which launches the sign-in screen; its intent is fed back below as a
        // successful result under request code 9001.
        services.signIn(0);
        Intent signInScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        services.onActivityResult(9001, Activity.RESULT_OK, signInScreen);
        // Idling the main looper runs the completion posted by the sign-in, after which an account
        // must exist.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(GoogleSignIn.getLastSignedInAccount(activity));
    }

    /**
     * Builds a client for the signed-in account on each call; Task.getResult in the helpers throws
     * unless the task has already completed, so they rely on the store finishing at once.
     */
    private SnapshotsClient cloud() {
        return Games.getSnapshotsClient(activity, GoogleSignIn.getLastSignedInAccount(activity));
    }

    /** Another device's save, put in the cloud. */
    private void otherDeviceSaved(int coins, int appVersion) throws Exception {
        // Opened with create set so the snapshot exists even on a fresh store; time 1000 and uuid
        // other-device mark the save as older than and foreign to this device.
        Snapshot snapshot = cloud().open(FILE, true).getResult().getData();
        snapshot.getSnapshotContents().writeBytes(record(1000L, "other-device", coins, appVersion).toString().getBytes(StandardCharsets.UTF_8));
        cloud().commitAndClose(snapshot, new SnapshotMetadataChange.Builder().build()).getResult();
    }

    private int coinsInCloud() throws Exception {
        // Opened without create, so the save must already exist; it is discarded, so reading it
        // writes nothing back.
        Snapshot snapshot = cloud().open(FILE, false).getResult().getData();
        cloud().discardAndClose(snapshot);
        return new JSONObject(new String(snapshot.getSnapshotContents().readFully(), StandardCharsets.UTF_8)).getInt("PrDC");
    }

    @Test
    public void aSaveThenALoadGivesBackThePlayersData() throws Exception {
        player.coins = 120;
        services.syncWithCloud(true);
        // Waits for the first upload to report success and for the last shouldSave call to have
        // been a save rather than a load.
        Play.waitFor("the first save", () -> Boolean.TRUE.equals(host.saved) && !host.locked);
        assertEquals(120, coinsInCloud());

        // The data is lost on this device (a new install has never synced).
        player.coins = 0;
        // Clearing the stored sync stamps means the next sync should ask the player rather than
        // overwrite the cloud's 120 with 0.
        GameServicesPrefs prefs = GameServicesPrefs.Companion.getOrCreate(activity);
        prefs.remove("updateTime");
        prefs.remove("updateUUID");
        services.syncWithCloud(true);
        Play.waitFor("the player to be asked", () -> host.asked != null && !host.locked);

        // Choosing cloud to local should bring 120 back into the player and report the visibility
        // change as true.
        services.syncCloudUserSelect(SyncDirection.CLOUD_TO_LOCAL, host.asked, host);
        assertEquals(Boolean.TRUE, host.restored);
        assertEquals(120, player.coins);
    }

    @Test
    public void aDifferingRecordAsksThePlayerAndTheChosenDirectionIsApplied() throws Exception {
        // Another device saved 5 coins with the same app version; this device has 300 and no
        // earlier sync, so sync must ask, and until the choice the cloud still holds 5.
        otherDeviceSaved(5, 26);
        player.coins = 300;
        services.syncWithCloud(true);
        Play.waitFor("the player to be asked", () -> host.asked != null && !host.locked);
        assertEquals(5, host.asked.coin);
        assertEquals(5, coinsInCloud());

        services.syncCloudUserSelect(SyncDirection.LOCAL_TO_CLOUD, host.asked, host);
        // onStart is expected right away, before the upload finishes; afterwards the cloud holds
        // 300 and the local count is untouched.
        assertTrue(host.started);
        Play.waitFor("the upload", () -> Boolean.TRUE.equals(host.saved));
        assertEquals(300, coinsInCloud());
        assertEquals(300, player.coins);
    }

    @Test
    public void notNowSignsOut() throws Exception {
        otherDeviceSaved(5, 26);
        services.syncWithCloud(true);
        Play.waitFor("the player to be asked", () -> host.asked != null && !host.locked);

        services.syncCloudUserSelect(SyncDirection.NOT_NOW, host.asked, host);
        // Declining stops at once, then disconnects; the account is gone and the services report
        // not ready.
        assertTrue(host.stopped);
        Play.waitFor("the sign-out", () -> host.disconnected);
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        assertFalse(services.isReady());
    }

    @Test
    public void aRecordFromANewerAppAsksForTheUpdate() throws Exception {
        // A record from app version 27 is newer than the player's 26: the sync ends with
        // onCloudCleared instead of a question, and nothing is uploaded, so the cloud keeps 5.
        otherDeviceSaved(5, 27);
        player.coins = 300;
        services.syncWithCloud(true);
        Play.waitFor("the update request", () -> host.cleared);
        assertNull(host.asked);
        assertEquals(5, coinsInCloud());
    }
}

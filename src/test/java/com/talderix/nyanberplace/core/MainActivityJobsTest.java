package com.talderix.nyanberplace.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.StandInStore;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.talderix.nyanberplace.Play;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.dialog.ConfirmDialog;
import app.game.ResultListener;
import app.game.menu.MapScene;
import app.game.menu.MapStage;
import app.gameservices.GameServicesPrefs;
import app.gltext.GLRenderingView;
import app.gltext.GlSlidePanel;
import app.gltext.LayoutDirection;
import app.images.GameImages;
import app.tutorial.GameController;
import app.screens.ChoiceScreen;
import app.screens.ReviewChoice;
import app.ui.ErrorDialog;
import app.ui.ExitDialog;
import app.ui.PrizeScene;
import app.ui.SettingsScreen;
import gl.StubGL10;
import iab.IabItem;
import item.ItemKind;
import org.robolectric.shadows.ShadowActivity;

/** The activity-level jobs, each reached from MainActivity as the player reaches it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityJobsTest {
    private MainActivity main;
    private GLRenderingView view;
    private final StubGL10 gl = new StubGL10();
    private int height;

    @Before
    public void setUp() throws Exception {
        StandInStore.clear();
        StandInStore.putProduct(IabItem.COINS_SMALL.sku, BillingClient.SkuType.INAPP, "$0.99");
        main = Play.start();
        view = Play.firstFrame(main, gl);
        // The second of the callbacks pair is the view height, used to turn panel coordinates into
        // top-down touch y.
        height = App.getInstanceOrThrow().getCallbacks().getSecond();
    }

    /**
     * Each frame advances the main looper 16 ms before drawing. The final idle runs whatever the
     * last draw posted.
     */
    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.onDrawFrame(gl);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The limit is 20 s of wall-clock time, not looper time. A condition already true draws no
     * frame.
     */
    private void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            frames(1);
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T layer(Class<T> type) {
        // Only layers inside ConfirmDialog scenes are searched, and the first match wins. If there
        // is none, the test fails naming the type.
        for (Object scene : view) {
            if (scene instanceof ConfirmDialog) {
                for (LayoutDirection layer : (ConfirmDialog) scene) {
                    if (type.isInstance(layer)) {
                        return (T) layer;
                    }
                }
            }
        }
        throw new AssertionError(type);
    }

    private static float field(GlSlidePanel panel, String name) throws Exception {
        Field f = GlSlidePanel.class.getDeclaredField(name);
        f.setAccessible(true);
        return (Float) f.get(panel);
    }

    /** Taps the screen where a point of the panel's reference space (y down) is now. */
    private void tap(GlSlidePanel panel, float refX, float refY) throws Exception {
        float scale = field(panel, "scaleFactor");
        float x = field(panel, "offsetX") + refX * scale;
        // Worked example: height 1920, offsetY 0, scaledHeight 1920 and scale 1 turn refY 830 into
        // touch y = 1920 - (1920 - 830) = 830.
        float y = height - (field(panel, "offsetY") + field(panel, "scaledHeight") - refY * scale);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, make a tap, not a drag.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        frames(1);
    }

    private void key(int code) {
        main.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        // Forty frames, 640 ms of looper time, let the key's dialog settle before any assertion.
        frames(40);
    }

    /** The menu key on the map opens the settings. */
    @Test
    public void menuKeyOpensSettings() {
        key(KeyEvent.KEYCODE_MENU);
        assertTrue(layer(SettingsScreen.class).isVisible());
    }

    /** A cleared stage brings the review prompt, a lost one does not; after "later" it waits a day. */
    @Test
    public void aClearedStageAsksForAReviewAndLaterWaitsADay() throws Exception {
        // The review state is static and outlives other tests' answers.
        ReviewChoice.saveReviewChoice(ReviewChoice.NOT_YET);
        // Timestamp 0 means no earlier "later" holds the prompt back.
        ReviewChoice.setReviewTimestamp(0L);
        MapStage stage = App.getInstanceOrThrow().getMapData().worldStage;
        // The prompt layer is fetched once, and that same object is checked after every result.
        ChoiceScreen ask = layer(ChoiceScreen.class);
        // A lost stage (NO) must leave the prompt hidden.
        main.onResult(stage, ResultListener.Flag.NO, null);
        frames(40);
        assertFalse(ask.isVisible());
        main.onResult(stage, ResultListener.Flag.YES, null);
        frames(40);
        assertTrue(ask.isVisible());
        // Worked example: with width-over-height ratios 4 and 2 at height 190, rightX = (1280 -
        // 760) / 2 + 190 = 450, so the tap lands at x 830.
        float rightX = (1280 - GameImages.dialogImage.wideBanner4.getWidthOverHeight() * 190) / 2
                + GameImages.dialogImage.narrowStrip2.getWidthOverHeight() * 190 / 2;
        tap(ask, 1280 - rightX, 1260);
        frames(40);
        assertFalse(ask.isVisible());
        // A second cleared stage within the day must not bring the prompt back.
        main.onResult(stage, ResultListener.Flag.YES, null);
        frames(40);
        assertFalse(ask.isVisible());
    }

    /** Back on the map opens the quit dialog, and quit finishes the activity. */
    @Test
    public void backOnTheMapAsksToQuitAndQuitFinishes() throws Exception {
        key(KeyEvent.KEYCODE_BACK);
        ExitDialog exit = layer(ExitDialog.class);
        assertTrue(exit.isVisible());
        assertFalse(main.isFinishing());
        tap(exit, 640, 830);
        frames(40);
        assertTrue(main.isFinishing());
    }

    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The stage clock's state (GameTimerView.TimerState) by name. */
    private static String clock(GameController game) throws Exception {
        // The timer and its state are private, so the state is read by reflection and compared by
        // name.
        Method state = get(game, "timer").getClass().getDeclaredMethod("getState");
        state.setAccessible(true);
        return String.valueOf(state.invoke(get(game, "timer")));
    }

    /** Plays the stage as the map's PlayDialog hands it on, until its clock runs; returns the play scene. */
    private GameController play(MapStage stage) throws Exception {
        GameController game = (GameController) get(main, "game");
        ((MapScene.PlayListener) get(get(main, "mapScene"), "playListener")).onPlay(stage, false);
        waitFor("the clock", () -> {
            try {
                return clock(game).equals("IN_PROGRESS");
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so reflection failures are
                // rethrown as errors.
                throw new AssertionError(e);
            }
        });
        return game;
    }

    /** In a stage, back pauses the clock with the pause dialog; "back to the game" runs it on. */
    @Test
    public void backInAStagePausesAndTheDialogResumes() throws Exception {
        GameController game = play(App.getInstanceOrThrow().getMapData().worldStage);
        key(KeyEvent.KEYCODE_BACK);
        ExitDialog pause = layer(ExitDialog.class);
        assertTrue(pause.isVisible());
        assertEquals("PAUSE", clock(game));
        // The pause dialog leaves the game scene enabled beneath it.
        assertTrue(game.isEnabled());
        tap(pause, 640, 830);
        frames(40);
        assertFalse(pause.isVisible());
        assertFalse(main.isFinishing());
        assertEquals("IN_PROGRESS", clock(game));
    }

    /** In a game stage just started from the map, the marker pad starts no marker with none left; with one, it spends it. */
    @Test
    public void markerPadSpendsAMarkerAndRefusesAtNone() throws Exception {
        GameController game = play(App.getInstanceOrThrow().getMapData().stageList.get(1));
        Object board = get(game, "board");
        Method marker = board.getClass().getDeclaredMethod("getMarker");
        marker.setAccessible(true);
        // The marker count is static state, set directly. Both calls send the same change, so only
        // the count differs between them.
        ItemKind.MARKER.count = 0;
        game.onChange((LayoutDirection) get(game, "markerPad"), -1000);
        assertEquals("NO_MARKER", String.valueOf(marker.invoke(board)));

        ItemKind.MARKER.count = 1;
        game.onChange((LayoutDirection) get(game, "markerPad"), -1000);
        assertEquals("MARKER_LEVEL1", String.valueOf(marker.invoke(board)));
        // One marker is spent, taking the count from 1 to 0.
        assertEquals(0, ItemKind.MARKER.count);
    }

    /** The settings' contact button opens the feedback form over the game. */
    @Test
    public void contactButtonOpensTheFeedbackForm() throws Exception {
        // The form is looked up by a raw resource id, which must match the generated R id.
        View form = main.findViewById(0x7f080067);
        assertEquals(View.GONE, form.getVisibility());
        key(KeyEvent.KEYCODE_MENU);
        tap(layer(SettingsScreen.class), 640, 1680);
        assertEquals(View.VISIBLE, form.getVisibility());
    }

    /** A buy from the map's shop ends unpaid and the player is told. */
    @Test
    public void aBuyEndsUnpaidAndThePlayerIsTold() throws Exception {
        // The price comes from the product listed in setUp. Buying before it arrives would test
        // something else.
        waitFor("the prices", () -> IabItem.COINS_SMALL.hasPrice);
        main.purchase(IabItem.COINS_SMALL);
        // The dialog is found while still hidden, then waited on until the failed purchase shows
        // it.
        ErrorDialog error = layer(ErrorDialog.class);
        waitFor("the purchase failure", error::isVisible);
    }

    /** A coin pack the store has credited is shown on the map (the paid path the stand-in store never takes itself). */
    @Test
    public void aCreditedCoinPackIsShownOnTheMap() throws Exception {
        // This calls the consumption callback directly, skipping the store.
        main.onItemConsumed(IabItem.COINS_SMALL);
        frames(40);
        PrizeScene prize = null;
        // The last PrizeScene wins. If there is none, prize stays null and the assertion throws.
        for (LayoutDirection layer : (MapScene) get(main, "mapScene")) {
            if (layer instanceof PrizeScene) {
                prize = (PrizeScene) layer;
            }
        }
        assertTrue(prize.isVisible());
    }

    private SnapshotsClient cloud() {
        // This uses the account signed in by signInAndSave. Call it only after that.
        return Games.getSnapshotsClient(main, GoogleSignIn.getLastSignedInAccount(main));
    }

    private JSONObject cloudRecord() throws Exception {
        // The record is the JSON stored under snapshotTemp. PrDC holds the coins.
        Snapshot snapshot = cloud().open("snapshotTemp", false).getResult().getData();
        cloud().discardAndClose(snapshot);
        return new JSONObject(new String(snapshot.getSnapshotContents().readFully(), StandardCharsets.UTF_8));
    }

    /** Opens the cloud options from the settings' cloud-save row, below the fold: the rows are dragged up first. */
    private void openCloudOptions() throws Exception {
        key(KeyEvent.KEYCODE_MENU);
        SettingsScreen settings = layer(SettingsScreen.class);
        float scale = field(settings, "scaleFactor");
        float x = field(settings, "offsetX") + 640 * scale;
        float y = height - (field(settings, "offsetY") + field(settings, "scaledHeight") - 1400 * scale);
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 40 px drag the rows up 400 px, one frame each, so the row below the fold
        // comes on screen.
        for (int i = 1; i <= 10; i++) {
            view.onTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y - 40 * i, 0));
            frames(1);
        }
        view.onTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y - 400, 0));
        // Sixty frames let the scroll settle before scrollOffset is read.
        frames(60);
        // scrollOffset is in screen pixels, so it is divided by the scale to get reference units.
        // For example, 300 at scale 0.75 moves the target from 1700 to 1300.
        tap(settings, 640, 1700 - field(settings, "scrollOffset") / scale);
        frames(40);
    }

    /** Opens the cloud options, signs in through the banner and syncs: the local data goes up. */
    private app.dialog.OptionsScreen signInAndSave() throws Exception {
        openCloudOptions();
        app.dialog.OptionsScreen options = layer(app.dialog.OptionsScreen.class);
        assertTrue(options.isVisible());
        // Signed out: the banner offers the sign-in.
        tap(options, 640, 1520);
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        // The banner tap must start the sign-in activity with request code 9001.
        assertEquals(9001, signIn.requestCode);
        // The same intent is passed back as the result data.
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
        frames(40);
        // The upload ends when its sync time is stored.
        GameServicesPrefs prefs = GameServicesPrefs.Companion.getOrCreate(main);
        // The stamp is read before the tap, so any change marks this upload as done.
        long before = prefs.loadLong("SyncedTimeStamp", 0L);
        tap(options, 640, 1420);
        waitFor("the cloud save", () -> prefs.loadLong("SyncedTimeStamp", 0L) != before);
        return options;
    }

    /** The cloud options sign in and save the player's data to the cloud. */
    @Test
    public void cloudOptionsSignInAndSaveTheCoins() throws Exception {
        app.dialog.OptionsScreen options = signInAndSave();
        assertEquals(App.getInstanceOrThrow().getPropertyData().getCoins(), cloudRecord().getInt("PrDC"));
        // Signed in, the banner names the service.
        Field status = app.dialog.OptionsScreen.class.getDeclaredField("statusLabel");
        status.setAccessible(true);
        assertEquals("Google Play", ((app.gltext.TextCache) status.get(options)).text);
    }

    /** Another device's save is found; the player picks the cloud's and its coins come down. */
    @Test
    public void aDifferingCloudSaveAsksThePlayerAndTheCloudsIsTaken() throws Exception {
        app.dialog.OptionsScreen options = signInAndSave();
        // Adding 500 makes the cloud's coins differ from the local coins.
        int coins = App.getInstanceOrThrow().getPropertyData().getCoins() + 500;
        JSONObject other = cloudRecord();
        other.put("PrDC", coins);
        // A different updateUUID makes the save look like another device's, which brings the
        // choice screen.
        other.put("updateUUID", "other-device");
        Snapshot snapshot = cloud().open("snapshotTemp", false).getResult().getData();
        snapshot.getSnapshotContents().writeBytes(other.toString().getBytes(StandardCharsets.UTF_8));
        cloud().commitAndClose(snapshot, new com.google.android.gms.games.snapshot.SnapshotMetadataChange.Builder().build()).getResult();

        // Syncing again now meets the differing cloud save.
        tap(options, 640, 1420);
        app.dialog.CloudSyncScreen ask = layer(app.dialog.CloudSyncScreen.class);
        waitFor("the player to be asked", ask::isVisible);
        frames(40);
        // The first tap picks the cloud's save, and the second confirms the choice.
        tap(ask, 200, 600);
        tap(ask, 640, 1710);
        frames(40);
        app.dialog.SyncDirectionScene confirm = layer(app.dialog.SyncDirectionScene.class);
        assertTrue(confirm.isVisible());
        tap(confirm, 640, 1440);
        // The cloud's value must come down into the local coins.
        waitFor("the cloud's coins", () -> App.getInstanceOrThrow().getPropertyData().getCoins() == coins);
        frames(40);
        assertFalse(ask.isVisible());
    }
}

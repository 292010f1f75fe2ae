package com.talderix.nyanberplace.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.talderix.firebase.CrashlyticsLogger;
import com.talderix.nyanberplace.R;

import app.assets.Assets;
import app.billing.BillingController;
import app.dialog.ConfirmDialog;
import app.dialog.LanguageDialog;
import app.gameservices.CloudData;
import app.gameservices.CloudListener;
import app.gameservices.ErrorListener;
import app.gameservices.GameEventListener;
import app.gameservices.GameServices;
import app.gameservices.LifecycleListener;
import app.gameservices.SyncDirection;
import app.game.ResultListener;
import app.game.menu.MapScene;
import app.game.menu.MapStage;
import app.gltext.GLRenderingView;
import app.gltext.GlSlidePanel;
import app.gltext.LocaleContextWrapper;
import app.gltext.Scene;
import app.inquiry.FeedbackView;
import app.screens.ReviewChoice;
import app.sound.SoundEffect;
import app.tutorial.GameController;
import app.ui.ErrorDialog;
import app.ui.ExitDialog;
import app.util.AppUtils;
import app.util.DeviceInfo;
import app.zenvadex.ConfigListener;
import app.zenvadex.GameZenvaDexHandler;
import app.zenvadex.RemoteConfig;
import iab.IabItem;
import kotlin.Pair;
import logging.LogLevel;

/**
 * The game's activity: one GLRenderingView with the scenes drawn on it, and, over it and hidden at
 * first, the loading bar (ProgressOverlay) and the feedback form (FeedbackView).
 */
public class MainActivity extends Activity implements FeedbackView.FeedbackListener, ProgressOverlay.Callback, ResultListener,
        MapScene.Host, Scene.SceneNavigator, CloudListener, ConfigListener, ErrorListener, GameEventListener,
        BillingController.BillingListener {

    private GLRenderingView glView;
    private MapScene mapScene;
    private GameController game;
    private MapStage playing;
    private FeedbackView feedbackView;
    /** Settings, language, pause/quit, errors, update request, notices, review and cloud panels, over the other scenes. */
    private ConfirmDialog dialogs;
    private GameServices gameServices;
    private BillingController billing;
    /**
     * 24 * 60 * 60 * 1000 = 86 400 000 ms, one day between review prompts after a "later".
     */
    private static final long REVIEW_ASK_AGAIN_MS = 24 * 60 * 60 * 1000L;

    private static void info(String message) {
        CrashlyticsLogger.logWithPriority(LogLevel.INFO, "MainActivity", message);
    }

    /** The activity comes up in the language picked in the settings (LanguageDialog, pref PrCW). */
    @Override
    protected void attachBaseContext(Context base) {
        // The locale is applied before super.attachBaseContext, so every resource the activity
        // loads uses it; a change takes effect only through recreate.
        super.attachBaseContext(LocaleContextWrapper.wrap(base, LanguageDialog.LanguageOption.loadSaved(base).language.toLocale()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The same orientation as the splash, which measured the size handed over in App.
        final boolean portrait = DeviceInfo.helper.isPhoneLayout(getApplicationContext());
        setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        final App app = App.getInstanceOrThrow();
        int width;
        int height;
        final Pair<Integer, Integer> size = app.getCallbacks();
        if (size != null) {
            width = size.getFirst();
            height = size.getSecond();
        } else {
            // Started without the splash (e.g. recreated): measure the display the same way.
            final DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Long and short sides make the result independent of the current rotation: 2340x1080
            // or 1080x2340 both give 1080x2340 in portrait and 2340x1080 in landscape.
            final int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
            final int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
            width = portrait ? shortSide : longSide;
            height = portrait ? longSide : shortSide;
        }

        glView = new GLRenderingView(this);
        // Both listeners are set before the view is attached, so before its surface exists.
        glView.setOnGLSurfaceChangedListener(state -> info("GL context " + state));
        glView.setOnTextureLoadListeners(new GLRenderingView.TextureLoadListener() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onComplete() {
                info("textures loaded");
            }
        });
        mapScene = new MapScene(this, width, height);
        mapScene.setPlayListener(this::onPlay);
        mapScene.setHost(this);
        // The map is added first, so it is drawn beneath the play scene and the dialogs.
        glView.addScene(mapScene);
        // The play scene is built with the map, so its textures load with the map's; it stays off
        // until a stage starts.
        game = new GameController(this, width, height, new Assets((String) null), this);
        game.setEnabled(false);
        glView.addScene(game);
        // The dialogs' scene is the top one: its panels draw over the map and the play scene.
        dialogs = new ConfirmDialog(this, Pref.getTypeface(this), width, height);
        dialogs.setNavigator(this);
        dialogs.setFeedbackListener(this);
        dialogs.setLicenseDialog(this);
        glView.addScene(dialogs);
        gameServices = new GameServices(this, this, this, "snapshotTemp", new GameZenvaDexHandler(this));
        // Needs gameServices, so it comes after its construction.
        dialogs.setGameServices(gameServices, this);
        billing = new BillingController(this, this);
        ((ViewGroup) findViewById(R.id.flGameView)).addView(glView);

        app.initConsent();
        // The admin message of the remote config, for the devices it names.
        dialogs.showAdminMessageIfNeeded();
        SoundEffect.Companion.preload(this);
        info("onCreate (screen:" + width + "/" + height + ")");
    }

    /** The player started a stage from the map: the play scene takes over. */
    private void onPlay(MapStage stage, boolean resume) {
        info("play stage " + stage.levelIndex + (resume ? " (resume)" : ""));
        // Kept for onReset to restart the same stage; it stays null until the first play and is
        // not cleared on the return to the map.
        playing = stage;
        mapScene.setEnabled(false);
        game.setEnabled(true);
        game.startStage(stage, resume);
    }

    private void backToMap() {
        game.setEnabled(false);
        mapScene.returnToMap();
    }

    /** After a cleared stage the review prompt comes, until the player rates or declines, and a day after a "later". */
    @Override
    public void onResult(MapStage stage, Flag flag, Scene screenResult) {
        backToMap();
        // Only flag YES counts as cleared; the wait uses wall-clock millis, so a changed device
        // clock can shorten or lengthen it.
        if (flag == Flag.YES && ReviewChoice.getReviewChoice().matches(ReviewChoice.NOT_YET)
                && System.currentTimeMillis() - ReviewChoice.getReviewTimestamp() >= REVIEW_ASK_AGAIN_MS) {
            dialogs.showReviewPrompt();
        }
    }

    /** The player asked to play the same stage again. */
    @Override
    public void onReset() {
        game.startStage(playing, false);
    }

    @Override
    public void onFinish() {
        backToMap();
    }

    @Override
    protected void onPause() {
        super.onPause();
        glView.onPause();
        gameServices.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        glView.onResume();
        gameServices.onResume();
        billing.resetState();
    }

    @Override
    protected void onDestroy() {
        billing.endConnection();
        SoundEffect.Companion.releaseAll();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Runs on every focus gain, so the system bars are hidden again after another window
            // took focus.
            AppUtils.helper.hideSystemUi(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In a stage whose clock runs, with nothing open, back pauses it (the pause dialog).
            if (game.isEnabled() && !dialogs.hasOpenPanel() && game.pause()) {
                dialogs.showExit(ExitDialog.ExitOption.PAUSE, true);
                return true;
            }
            // Back with nothing open on the map asks whether to quit; in a stage, or with one of
            // the map's panels open, it is theirs.
            dialogs.setIdleBackQuits(mapScene.isEnabled() && !mapPanelOpen());
            // Set before the dispatch, so it reflects this press when the event reaches the
            // dialogs.
            glView.dispatchBackEvent();
            // Back is always consumed, so the default handler never finishes the activity;
            // quitting goes through navigate with QUIT_APP.
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key opens the settings over the map.
            glView.dispatchMenuEvent();
            // The menu event is always dispatched; the settings open only on the map with no panel
            // open.
            if (mapScene.isEnabled() && !dialogs.hasOpenPanel()) {
                openSettings();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Whether a panel of the map other than its let's-play callout is open. */
    private boolean mapPanelOpen() {
        for (Object layer : mapScene) {
            if (layer instanceof GlSlidePanel && !(layer instanceof app.game.menu.MenuScreen2) && ((GlSlidePanel) layer).isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        gameServices.onActivityResult(requestCode, resultCode, data);
        // Null until the first onSubmit; only the latest form receives activity results.
        if (feedbackView != null) {
            feedbackView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Opens the feedback form over the game (SettingsScreen, ErrorDialog, FeedbackScreen, MessagingDialog). */
    @Override
    public void onSubmit(FeedbackView.FeedbackType type, String caller, String contentsAppend) {
        runOnUiThread(() -> {
            // A new form each time, so the earlier one no longer gets activity results; a null
            // append is passed as "".
            feedbackView = new FeedbackView(this);
            feedbackView.show(type, caller, contentsAppend == null ? "" : contentsAppend);
        });
    }

    /** Opens the loading bar that shows a remote text (SettingsScreen's licences). */
    @Override
    public void onResult(String title, String url, String matchWord) {
        runOnUiThread(() -> new ProgressOverlay(this, title, url, matchWord));
    }

    // ---- MapScene.Host -------------------------------------------------------------------------

    @Override
    public void purchase(IabItem item) {
        billing.launchPurchaseFlow(this, item);
    }

    @Override
    public void showNetworkError() {
        dialogs.showError(ErrorDialog.ErrorReason.NO_CONNECTION, "");
    }

    @Override
    public void openSettings() {
        dialogs.openSettings(GlSlidePanel.Side.TOP, Pref.get(this).loadBoolean("PrKDB", false));
    }

    // ---- SceneNavigator: the settings' restart (language), back to the game from the pause, quit --

    @Override
    public void navigate(Scene currentScene, TransitionDirection direction, TransitionTiming timing, Object... data) {
        if (direction == TransitionDirection.ACTIVITY_RESTART) {
            // recreate reruns attachBaseContext, so the newly saved language is applied; recreate
            // and finish are posted to the UI thread.
            runOnUiThread(this::recreate);
        } else if (direction == TransitionDirection.BACK) {
            // Runs directly on the thread that called navigate, unlike recreate and finish.
            game.resume();
        } else if (direction == TransitionDirection.QUIT_APP) {
            // Any other direction is ignored.
            runOnUiThread(this::finish);
        }
    }

    // ---- BillingController.BillingListener ----------------------------------------------------

    /** Every message of the billing is a purchase that did not go through. */
    @Override
    public void showMessage(String message) {
        dialogs.showError(ErrorDialog.ErrorReason.PURCHASE_FAILURE, message);
    }

    @Override
    public void onItemConsumed(IabItem iabItem) {
        info("purchase credited: " + iabItem.sku);
        mapScene.onCoinsBought(iabItem);
    }

    @Override
    public void setBusy(boolean busy) {
        info("billing busy " + busy);
    }

    // ---- GameServices' listeners: the cloud save ------------------------------------------------

    /** The cloud load or save starts (true) or ends: the cloud options wait meanwhile. */
    @Override
    public boolean shouldSave(boolean lock) {
        info("cloud busy " + lock);
        dialogs.setCloudBusy(lock);
        return lock;
    }

    @Override
    public void onCloudSync(String cloudToLocalString, String localToCloudString, CloudData cloudDataContainer) {
        dialogs.setCloudBusy(false);
        // The cast throws ClassCastException unless the container is a RemoteConfig; showCloudSync
        // takes the local-to-cloud text first, the reverse of this method's order.
        dialogs.showCloudSync(localToCloudString, cloudToLocalString, (RemoteConfig) cloudDataContainer);
    }

    /** The cloud record comes from a newer version of the game. */
    @Override
    public void onCloudCleared() {
        dialogs.setCloudBusy(false);
        dialogs.showUpdateRequest(false, getString(R.string.cloud_save_needs_update));
    }

    @Override
    public void onCloudEnabledChanged(boolean saved) {
        dialogs.setCloudBusy(false);
        info("cloud saved " + saved);
    }

    /** The player chose the direction of the sync (CloudSyncScreen, SyncDirectionScene). */
    @Override
    public void onConfigChanged(SyncDirection direction, RemoteConfig config) {
        // syncResult is set at construction, so it exists before any cloud callback.
        gameServices.syncCloudUserSelect(direction, config, syncResult);
    }

    @Override
    public void onError(String message, int code, Exception exception) {
        info("cloud error " + code + " " + message);
        dialogs.setCloudBusy(false);
        // A null message is shown as an empty text.
        dialogs.showError(ErrorDialog.ErrorReason.SERVER_ERROR, message == null ? "" : message);
    }

    @Override
    public void onSignedIn() {
        info("signed in");
        dialogs.setCloudOnline(true);
    }

    @Override
    public void onMessage(String message) {
        info("signed in as " + message);
    }

    @Override
    public void onDisconnected() {
        dialogs.setCloudOnline(false);
    }

    /** How the sync the player chose ended. */
    private final LifecycleListener syncResult = new LifecycleListener() {
        /** The local data went up to the cloud. */
        @Override
        public void onStart() {
            info("cloud sync: local to cloud");
        }

        /** "Not now": signed out. */
        @Override
        public void onStop() {
            info("cloud sync: not now");
        }

        /** The cloud data replaced the local data. */
        @Override
        public void onVisibilityChanged(boolean restored) {
            info("cloud sync: cloud to local " + restored);
        }
    };
}

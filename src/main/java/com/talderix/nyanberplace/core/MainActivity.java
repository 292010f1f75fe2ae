package com.talderix.nyanberplace.core;

import android.app.Activity;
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
import app.game.ResultListener;
import app.game.menu.MapScene;
import app.game.menu.MapStage;
import app.gltext.GLRenderingView;
import app.gltext.Scene;
import app.inquiry.FeedbackView;
import app.sound.SoundEffect;
import app.tutorial.GameController;
import app.util.AppUtils;
import app.util.DeviceInfo;
import kotlin.Pair;
import logging.LogLevel;

/**
 * The game's activity: one GLRenderingView with the scenes drawn on it, and, over it and hidden at
 * first, the loading bar (ProgressOverlay) and the feedback form (FeedbackView).
 */
public class MainActivity extends Activity implements FeedbackView.FeedbackListener, ProgressOverlay.Callback, ResultListener {

    private GLRenderingView glView;
    private MapScene mapScene;
    private GameController game;
    private MapStage playing;
    private FeedbackView feedbackView;

    private static void info(String message) {
        CrashlyticsLogger.logWithPriority(LogLevel.INFO, "MainActivity", message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The same orientation as the splash, which measured the size handed over in App.
        final boolean portrait = Pref.get(getApplicationContext()).loadBoolean("PrCL", DeviceInfo.helper.isPhoneLayout(getApplicationContext()));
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
        glView.addScene(mapScene);
        // The play scene is built with the map, so its textures load with the map's; it stays off
        // until a stage starts.
        game = new GameController(this, width, height, new Assets((String) null), this);
        game.setEnabled(false);
        glView.addScene(game);
        ((ViewGroup) findViewById(R.id.flGameView)).addView(glView);

        app.initConsent();
        SoundEffect.Companion.preload(this);
        info("onCreate (screen:" + width + "/" + height + ")");
    }

    /** The player started a stage from the map: the play scene takes over. */
    private void onPlay(MapStage stage, boolean resume) {
        info("play stage " + stage.levelIndex + (resume ? " (resume)" : ""));
        playing = stage;
        mapScene.setEnabled(false);
        game.setEnabled(true);
        game.startStage(stage, resume);
    }

    private void backToMap() {
        game.setEnabled(false);
        mapScene.returnToMap();
    }

    @Override
    public void onResult(MapStage stage, Flag flag, Scene screenResult) {
        backToMap();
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
    }

    @Override
    protected void onResume() {
        super.onResume();
        glView.onResume();
    }

    @Override
    protected void onDestroy() {
        SoundEffect.Companion.releaseAll();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            AppUtils.helper.hideSystemUi(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            glView.dispatchBackEvent();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            glView.dispatchMenuEvent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (feedbackView != null) {
            feedbackView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Opens the feedback form over the game (SettingsScreen, ErrorDialog, FeedbackScreen, MessagingDialog). */
    @Override
    public void onSubmit(FeedbackView.FeedbackType type, String caller, String contentsAppend) {
        runOnUiThread(() -> {
            feedbackView = new FeedbackView(this);
            feedbackView.show(type, caller, contentsAppend == null ? "" : contentsAppend);
        });
    }

    /** Opens the loading bar that shows a remote text (SettingsScreen's licences). */
    @Override
    public void onResult(String title, String url, String matchWord) {
        runOnUiThread(() -> new ProgressOverlay(this, title, url, matchWord));
    }
}

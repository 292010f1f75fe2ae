package app.game.menu;

import android.content.Context;
import android.graphics.Typeface;

import com.talderix.nyanberplace.core.App;
import com.talderix.nyanberplace.core.Pref;
import com.talderix.opengl.Coordinate;

import javax.microedition.khronos.opengles.GL10;

import app.assets.Assets;
import app.codes.World;
import app.game.GameConstants;
import app.gltext.CameraNode;
import app.gltext.FrameNode;
import app.gltext.GestureScene;
import app.gltext.GlRenderHelper;
import app.gltext.GlSlidePanel;
import app.gltext.LayoutDirection;
import app.images.GameImages;
import app.sound.SoundEffect;
import app.ui.EpisodeUnlockDialog;
import app.ui.PlayDialog;
import app.ui.PrizeScene;
import app.ui.StageDialog;
import iab.IabItem;

import java.util.concurrent.CountDownLatch;

/**
 * The world map: the tiles of MapData's current world, a stage icon at each stage's coordinates,
 * the bottom bar (ButtonPanel) and the "let's play" callout (MenuScreen2) on the current stage. A
 * tap on a stage that can be played, or on the callout, opens PlayDialog for that stage. Lock
 * stages open EpisodeUnlockDialog / StageDialog, world locks the world list, passed tutorials the
 * tutorial list; the bar buys lives and coins and opens the daily roulette.
 */
public class MapScene extends GestureScene implements LayoutDirection.Callback, GlSlidePanel.DrawCallback {

    /** Told when the player starts a stage from PlayDialog. */
    public interface PlayListener {
        /** resume: go on with the stage's saved game rather than start it afresh. */
        void onPlay(MapStage stage, boolean resume);
    }

    /** What the map needs from the activity that holds it. */
    public interface Host {
        /** Starts the store's purchase of a coin pack (BillingController.launchPurchaseFlow); the coins arrive through the billing listener. */
        void purchase(IabItem item);
        /** Shows the network error (ErrorDialog): the server time could not be fetched. */
        void showNetworkError();
        /** Opens the settings screen. */
        void openSettings();
    }

    /**
     * Side of one map tile in world units; e.g. a 1024-wide world is 4 tiles across.
     */
    private static final int TILE = 256;

    private final int screenWidth;
    private final int screenHeight;
    private final MapData mapData;
    private final ButtonPanel buttonPanel;
    private final MenuScreen2 menuScreen2;
    private final PlayDialog playDialog;
    private final EpisodeUnlockDialog unlockDialog;
    private final StageDialog stageDialog;
    private final LevelSelectScreen levelSelect;
    private final RouletteDialog roulette;
    private final PrizeScene prizeScene;
    private final WinScreen winScreen;
    private final StageSelectScene tutorialList;
    private final InfoScene infoScene;
    private PlayListener playListener;
    private Host host;
    /** The stage whose PlayDialog is open, or null. */
    private MapStage openStage;
    /**
     * True for PlayDialog code 2 (go on with the saved game), false for code 3; read in onEnd.
     */
    private boolean resume;
    /** The stage tried was already past the game's last when last looked at: WinScreen comes once, on the clear. */
    private boolean gameCleared;
    /** The world whose tiles and stages are laid out. */
    private World shownWorld;

    public MapScene(Context context, int screenWidth, int screenHeight) {
        // The window onto the world is as wide as the world allows at the world's full height; no
        // zoom beyond it (GestureScene scales the limits by width/height in portrait).
        super(context, screenWidth, screenHeight, scaleLimit(screenWidth, screenHeight), scaleLimit(screenWidth, screenHeight), 0f, 1f);
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        // MapData must already exist on the App instance.
        this.mapData = App.getInstanceOrThrow().getMapData();
        final Typeface typeface = Pref.getTypeface(context);
        // A null name gives the system font; the cast selects the String constructor.
        final Assets assets = new Assets((String) null);
        buttonPanel = new ButtonPanel(context, typeface, screenWidth, screenHeight, assets);
        buttonPanel.setSelectListener(this);
        menuScreen2 = new MenuScreen2(context, typeface, screenWidth, screenHeight);
        menuScreen2.setActionListener(this);
        menuScreen2.setScreenHandler(this);
        playDialog = new PlayDialog(context, typeface, screenWidth, screenHeight, assets);
        playDialog.setResultListener(this);
        playDialog.setVisibilityListener(this);
        // Built after PlayDialog: the roulette draws the item buttons PlayDialog makes.
        unlockDialog = new EpisodeUnlockDialog(context, typeface, screenWidth, screenHeight, assets);
        unlockDialog.setListener(this);
        unlockDialog.setHandler(this);
        // Once its animation ends, the unlock dialog slides itself out.
        unlockDialog.setAnimEndListener(unlockDialog::slideOut);
        stageDialog = new StageDialog(context, typeface, screenWidth, screenHeight, assets);
        stageDialog.setListener(this);
        stageDialog.setHandler(this);
        levelSelect = new LevelSelectScreen(context, typeface, screenWidth, screenHeight);
        levelSelect.setSelectListener(this);
        levelSelect.setBackListener(this);
        roulette = new RouletteDialog(context, typeface, screenWidth, screenHeight, assets);
        roulette.setListener(this);
        roulette.setCallback(new RouletteDialog.ResultCallback() {
            @Override
            public void onSpinResult(PrizeScene.PrizeType prize) {
                // Both outcomes first realign the roulette; a cancel shows the network error only
                // when a host is set.
                roulette.alignTop();
                prizeScene.show(prize, PrizeScene.PrizeMode.PRIZE);
            }

            @Override
            public void onCancel() {
                roulette.alignTop();
                if (host != null) {
                    host.showNetworkError();
                }
            }
        });
        prizeScene = new PrizeScene(context, typeface, screenWidth, screenHeight);
        prizeScene.setListener(this);
        prizeScene.setCloseListener(this);
        winScreen = new WinScreen(context, typeface, screenWidth, screenHeight);
        winScreen.setListener(this);
        tutorialList = new StageSelectScene(context, typeface, screenWidth, screenHeight);
        tutorialList.setListener(this);
        tutorialList.setCallback(this);
        infoScene = new InfoScene(context, typeface, typeface, screenWidth, screenHeight);
        infoScene.setListener(this);
        // The right (coins) and center (stars) buttons; the left one follows the lives itself.
        buttonPanel.setEnabled(true);

        buildMap();
        // Read once at start: a game already past its last stage at start never shows WinScreen.
        gameCleared = isGameCleared();
        buttonPanel.refresh();
        // After buildMap, which centers the view that toScreen measures from.
        showCallout();
    }

    /**
     * Lays out the shown world (MapData.worldStage's) again: its tiles, its stage icons, then the
     * bar, the callout and the panels over them.
     */
    private void buildMap() {
        // Starts from no layers, so a rebuild does not stack the old world's tiles and icons.
        clearLayers();
        final World world = currentWorld();
        shownWorld = world;
        // The view spans the whole world, in world units.
        setViewWidth(world.width);
        setViewHeight(world.height);

        // Tiles fill rows from the top (y up), as in the debug map of the same world.
        final int gridWidth = world.width / TILE;
        for (int i = 0; i < world.stages.length; i++) {
            // Rows count down from the top edge; e.g. gridWidth 4, i 5: row 1, column 1, so x is
            // 256 and y is height - 256, the tile's top.
            int y = world.height - (i / gridWidth * TILE);
            int x = (i % gridWidth) * TILE;
            // The rectangle is left, top, right, bottom: one TILE square hanging down from y.
            addLayer(new FrameNode(getContext(), world.stages[i], new Coordinate(x, y, x + TILE, y - TILE), 0, 0, TILE, TILE, TILE));
        }
        for (Object o : mapData.stageList) {
            // Every entry of stageList must be a MapStage, or the cast fails.
            addLayer(new StageIcon(getContext(), this, (MapStage) o));
        }
        // The bar above the callout: the callout takes every touch that reaches it.
        addLayer(menuScreen2);
        addLayer(buttonPanel);
        addLayer(playDialog);
        addLayer(unlockDialog);
        addLayer(stageDialog);
        addLayer(levelSelect);
        addLayer(tutorialList);
        addLayer(infoScene);
        addLayer(roulette);
        addLayer(prizeScene);
        addLayer(winScreen);
        // Centered on the stage being tried.
        centerOn(mapData.worldStage.position);
    }

    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    public void setHost(Host host) {
        this.host = host;
    }

    /** Shows the map again after a stage, on the stage now being tried. */
    public void returnToMap() {
        setEnabled(true);
        if (shownWorld != currentWorld()) {
            // The stage played moved the map on to the next world.
            buildMap();
        }
        // Recentered even when the world did not change.
        centerOn(mapData.worldStage.position);
        buttonPanel.refresh();
        // WinScreen comes only on the return that first finds the game cleared, and takes the
        // callout's place that time.
        if (!gameCleared && isGameCleared()) {
            gameCleared = true;
            winScreen.enterScreen();
        } else {
            showCallout();
        }
    }

    /** Told by the host when the store has paid a coin pack: shows what was bought. */
    public void onCoinsBought(IabItem item) {
        // Large maps to COIN_C, medium to COIN_B, any other item (small included) to COIN_A;
        // item.quantity is shown with it.
        final PrizeScene.PrizeType type = item == IabItem.COINS_LARGE ? PrizeScene.PrizeType.COIN_C
                : item == IabItem.COINS_MEDIUM ? PrizeScene.PrizeType.COIN_B : PrizeScene.PrizeType.COIN_A;
        prizeScene.show(type, PrizeScene.PrizeMode.BUY, item.quantity);
    }

    /** The stage being tried is the one past the game's last (the under-construction stage). */
    private boolean isGameCleared() {
        return mapData.currentStage.stageType == GameConstants.StageType.UNDER_CONSTRUCTION;
    }

    private World currentWorld() {
        return mapData.worldStage.world;
    }

    private static float windowWidth(int screenWidth, int screenHeight) {
        final World world = App.getInstanceOrThrow().getMapData().currentStage.world;
        return Math.min(world.width, world.height * (float) screenWidth / screenHeight);
    }

    private static float scaleLimit(int screenWidth, int screenHeight) {
        final float width = windowWidth(screenWidth, screenHeight);
        return screenWidth < screenHeight ? width * screenHeight / screenWidth : width;
    }

    @Override
    protected float computeFitScale(boolean portrait, float maxScale) {
        // Called from GestureScene's constructor with the limit scaled back to the window width.
        return maxScale;
    }

    @Override
    protected void onScaleChanged(boolean portrait, float scale) {
    }

    /** Where a world rectangle is on the screen now, in pixels, y up. */
    private Coordinate toScreen(Coordinate world) {
        // World units to pixels along each axis.
        final float sx = screenWidth / getWidth();
        final float sy = screenHeight / getHeight();
        // The view's bottom edge: screen y counts up from there.
        final float bottom = getTop() - getHeight();
        return new Coordinate((world.left - getLeft()) * sx, (world.top - bottom) * sy,
                (world.right - getLeft()) * sx, (world.bottom - bottom) * sy);
    }

    private void showCallout() {
        final MapStage stage = mapData.worldStage;
        menuScreen2.bindTo(toScreen(stage.position), stage.getLabel(getContext()));
    }

    /** A stage can be opened when it is not after the stage being tried and is no lock. */
    boolean isPlayable(MapStage stage) {
        // Stages ahead of the one being tried, every lock and the under-construction stage cannot
        // be opened.
        return !mapData.worldStage.isBefore(stage)
                && stage.stageType != GameConstants.StageType.UNDER_CONSTRUCTION
                && stage.stageType != GameConstants.StageType.EPISODE_LOCK
                && stage.stageType != GameConstants.StageType.WORLD_LOCK;
    }

    /** A stage that can be played, any world lock, or an episode lock not yet passed. */
    boolean isTappable(MapStage stage) {
        return isPlayable(stage) || stage.stageType == GameConstants.StageType.WORLD_LOCK
                || (stage.stageType == GameConstants.StageType.EPISODE_LOCK && !stage.isBefore(mapData.worldStage));
    }

    /**
     * A tap on a stage: the lock being tried opens EpisodeUnlockDialog, an episode lock ahead
     * StageDialog (what it asks), any other world lock (the world's gate) the world list, a
     * tutorial passed the tutorial list, and any other stage PlayDialog.
     */
    void onStageTapped(MapStage stage) {
        // Taps are dropped while a stage's PlayDialog is bound or any panel is up.
        if (openStage != null || isPanelOpen()) {
            return;
        }
        final boolean lock = stage.stageType == GameConstants.StageType.EPISODE_LOCK
                || stage.stageType == GameConstants.StageType.WORLD_LOCK;
        if (lock && stage.isSameLevel(mapData.worldStage)) {
            SoundEffect.DIALOG_SLIDE01.play();
            unlockDialog.show(stage, false);
        } else if (stage.stageType == GameConstants.StageType.EPISODE_LOCK) {
            SoundEffect.DIALOG_SLIDE01.play();
            stageDialog.setStage(stage);
        } else if (lock) {
            SoundEffect.DIALOG_SLIDE01.play();
            levelSelect.layoutPanels();
        } else if (stage.stageType == GameConstants.StageType.TUTORIAL && stage.isBefore(mapData.worldStage)) {
            SoundEffect.DIALOG_SLIDE01.play();
            tutorialList.layoutItems();
        } else {
            openStage(stage);
        }
    }

    private boolean isPanelOpen() {
        return playDialog.isVisible() || unlockDialog.isVisible() || stageDialog.isVisible() || levelSelect.isVisible()
                || tutorialList.isVisible() || infoScene.isVisible() || roulette.isVisible() || prizeScene.isVisible()
                || winScreen.isVisible();
    }

    void openStage(MapStage stage) {
        // Guards against a second open while the first is bound or PlayDialog is still sliding.
        if (openStage != null || playDialog.isAnimating()) {
            return;
        }
        SoundEffect.DIALOG_SLIDE01.play();
        // Set before binding, so onEnd knows which stage to play.
        openStage = stage;
        if (menuScreen2.isVisible()) {
            // The callout is moved down while PlayDialog is up.
            menuScreen2.moveToBottom();
        }
        playDialog.bindStage(stage, false);
    }

    @Override
    public void onChange(LayoutDirection view, int code) {
        if (view == menuScreen2) {
            if (code == 1) {
                openStage(mapData.worldStage);
            }
        } else if (view == playDialog) {
            if (code == -1) {
                playDialog.hideToLeft();
            } else if (code == 2 || code == 3) {
                // Recorded before the slide, since onEnd reads it once the dialog is out.
                resume = code == 2;
                playDialog.slideInFromRight();
            }
        } else if (view == buttonPanel) {
            SoundEffect.BUTTON_PUSH01.play();
            onBarButton(code);
        } else if (view == unlockDialog) {
            final MapStage lock = unlockDialog.getStage();
            if (code == -1) {
                unlockDialog.onConfirmClose();
                unlockDialog.slideOut();
            } else if (code == 2) {
                unlockDialog.setChallengeState();
                unlockDialog.slideOut();
            } else if (code == 3) {
                unlockDialog.startCollect();
                unlockDialog.slideOut();
            } else if (code == 4) {
                // The unlock's end (animation) slides the dialog out; no latch to wait for.
                if (App.getInstanceOrThrow().getPropertyData().spendStars(lock)) {
                    unlockDialog.playUnlockAnimation(new CountDownLatch(0));
                }
            }
        } else if (view == stageDialog) {
            if (code == 2) {
                stageDialog.markDismissed();
            }
        } else if (view == levelSelect) {
            if (code == -1) {
                levelSelect.closePanel();
            } else {
                // Any other code is the level to select.
                levelSelect.selectLevel(code);
            }
        } else if (view == tutorialList) {
            if (code == -1) {
                tutorialList.showTop();
            } else if (code == 4) {
                infoScene.layoutButton();
            } else if (code >= 100) {
                tutorialList.selectStage(code);
            }
        } else if (view == infoScene) {
            if (code == -1) {
                infoScene.showTop();
            }
        } else if (view == roulette) {
            if (code == -1) {
                roulette.alignTop();
            } else if (code == 2) {
                roulette.startSpinning();
            }
        } else if (view == prizeScene) {
            if (code == -1 || code == 2) {
                prizeScene.dismiss();
            }
        } else if (view == winScreen) {
            if (code == 1) {
                winScreen.exitScreen();
            }
        }
    }

    /**
     * The bar: left (lives, only when none are left) refills them for coins, or, short of coins,
     * goes to the store; right (coins) goes to the store; center (stars) opens the daily roulette.
     */
    private void onBarButton(int code) {
        // Bar taps are ignored while any panel is open.
        if (isPanelOpen()) {
            return;
        }
        if (code == 1) {
            // refillLives true: paid in coins and shown as a LIFE prize; false: the store, only if
            // a host is set.
            if (App.getInstanceOrThrow().getPropertyData().refillLives()) {
                prizeScene.show(PrizeScene.PrizeType.LIFE, PrizeScene.PrizeMode.BUY);
            } else if (host != null) {
                host.purchase(IabItem.COINS_SMALL);
            }
        } else if (code == 2) {
            if (host != null) {
                host.purchase(IabItem.COINS_SMALL);
            }
        } else if (code == 3) {
            roulette.reset();
        }
    }

    @Override
    public void onBegin(GlSlidePanel panel, boolean flag, Object... args) {
    }

    @Override
    public void onEnd(GlSlidePanel panel, boolean flag, Object... args) {
        if (panel == unlockDialog) {
            // args[0] is the dialog's end state; for COLLECT, args[1] is the stage to open, or
            // null for none.
            final EpisodeUnlockDialog.UnlockState state = (EpisodeUnlockDialog.UnlockState) args[0];
            if (state == EpisodeUnlockDialog.UnlockState.UNLOCKED) {
                openLock(unlockDialog.getStage());
            } else if (state == EpisodeUnlockDialog.UnlockState.CHALLENGE) {
                openStage(unlockDialog.getStage());
            } else if (state == EpisodeUnlockDialog.UnlockState.COLLECT && args[1] != null) {
                openStage((MapStage) args[1]);
            }
            return;
        }
        if (panel == levelSelect) {
            if (flag && args[0] != null) {
                // The stage list is rebuilt first, since buildMap lays its icons from it.
                mapData.rebuildStageList((World) args[0]);
                buildMap();
                showCallout();
            }
            return;
        }
        if (panel == tutorialList) {
            if (flag && args[0] != null && playListener != null) {
                playListener.onPlay((MapStage) args[0], false);
            }
            return;
        }
        if (panel == prizeScene) {
            // A prize may change the lives or coins, so the bar is refreshed.
            buttonPanel.refresh();
            return;
        }
        if (panel != playDialog) {
            return;
        }
        // Cleared on every close, whichever way, so the next tap can open a stage.
        final MapStage stage = openStage;
        openStage = null;
        if (flag) {
            // Slid out to the right: the player chose to play.
            if (playListener != null) {
                playListener.onPlay(stage, resume);
            }
        }
        // Closed: the callout (which takes every touch over the map) stays away, so the stages
        // can be tapped.
    }

    /**
     * An unlocked lock is passed: the next stage of the world is the one tried; past a world's
     * last stage the next world is loaded and the map laid out again.
     */
    private void openLock(MapStage lock) {
        final MapStage next = lock.getLinkedStage();
        // No linked stage: the next world, and the whole map is laid out again.
        if (next == null) {
            mapData.advanceStage();
            buildMap();
        } else {
            lock.markLocked();
            // Both markers move to the linked stage before advanceWorld; the map is only
            // recentered, not rebuilt.
            mapData.currentStage = next;
            mapData.worldStage = next;
            mapData.advanceWorld();
            centerOn(next.position);
        }
        buttonPanel.refresh();
        // The callout follows the new worldStage.
        showCallout();
    }

    /**
     * One stage's icon on the map, placed at the stage's world coordinates; a tap that starts and
     * ends on it opens the stage.
     */
    static final class StageIcon extends CameraNode {
        private final MapScene scene;
        private final MapStage stage;
        /**
         * True only from a down inside a tappable icon until the up, a cancel, or a move off the
         * icon.
         */
        private boolean pressed;

        StageIcon(Context context, MapScene scene, MapStage stage) {
            super(context, stage.position, GameImages.mapImage);
            this.scene = scene;
            this.stage = stage;
        }

        private boolean contains(float x, float y) {
            return x >= getScreenLeft() && x <= getScreenRight() && y >= getScreenBottom() && y <= getScreenTop();
        }

        @Override
        public boolean onTouchCancel(float x, float y) {
            pressed = false;
            return false;
        }

        @Override
        public boolean onTouchDown(float x, float y) {
            pressed = scene.isTappable(stage) && contains(x, y);
            // Only a tappable icon claims the touch; otherwise it passes on.
            return pressed;
        }

        @Override
        public boolean onTouchMove(float x, float y) {
            if (pressed && !contains(x, y)) {
                pressed = false;
            }
            // Moves are never claimed.
            return false;
        }

        @Override
        public boolean onTouchUp(float x, float y) {
            // A tap counts only if the touch went down and came up inside without leaving.
            final boolean tapped = pressed && contains(x, y);
            pressed = false;
            if (tapped) {
                scene.onStageTapped(stage);
            }
            return tapped;
        }

        @Override
        protected void draw(GL10 gl) {
            // Stages that cannot be opened yet are drawn dimmed.
            final float shade = scene.isPlayable(stage) ? 1f : 0.4f;
            gl.glEnable(GL10.GL_BLEND);
            // ONE with ONE_MINUS_SRC_ALPHA is the blend for premultiplied alpha.
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
            GlRenderHelper.drawTextureBounds(gl, getScreenLeft(), getScreenTop(), getScreenRight(), getScreenBottom(),
                    GameImages.mapImage.getTextureId(), GameImages.mapImage.stageButton, shade, shade, shade, getAlpha());
            // Blending is turned off again so later draws start without it.
            gl.glDisable(GL10.GL_BLEND);
        }

        @Override
        public String toString() {
            return "StageIcon " + stage.levelIndex + (stage.isCurrentStage() ? " current" : "");
        }
    }
}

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
import app.ui.PlayDialog;

/**
 * The world map: the tiles of MapData's current world, a stage icon at each stage's coordinates,
 * the bottom bar (ButtonPanel) and the "let's play" callout (MenuScreen2) on the current stage. A
 * tap on a stage that can be played, or on the callout, opens PlayDialog for that stage.
 */
public class MapScene extends GestureScene implements LayoutDirection.Callback, GlSlidePanel.DrawCallback {

    /** Told when the player starts a stage from PlayDialog. */
    public interface PlayListener {
        /** resume: go on with the stage's saved game rather than start it afresh. */
        void onPlay(MapStage stage, boolean resume);
    }

    private static final int TILE = 256;

    private final int screenWidth;
    private final int screenHeight;
    private final MapData mapData;
    private final ButtonPanel buttonPanel;
    private final MenuScreen2 menuScreen2;
    private final PlayDialog playDialog;
    private PlayListener playListener;
    /** The stage whose PlayDialog is open, or null. */
    private MapStage openStage;
    private boolean resume;

    public MapScene(Context context, int screenWidth, int screenHeight) {
        // The window onto the world is as wide as the world allows at the world's full height; no
        // zoom beyond it (GestureScene scales the limits by width/height in portrait).
        super(context, screenWidth, screenHeight, scaleLimit(screenWidth, screenHeight), scaleLimit(screenWidth, screenHeight), 0f, 1f);
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.mapData = App.getInstanceOrThrow().getMapData();
        final World world = currentWorld();
        setViewWidth(world.width);
        setViewHeight(world.height);

        // Tiles fill rows from the top (y up), as in the debug map of the same world.
        final int gridWidth = world.width / TILE;
        for (int i = 0; i < world.stages.length; i++) {
            int y = world.height - (i / gridWidth * TILE);
            int x = (i % gridWidth) * TILE;
            addLayer(new FrameNode(context, world.stages[i], new Coordinate(x, y, x + TILE, y - TILE), 0, 0, TILE, TILE, TILE));
        }
        for (Object o : mapData.stageList) {
            addLayer(new StageIcon(context, this, (MapStage) o));
        }

        final Typeface typeface = Pref.getTypeface(context);
        final Assets assets = new Assets((String) null);
        buttonPanel = new ButtonPanel(context, typeface, screenWidth, screenHeight, assets);
        buttonPanel.setSelectListener(this);
        menuScreen2 = new MenuScreen2(context, typeface, screenWidth, screenHeight);
        menuScreen2.setActionListener(this);
        menuScreen2.setScreenHandler(this);
        playDialog = new PlayDialog(context, typeface, screenWidth, screenHeight, assets);
        playDialog.setResultListener(this);
        playDialog.setVisibilityListener(this);
        // The bar above the callout: the callout takes every touch that reaches it.
        addLayer(menuScreen2);
        addLayer(buttonPanel);
        addLayer(playDialog);

        centerOn(mapData.currentStage.position);
        buttonPanel.refresh();
        showCallout();
    }

    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    /** Shows the map again after a stage, on the stage now being tried. */
    public void returnToMap() {
        setEnabled(true);
        centerOn(mapData.currentStage.position);
        buttonPanel.refresh();
        showCallout();
    }

    private World currentWorld() {
        return mapData.currentStage.world;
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
        final float sx = screenWidth / getWidth();
        final float sy = screenHeight / getHeight();
        final float bottom = getTop() - getHeight();
        return new Coordinate((world.left - getLeft()) * sx, (world.top - bottom) * sy,
                (world.right - getLeft()) * sx, (world.bottom - bottom) * sy);
    }

    private void showCallout() {
        final MapStage stage = mapData.currentStage;
        menuScreen2.bindTo(toScreen(stage.position), stage.getLabel(getContext()));
    }

    /** A stage can be opened when it is not after the stage being tried and is no lock. */
    boolean isPlayable(MapStage stage) {
        return !mapData.worldStage.isBefore(stage)
                && stage.stageType != GameConstants.StageType.EPISODE_LOCK
                && stage.stageType != GameConstants.StageType.WORLD_LOCK;
    }

    void openStage(MapStage stage) {
        if (openStage != null || playDialog.isAnimating()) {
            return;
        }
        SoundEffect.DIALOG_SLIDE01.play();
        openStage = stage;
        if (menuScreen2.isVisible()) {
            menuScreen2.moveToBottom();
        }
        playDialog.bindStage(stage, false);
    }

    @Override
    public void onChange(LayoutDirection view, int code) {
        if (view == menuScreen2) {
            if (code == 1) {
                openStage(mapData.currentStage);
            }
        } else if (view == playDialog) {
            if (code == -1) {
                playDialog.hideToLeft();
            } else if (code == 2 || code == 3) {
                resume = code == 2;
                playDialog.slideInFromRight();
            }
        } else if (view == buttonPanel) {
            SoundEffect.BUTTON_PUSH01.play();
        }
    }

    @Override
    public void onBegin(GlSlidePanel panel, boolean flag, Object... args) {
    }

    @Override
    public void onEnd(GlSlidePanel panel, boolean flag, Object... args) {
        if (panel != playDialog) {
            return;
        }
        final MapStage stage = openStage;
        openStage = null;
        if (flag) {
            // Slid out to the right: the player chose to play.
            if (playListener != null) {
                playListener.onPlay(stage, resume);
            }
        } else {
            showCallout();
        }
    }

    /**
     * One stage's icon on the map, placed at the stage's world coordinates; a tap that starts and
     * ends on it opens the stage.
     */
    static final class StageIcon extends CameraNode {
        private final MapScene scene;
        private final MapStage stage;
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
            pressed = scene.isPlayable(stage) && contains(x, y);
            return pressed;
        }

        @Override
        public boolean onTouchMove(float x, float y) {
            if (pressed && !contains(x, y)) {
                pressed = false;
            }
            return false;
        }

        @Override
        public boolean onTouchUp(float x, float y) {
            final boolean tapped = pressed && contains(x, y);
            pressed = false;
            if (tapped) {
                scene.openStage(stage);
            }
            return tapped;
        }

        @Override
        protected void draw(GL10 gl) {
            // Stages that cannot be opened yet are drawn dimmed.
            final float shade = scene.isPlayable(stage) ? 1f : 0.4f;
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
            GlRenderHelper.drawTextureBounds(gl, getScreenLeft(), getScreenTop(), getScreenRight(), getScreenBottom(),
                    GameImages.mapImage.getTextureId(), GameImages.mapImage.stageButton, shade, shade, shade, getAlpha());
            gl.glDisable(GL10.GL_BLEND);
        }

        @Override
        public String toString() {
            return "StageIcon " + stage.levelIndex + (stage.isCurrentStage() ? " current" : "");
        }
    }
}

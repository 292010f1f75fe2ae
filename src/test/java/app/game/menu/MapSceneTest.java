package app.game.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.talderix.nyanberplace.core.App;
import com.talderix.nyanberplace.property.PropertyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import app.codes.World;
import app.game.GameConstants;
import app.gltext.GlSlidePanel;
import app.gltext.LayoutDirection;
import app.ui.EpisodeUnlockDialog;
import app.ui.PlayDialog;
import app.ui.PanelDriver;
import app.ui.PrizeScene;

/** The map's jobs, reached from MapScene as the player reaches them. */
@RunWith(RobolectricTestRunner.class)
public class MapSceneTest {

    /**
     * Portrait screen size in pixels, shared by every scene built here.
     */
    private static final int W = 1080;
    private static final int H = 1920;

    /**
     * Returns the first layer of the given type in the scene's iteration order; a missing layer
     * fails the test instead of returning null.
     */
    @SuppressWarnings("unchecked")
    private static <T> T layer(MapScene scene, Class<T> type) {
        for (LayoutDirection layer : scene) {
            if (type.isInstance(layer)) {
                return (T) layer;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " on the map");
    }

    /**
     * Returns the first stage of the type in stage-list order, so these tests always pick the
     * earliest lock or tutorial on the map.
     */
    private static MapStage firstOf(MapData map, GameConstants.StageType type) {
        for (MapStage stage : map.stageList) {
            if (stage.stageType == type) {
                return stage;
            }
        }
        throw new AssertionError("no " + type + " stage");
    }

    /**
     * getDeclaredField finds only fields declared on c itself, so c must be the declaring class
     * (GlSlidePanel below), not the runtime class of o.
     */
    private static float field(Object o, Class<?> c, String name) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.getFloat(o);
    }

    /** A tap on the callout's Play button, handed to the map's layers top down as the scene does. */
    private static void tapPlay(MapScene scene, MenuScreen2 callout) throws Exception {
        java.lang.reflect.Field f = MenuScreen2.class.getDeclaredField("playButton");
        f.setAccessible(true);
        app.gltext.AnimatedButton button = (app.gltext.AnimatedButton) f.get(callout);
        float scale = field(callout, GlSlidePanel.class, "scaleFactor");
        // Layout coordinates are scaled, then offset to screen pixels.
        float x = field(callout, GlSlidePanel.class, "offsetX") + button.x * scale;
        // Layout y is measured up from the panel's bottom. With offsetY 100, scaledHeight 800,
        // scale 2 and button.y 50, screen y is 100 + 800 - 100 = 800.
        float y = field(callout, GlSlidePanel.class, "offsetY") + field(callout, GlSlidePanel.class, "scaledHeight") - button.y * scale;
        // Inserting at index 0 reverses the scene's order, so the last (topmost) layer is offered
        // the touch first.
        List<LayoutDirection> layers = new ArrayList<>();
        for (LayoutDirection layer : scene) {
            layers.add(0, layer);
        }
        // Down and up each stop at the first visible layer that takes them; hidden layers never
        // see the tap.
        for (LayoutDirection layer : layers) {
            if (layer.isVisible() && layer.handleDown(x, y)) {
                break;
            }
        }
        for (LayoutDirection layer : layers) {
            if (layer.isVisible() && layer.handleUp(x, y)) {
                break;
            }
        }
    }

    /** Frames (update and draw, as the scene renders a layer) until the panel is hidden again. */
    private static void runUntilHidden(GlSlidePanel panel) throws Exception {
        // render is declared on LayoutDirection, so it is looked up there and opened by
        // reflection.
        Method render = LayoutDirection.class.getDeclaredMethod("render", GL10.class);
        render.setAccessible(true);
        // The 400-frame cap ends the loop for a panel that never hides; the caller's assertions
        // then fail instead of the test hanging.
        for (int i = 0; i < 400 && panel.isVisible(); i++) {
            render.invoke(panel, PanelDriver.GL);
        }
    }

    /** The episode lock made the stage tried, with the given stars; its dialog opened from the map, a button (layout y) tapped, frames run until it is closed. */
    private static MapScene tapOnLockDialog(MapStage lock, int stars, float y) throws Exception {
        App app = App.getInstanceOrThrow();
        // Both the current stage and the world stage point at the lock, making it the stage being
        // tried.
        app.getMapData().currentStage = app.getMapData().worldStage = lock;
        // Stars are granted before the scene is built, so the dialog opens with this balance.
        app.getPropertyData().grantItem(app, PrizeScene.PrizeType.STAR, stars);
        MapScene scene = new MapScene(app, W, H);
        scene.onStageTapped(lock);
        EpisodeUnlockDialog dialog = layer(scene, EpisodeUnlockDialog.class);
        PanelDriver.settle(dialog);
        // The tap lands at layout x 640 and the given layout y, inside the frame ButtonPanel
        // computes for this screen size.
        PanelDriver.tap(dialog, W, ButtonPanel.getFrameY(W, H), 640, y);
        runUntilHidden(dialog);
        return scene;
    }

    /** The lock's challenge button opens PlayDialog on the lock's own stage. */
    @Test
    public void lockChallengeOpensTheLockStageForPlay() throws Exception {
        MapStage lock = firstOf(App.getInstanceOrThrow().getMapData(), GameConstants.StageType.EPISODE_LOCK);
        // Layout y 1200 is the challenge button and 1660 is the unlock-now button, as these tests
        // use them.
        PlayDialog play = layer(tapOnLockDialog(lock, 0, 1200), PlayDialog.class);

        assertTrue(play.isVisible());
        assertSame(lock, play.getStage());
    }

    /** Unlock now with the lock's stars pays them, and the next stage is tried. */
    @Test
    public void lockUnlockNowWithEnoughStarsPassesTheGate() throws Exception {
        App app = App.getInstanceOrThrow();
        MapData map = app.getMapData();
        MapStage lock = firstOf(map, GameConstants.StageType.EPISODE_LOCK);
        MapScene scene = tapOnLockDialog(lock, lock.style.cost, 1660);

        // Exactly the cost was granted, so a zero balance means the full cost was taken.
        assertEquals(0, app.getPropertyData().getStars());
        assertSame(lock.getLinkedStage(), map.worldStage);
        assertTrue(scene.isPlayable(map.worldStage));
    }

    /** Unlock now short of the lock's stars pays nothing, and the lock stays the stage tried. */
    @Test
    public void lockUnlockNowWithTooFewStarsStaysShut() throws Exception {
        App app = App.getInstanceOrThrow();
        MapStage lock = firstOf(app.getMapData(), GameConstants.StageType.EPISODE_LOCK);
        tapOnLockDialog(lock, lock.style.cost - 1, 1660);

        // The balance is still cost - 1, so a failed unlock takes nothing.
        assertEquals(lock.style.cost - 1, app.getPropertyData().getStars());
        assertSame(lock, app.getMapData().worldStage);
    }

    /** The world lock opens the world list; a world picked there lays the map out with its stages. */
    @Test
    public void worldPickedFromTheMapRebuildsTheMap() {
        App app = App.getInstanceOrThrow();
        MapData map = app.getMapData();
        MapScene scene = new MapScene(app, W, H);

        scene.onStageTapped(firstOf(map, GameConstants.StageType.WORLD_LOCK));
        LevelSelectScreen worlds = layer(scene, LevelSelectScreen.class);
        assertTrue(worlds.isVisible());
        PanelDriver.settle(worlds);
        // Index 2 picks world 2, the same number checked below.
        scene.onChange(worlds, 2);
        PanelDriver.settle(worlds);

        World second = World.fromNumber(2);
        assertEquals(second, map.worldStage.world);
        // Every stage of the rebuilt list must have exactly one icon, with none left over from
        // world 1.
        int icons = 0;
        for (LayoutDirection layer : scene) {
            if (layer instanceof MapScene.StageIcon) {
                icons++;
            }
        }
        assertEquals(map.stageList.size(), icons);
        for (MapStage stage : map.stageList) {
            assertEquals(second, stage.world);
        }
    }

    /**
     * On world 2, a drag over the world list (a fling at the map's edge) and a tap before world 1
     * is picked: world 1's stages are on screen, the callout on a number.
     */
    @Test
    public void worldOnePickedAfterAFlingShowsItsStages() throws Exception {
        App app = App.getInstanceOrThrow();
        MapData map = app.getMapData();
        MapScene scene = new MapScene(app, W, H);
        // Advancing from the last stage of the list moves the player to world 2 before the map is
        // shown again.
        map.currentStage = map.stageList.get(map.stageList.size() - 1);
        map.advanceStage();
        scene.returnToMap();
        scene.onStageTapped(firstOf(map, GameConstants.StageType.WORLD_LOCK));
        LevelSelectScreen worlds = layer(scene, LevelSelectScreen.class);
        PanelDriver.settle(worlds);
        // The drag moves 300 px down in two samples, then lifts; a separate tap at (700, 900)
        // follows. All events use time 0.
        int[][] touches = {{MotionEvent.ACTION_DOWN, 200, 600}, {MotionEvent.ACTION_MOVE, 200, 750}, {MotionEvent.ACTION_MOVE, 200, 900},
                {MotionEvent.ACTION_UP, 200, 900}, {MotionEvent.ACTION_DOWN, 700, 900}, {MotionEvent.ACTION_UP, 700, 900}};
        for (int[] t : touches) {
            scene.onTouch(MotionEvent.obtain(0, 0, t[0], t[1], t[2], 0));
        }
        scene.onChange(worlds, 1);
        PanelDriver.settle(worlds);
        // One frame lets icon visibility and the callout position catch up with the picked world.
        frames(scene, 1);

        assertEquals(World.WORLD_001, map.worldStage.world);
        int shown = 0;
        for (LayoutDirection layer : scene) {
            if (layer instanceof MapScene.StageIcon && layer.isVisible()) {
                shown++;
            }
        }
        assertTrue(shown > 0);
        java.lang.reflect.Field f = MenuScreen2.class.getDeclaredField("anchor");
        f.setAccessible(true);
        com.talderix.opengl.Coordinate anchor = (com.talderix.opengl.Coordinate) f.get(layer(scene, MenuScreen2.class));
        // A NaN or infinite anchor would mean the callout was not placed on a stage number.
        assertTrue(Float.isFinite(anchor.left) && Float.isFinite(anchor.top));
    }

    /** A tap after a drag moves the map no more: it starts no fling from the drag's samples. */
    @Test
    public void aTapAfterADragLeavesTheMapWhereItIs() throws Exception {
        MapScene scene = new MapScene(App.getInstanceOrThrow(), W, H);
        java.lang.reflect.Field f = app.gltext.GestureScene.class.getDeclaredField("bounds");
        f.setAccessible(true);
        com.talderix.opengl.Coordinate bounds = (com.talderix.opengl.Coordinate) f.get(scene);
        scene.returnToMap();
        int[][] drag = {{MotionEvent.ACTION_DOWN, 540, 800}, {MotionEvent.ACTION_MOVE, 540, 900}, {MotionEvent.ACTION_MOVE, 540, 1000},
                {MotionEvent.ACTION_UP, 540, 1000}};
        for (int[] t : drag) {
            scene.onTouch(MotionEvent.obtain(0, 0, t[0], t[1], t[2], 0));
        }
        // Lets anything the drag itself started finish, so the position recorded next is the
        // resting one.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        float left = bounds.left;
        scene.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 1000, 0));
        scene.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 1000, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        // A delta of 0 requires the map to stay exactly where it was.
        assertEquals(left, bounds.left, 0f);
    }

    /** The bar's lives button refills the lives for coins and shows what was bought. */
    @Test
    public void livesButtonBuysLivesWithCoins() {
        App app = App.getInstanceOrThrow();
        PropertyData property = app.getPropertyData();
        // The balance is read after adding 8, so the assertion below checks that the refill costs
        // exactly 8 coins.
        property.addCoin(8);
        int coins = property.getCoins();
        MapScene scene = new MapScene(app, W, H);

        // Index 1 on the bar is the lives button.
        scene.onChange(layer(scene, ButtonPanel.class), 1);

        assertEquals(coins - 8, property.getCoins());
        assertEquals(3, property.getStaminaInfo().lives);
        assertTrue(layer(scene, PrizeScene.class).isVisible());
    }

    /** A tutorial passed on the map opens the tutorial list; a row picked there is played. */
    @Test
    public void passedTutorialOpensTheListAndARowIsPlayed() {
        App app = App.getInstanceOrThrow();
        MapData map = app.getMapData();
        MapStage tutorial = firstOf(map, GameConstants.StageType.TUTORIAL);
        // With the tutorial's linked stage current, the tutorial counts as passed.
        map.worldStage = map.currentStage = tutorial.getLinkedStage();
        MapScene scene = new MapScene(app, W, H);
        List<MapStage> played = new ArrayList<>();
        scene.setPlayListener((stage, resume) -> played.add(stage));

        scene.onStageTapped(tutorial);
        StageSelectScene list = layer(scene, StageSelectScene.class);
        assertTrue(list.isVisible());
        PanelDriver.settle(list);
        // The test requires only that one tutorial stage reaches the play listener, not which one.
        scene.onChange(list, 100);
        PanelDriver.settle(list);

        assertEquals(1, played.size());
        assertNotNull(played.get(0));
        assertEquals(GameConstants.StageType.TUTORIAL, played.get(0).stageType);
    }

    /** The bar's stars button opens the daily roulette. */
    @Test
    public void starsButtonOpensTheRoulette() {
        MapScene scene = new MapScene(App.getInstanceOrThrow(), W, H);

        // Index 3 on the bar is the stars button.
        scene.onChange(layer(scene, ButtonPanel.class), 3);

        assertTrue(layer(scene, RouletteDialog.class).isVisible());
    }

    /** Back on the map with every stage of the game cleared (the one tried is the last, under construction), the game-clear screen shows. */
    @Test
    public void lastStageClearedShowsWinScreen() {
        App app = App.getInstanceOrThrow();
        MapData map = app.getMapData();
        MapScene scene = new MapScene(app, W, H);
        WinScreen win = layer(scene, WinScreen.class);

        // World 26 is the last one the assets map; its last stage is under construction.
        map.rebuildStageList(World.fromNumber(26));
        // The last stage of the last world becomes the one tried, which counts as the whole game
        // cleared.
        map.currentStage = map.worldStage = map.stageList.get(map.stageList.size() - 1);
        scene.returnToMap();

        assertTrue(win.isVisible());
    }

    /** Back on the map after a stage, the callout's Play opens PlayDialog for the stage being tried. */
    @Test
    public void calloutPlayOpensTheStageAfterReturnToMap() throws Exception {
        App app = App.getInstanceOrThrow();
        MapData map = app.getMapData();
        MapScene scene = new MapScene(app, W, H);
        MenuScreen2 callout = layer(scene, MenuScreen2.class);
        PlayDialog dialog = layer(scene, PlayDialog.class);
        List<MapStage> played = new ArrayList<>();
        scene.setPlayListener((stage, resume) -> played.add(stage));
        // Frames let the callout finish appearing so that its Play button takes the tap.
        frames(scene, 60);
        tapPlay(scene, callout);
        assertTrue(dialog.isVisible());
        frames(scene, 60);
        // The dialog's choice 3 starts play, shown by the listener receiving one stage.
        scene.onChange(dialog, 3);
        frames(scene, 60);
        assertEquals(1, played.size());

        scene.returnToMap();
        // After a return, the callout needs frames to become visible again before Play can be
        // tapped.
        frames(scene, 200);
        assertTrue(callout.isVisible());
        tapPlay(scene, callout);

        assertTrue(dialog.isVisible());
        assertSame(map.worldStage, dialog.getStage());
    }

    private static void frames(MapScene scene, int n) throws Exception {
        // draw is declared on GestureScene, so it is looked up there.
        Method draw = app.gltext.GestureScene.class.getDeclaredMethod("draw", GL10.class);
        draw.setAccessible(true);
        for (int i = 0; i < n; i++) {
            draw.invoke(scene, PanelDriver.GL);
        }
    }

}

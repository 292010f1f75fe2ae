package app.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;

import com.talderix.nyanberplace.core.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.game.GameConstants;
import app.game.menu.MapData;
import app.game.menu.MapStage;
import app.settings.DebugSettings;
import app.ui.PanelDriver;

@RunWith(RobolectricTestRunner.class)
public class DebugMenuScreenTest {
    private static final int WIDTH = 1080;
    private static final int HEIGHT = 1920;

    @After
    public void switchOff() {
        // DebugSettings is a single shared instance. Switching it off keeps the unlock from
        // reaching other tests.
        DebugSettings.getInstance().setEnabled(false);
    }

    /** The map switch of the debug menu opens every stage of the loaded world once the menu closes. */
    @Test
    public void unlockAllOpensEveryStageOfTheMap() {
        App app = App.getInstanceOrThrow();
        MapData map = app.getMapData();
        // This guards the test: with every stage already played, the loop below would pass even
        // without the switch.
        assertTrue(hasUnplayedStage(map));

        DebugMenuScreen menu = new DebugMenuScreen(app, Typeface.DEFAULT, WIDTH, HEIGHT);
        menu.setListener((view, code) -> { });
        menu.reload();
        PanelDriver.settle(menu);
        // The point is given in the menu's 1280x1800 layout units, and tap maps it to screen
        // pixels.
        tap(menu, 640, 200);                     // the map toggle
        // The host's part: closing the menu tells whether the switch changed; the map is rebuilt then.
        boolean changed = menu.isDebugModified();
        PanelDriver.settle(menu);
        assertTrue(changed);
        map.rebuildStageList(map.worldStage.world);

        for (MapStage stage : map.stageList) {
            if (stage.stageType != GameConstants.StageType.WORLD_LOCK) {
                assertNotEquals(GameConstants.StarRating.NOT_YET, stage.status);
            }
        }
        // Unlocking everything also moves the current stage to the last one.
        assertEquals(map.stageList.get(map.stageList.size() - 1), map.currentStage);
    }

    private static boolean hasUnplayedStage(MapData map) {
        for (MapStage stage : map.stageList) {
            if (stage.status == GameConstants.StarRating.NOT_YET) {
                return true;
            }
        }
        return false;
    }

    /** A tap (down, then up) on the point (x, y) of the menu's 1280x1800 layout. */
    private static void tap(DebugMenuScreen menu, float x, float y) {
        // The layout is fitted to 93% of the width: 1004.4 x 1412.4 px, scale 0.7847. Layout y
        // counts up from the bottom, so (640, 200) lands at about (540.0, 1509.3).
        float scaledWidth = 0.93f * WIDTH;
        float scaledHeight = scaledWidth * 1800f / 1280f;
        float scale = scaledHeight / 1800f;
        float screenX = (WIDTH - scaledWidth) / 2f + x * scale;
        float screenY = (HEIGHT - scaledHeight) / 2f + scaledHeight - y * scale;
        menu.onTouchDown(screenX, screenY);
        menu.onTouchUp(screenX, screenY);
    }
}

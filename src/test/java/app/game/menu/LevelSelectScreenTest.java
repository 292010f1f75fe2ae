package app.game.menu;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;

import com.talderix.nyanberplace.core.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.codes.World;
import app.gltext.GlSlidePanel;
import app.ui.PanelDriver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text sizes are fitted to real font metrics
public class LevelSelectScreenTest {

    /** The world list closes on a pick and hands the world on; the map then holds that world's stages. */
    @Test
    public void pickedWorldRebuildsTheMapStages() {
        App app = App.getInstanceOrThrow();
        MapData map = app.getMapData();
        LevelSelectScreen screen = new LevelSelectScreen(app, Typeface.DEFAULT, 1280, 1920);
        // The host's part: a row code picks that world, and the closed list's world is rebuilt.
        screen.setSelectListener((view, code) -> {
            // Codes of 0 and below are not world rows and are ignored.
            if (code > 0) {
                screen.selectLevel(code);
            }
        });
        screen.setBackListener(new GlSlidePanel.DrawCallback() {
            @Override
            public void onBegin(GlSlidePanel panel, boolean flag, Object... args) {
            }

            @Override
            public void onEnd(GlSlidePanel panel, boolean chosen, Object... args) {
                // Only a close with a pick rebuilds the map. A close without one leaves the stages
                // as they were.
                if (chosen) {
                    // args[0] carries the picked World.
                    map.rebuildStageList((World) args[0]);
                }
            }
        });
        screen.layoutPanels();
        PanelDriver.settle(screen);

        screen.selectLevel(2);
        PanelDriver.settle(screen);

        World second = World.fromNumber(2);
        assertEquals(second, map.worldStage.world);
        // Every stage must belong to world 2, not just the first one.
        for (Object stage : map.stageList) {
            assertEquals(second, ((MapStage) stage).world);
        }
    }
}

/*
 * Drives the stage list and the help scene, with the list's listener acting as the host and the
 * draw callback recording what onEnd reports. A tap near the top-left of the list sends code 4,
 * which lays out the help; a tap at its top-right is expected to close it. Selecting row code 100
 * then ends the list, and the recorded stage must equal the first tutorial stage whose theme is
 * not Z.
 */
package app.game.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Typeface;

import com.talderix.nyanberplace.core.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.game.GameConstants;
import app.gltext.GlSlidePanel;
import app.ui.PanelDriver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text sizes are fitted to real font metrics
public class StageSelectSceneTest {

    /** The tutorial list's side button opens the help text, and a row closes the list with its stage. */
    @Test
    public void helpOpensFromTheListAndARowPicksItsTutorial() {
        App app = App.getInstanceOrThrow();
        StageSelectScene list = new StageSelectScene(app, Typeface.DEFAULT, 1280, 1920);
        InfoScene info = new InfoScene(app, Typeface.DEFAULT, Typeface.DEFAULT, 1280, 1920);
        List<Object> picked = new ArrayList<>();
        // The host's part: 4 opens the help, a row code picks that row, -1 on the help closes it.
        list.setListener((view, code) -> {
            if (code == 4) {
                info.layoutButton();
            } else if (code >= 100) {
                list.selectStage(code);
            }
        });
        info.setListener((view, code) -> info.showTop());
        list.setCallback(new GlSlidePanel.DrawCallback() {
            @Override
            public void onBegin(GlSlidePanel panel, boolean flag, Object... args) {
            }

            @Override
            public void onEnd(GlSlidePanel panel, boolean chosen, Object... args) {
                // onEnd passes the chosen stage as its first argument; null is recorded when it
                // ends without a choice, so picked.get(0) is the first time the list ended.
                picked.add(chosen ? args[0] : null);
            }
        });
        // The rows are laid out before the opening is settled, so the later row code has a row to
        // pick.
        list.layoutItems();
        PanelDriver.settle(list);

        // The tap at (220, 260) is expected to hit the side button that sends code 4.
        PanelDriver.tap(list, 1280, 1920, 220, 260);
        PanelDriver.settle(info);
        PanelDriver.tap(info, 1280, 1920, 1180, 100);
        PanelDriver.settle(info);
        assertFalse(info.isVisible());

        // Row code 100 is the first row; the loop below finds the expected stage, so the test
        // expects stages of theme Z to be left out of the list.
        list.selectStage(100);
        PanelDriver.settle(list);
        MapStage first = null;
        for (Object o : app.getMapData().tutorialStageList) {
            if (((MapStage) o).theme != GameConstants.Technique.Z) {
                first = (MapStage) o;
                break;
            }
        }
        assertEquals(first, picked.get(0));
    }
}

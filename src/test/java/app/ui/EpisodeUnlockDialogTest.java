/*
 * Opens the unlock dialog on the first locked episode in the map, taps its unlock button and
 * checks the star balance and the state the dialog reports when it finishes. The test plays the
 * host's part. Its listener spends the stars and starts the unlock animation on code 4, the
 * animation's end slides the dialog out, and the handler's onEnd collects the first argument of
 * each end.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;

import com.talderix.nyanberplace.core.App;
import com.talderix.nyanberplace.property.PropertyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.assets.Assets;
import app.game.GameConstants;
import app.game.menu.ButtonPanel;
import app.game.menu.MapStage;
import app.gltext.GlSlidePanel;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text sizes are fitted to real font metrics
public class EpisodeUnlockDialogTest {

    /** Unlock now on the locked episode being tried: its star cost is paid, the lock opens and the dialog reports it unlocked. */
    @Test
    public void episodeUnlockedByStarsSpendsThemAndOpensTheStage() {
        App app = App.getInstanceOrThrow();
        PropertyData property = app.getPropertyData();
        // Takes the first EPISODE_LOCK stage in the map's stage list. If none exists, stage stays
        // null and the test fails with a NullPointerException at stage.style.
        MapStage lock = null;
        for (Object o : app.getMapData().stageList) {
            if (((MapStage) o).stageType == GameConstants.StageType.EPISODE_LOCK) {
                lock = (MapStage) o;
                break;
            }
        }
        final MapStage stage = lock;
        app.getMapData().currentStage = stage;
        // Exactly the episode's cost is granted, so spendStars has enough. stars is read after the
        // grant, so the expected balance afterwards is stars minus the cost.
        property.grantItem(app, PrizeScene.PrizeType.STAR, stage.style.cost);
        int stars = property.getStars();

        EpisodeUnlockDialog dialog = new EpisodeUnlockDialog(app, Typeface.DEFAULT, 1280, 1920, new Assets((String) null));
        List<Object> ends = new ArrayList<>();
        // The host's part: unlock now pays the stars and plays the unlock; its end slides the dialog out.
        dialog.setListener((view, code) -> {
            if (code == 4 && property.spendStars(stage)) {
                // A latch of count zero is already open, so nothing waits on it.
                dialog.playUnlockAnimation(new CountDownLatch(0));
            }
        });
        dialog.setAnimEndListener(dialog::slideOut);
        dialog.setHandler(new GlSlidePanel.DrawCallback() {
            @Override
            public void onBegin(GlSlidePanel panel, boolean immediate, Object... args) {
            }

            @Override
            public void onEnd(GlSlidePanel panel, boolean flag, Object... args) {
                ends.add(args[0]);
            }
        });
        dialog.show(stage, false);
        PanelDriver.settle(dialog);

        // Taps the point (640, 1660) of the 1280x1920 layout. The ButtonPanel frame line is passed
        // as the height, which is what PanelDriver.tap asks for with such a frame.
        PanelDriver.tap(dialog, 1280, ButtonPanel.getFrameY(1280, 1920), 640, 1660);
        // Runs up to 300 frames, stopping as soon as onEnd has recorded something. If the dialog
        // never ends, the list stays empty and the last assertion fails.
        for (int i = 0; i < 300 && ends.isEmpty(); i++) {
            dialog.update();
            dialog.draw(PanelDriver.GL);
        }

        assertEquals(stars - stage.style.cost, property.getStars());
        assertEquals(List.of(EpisodeUnlockDialog.UnlockState.UNLOCKED), ends);
    }
}

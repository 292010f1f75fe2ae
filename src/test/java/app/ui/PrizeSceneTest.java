/*
 * Robolectric tests drive a PrizeScene panel on a 1280x1920 surface through show, settle, frame
 * draws and taps sent via PanelDriver, recording the codes its listener reports. The first test
 * drains every life, buys a refill through PropertyData, then shows the buy mode, lets the
 * purchase roll run and taps continue. The second taps continue before any frame is drawn, then
 * taps close. The recorded codes tell which button fired: 2 after continue, -1 for close.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;

import com.talderix.nyanberplace.core.App;
import com.talderix.nyanberplace.property.PropertyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.gltext.GlSlidePanel;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text sizes are fitted to real font metrics
public class PrizeSceneTest {

    /** Out of lives, the bar's lives button buys a refill with coins; the buy is shown until continue. */
    @Test
    public void lifeBoughtWithCoins() {
        App app = App.getInstanceOrThrow();
        PropertyData property = app.getPropertyData();
        // Adds 8 coins first so the refill can be paid whatever the starting balance; the
        // assertion below expects exactly 8 to be taken.
        property.addCoin(8);
        int coins = property.getCoins();
        // Consumes lives one at a time until none are left, so the refill starts from zero and
        // must end at 3.
        while (property.getStaminaInfo().lives > 0) {
            property.consumeLife(System.currentTimeMillis());
        }

        assertTrue(property.refillLives());
        assertEquals(coins - 8, property.getCoins());
        assertEquals(3, property.getStaminaInfo().lives);

        PrizeScene scene = new PrizeScene(app, Typeface.DEFAULT, 1280, 1920);
        List<Integer> codes = new ArrayList<>();
        List<Boolean> ends = new ArrayList<>();
        scene.setListener((view, code) -> {
            codes.add(code);
            // Dismissing here starts the closing slide, whose onEnd then records true in ends.
            scene.dismiss();
        });
        scene.setCloseListener(new GlSlidePanel.DrawCallback() {
            @Override
            public void onBegin(GlSlidePanel panel, boolean flag, Object... args) {
            }

            @Override
            public void onEnd(GlSlidePanel panel, boolean flag, Object... args) {
                ends.add(flag);
            }
        });
        scene.show(PrizeScene.PrizeType.LIFE, PrizeScene.PrizeMode.BUY);
        PanelDriver.settle(scene);
        // Fifty frames let the roll finish, so continue is showing before the tap.
        for (int i = 0; i < 50; i++) {
            scene.draw(PanelDriver.GL); // the purchase roll
        }
        PanelDriver.tap(scene, 1280, 1920, 640, 1300);
        PanelDriver.settle(scene);

        assertEquals(List.of(2), codes);
        assertEquals(List.of(true), ends);
    }

    /** During the buy's roll the close button still closes the scene; continue waits for the prize. */
    @Test
    public void closeTappedDuringTheRollCloses() {
        PrizeScene scene = new PrizeScene(App.getInstanceOrThrow(), Typeface.DEFAULT, 1280, 1920);
        List<Integer> codes = new ArrayList<>();
        scene.setListener((view, code) -> codes.add(code));
        scene.show(PrizeScene.PrizeType.LIFE, PrizeScene.PrizeMode.BUY);
        PanelDriver.settle(scene);
        // No frame has been drawn, so the roll has not run and this tap records no code; only the
        // close tap adds -1.
        PanelDriver.tap(scene, 1280, 1920, 640, 1300);   // continue: not shown yet
        PanelDriver.tap(scene, 1280, 1920, 1120, 480);   // close
        assertEquals(List.of(-1), codes);
    }
}

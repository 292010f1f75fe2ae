/*
 * Starts the game's main activity through the Play helper and checks the first screen and the
 * orientation. After the first frame is drawn onto a StubGL10, the view's scenes are searched for
 * the map, and the map's layers are searched for a visible stage icon whose toString ends in "
 * current" and a visible MenuScreen2. A second test writes the PrCL preference as false before
 * starting, then checks the requested orientation and App's size pair.
 */
package com.talderix.nyanberplace.core;

import static org.junit.Assert.assertEquals;
import android.content.pm.ActivityInfo;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talderix.nyanberplace.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.game.menu.MapScene;
import app.game.menu.MenuScreen2;
import app.gltext.GLRenderingView;
import app.gltext.LayoutDirection;
import app.gltext.Scene;
import gl.StubGL10;

@RunWith(RobolectricTestRunner.class)
// Real text measuring: the engine fits text sizes by font metrics.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityStartTest {

    /** The splash hands on to MainActivity, whose map shows the stage being tried. */
    @Test
    public void splashReachesTheMapOnTheCurrentStage() throws Exception {
        MainActivity main = Play.start();
        GLRenderingView view = Play.firstFrame(main, new StubGL10());

        // The last MapScene among the view's scenes is kept; it stays null only if there is none,
        // which the assertion below reports.
        MapScene map = null;
        for (Object scene : view) {
            if (scene instanceof MapScene) {
                map = (MapScene) scene;
            }
        }
        assertNotNull("no map scene", map);
        assertTrue(map.isEnabled());
        boolean currentIconOnScreen = false;
        boolean callout = false;
        // Both flags are ORed over every layer, so one matching layer anywhere is enough and the
        // layer order does not matter.
        for (LayoutDirection layer : (Scene) map) {
            currentIconOnScreen |= layer.isVisible() && layer.toString().endsWith(" current");
            callout |= layer instanceof MenuScreen2 && layer.isVisible();
        }
        assertTrue("the current stage's icon is not on screen", currentIconOnScreen);
        assertTrue("the let's-play callout is not shown", callout);
    }

    /** The settings' privacy flag (PrCL) off leaves a phone's game in portrait, splash and map alike. */
    @Test
    public void privacyOffLeavesThePhoneInPortrait() throws Exception {
        // Written before Play.start, so the activity finds the flag already off when it starts.
        Pref.get(RuntimeEnvironment.getApplication()).saveBoolean("PrCL", false);
        MainActivity main = Play.start();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        // Portrait is checked a second way here: the pair's first value must be below its second.
        kotlin.Pair<Integer, Integer> size = App.getInstanceOrThrow().getCallbacks();
        assertTrue(size.getFirst() < size.getSecond());
    }
}

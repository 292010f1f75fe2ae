/*
 * Checks alpha fading on a single layer and on a whole scene, using a GL stub so no device or
 * Robolectric is needed. The layer's draw does nothing, so each render call only advances the
 * fade; thirty frames are expected to finish a fade either way. Layers that fade out end up
 * hidden, and a scene whose layers have all faded out disables itself.
 */
package app.gltext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;

import gl.StubGL10;

public class FadeTest {

    private static class Layer extends LayoutDirection {
        Layer() {
            // A null context is enough here, since the empty draw needs none.
            super(null);
        }

        @Override protected void draw(GL10 gl) {
        }
    }

    private final GL10 gl = new StubGL10();

    @Test public void fadeOutLowersAlphaAndHidesTheLayer() {
        Layer layer = new Layer();
        layer.fadeOut();
        // A single frame must already lower alpha below 1; after thirty more it must be exactly 0
        // and the layer hidden.
        layer.render(gl);
        assertTrue(layer.getAlpha() < 1f);
        for (int i = 0; i < 30; i++) {
            layer.render(gl);
        }
        assertEquals(0f, layer.getAlpha(), 0f);
        assertFalse(layer.isVisible());
    }

    @Test public void fadeInShowsTheLayerAndRaisesAlphaToOne() {
        Layer layer = new Layer();
        // Starting hidden and transparent makes fadeIn responsible both for showing the layer and
        // for raising alpha to exactly 1.
        layer.setVisible(false);
        layer.setAlpha(0f);
        layer.fadeIn();
        for (int i = 0; i < 30; i++) {
            layer.render(gl);
        }
        assertEquals(1f, layer.getAlpha(), 0f);
        assertTrue(layer.isVisible());
    }

    @Test public void aSceneWhoseLayersFadedOutIsDisabled() {
        Scene scene = new Scene(null);
        scene.addLayer(new Layer());
        // The negative step fades every layer out; after thirty frames the scene is expected to
        // have disabled itself.
        scene.fadeLayers(-0.05f);
        for (int i = 0; i < 30; i++) {
            scene.draw(gl);
        }
        assertFalse(scene.isEnabled());
    }
}

/*
 * Checks how a GLRenderingView hands a touch-down through its scenes and layers. Each Layer logs
 * its name and the coordinates it received, and returns its own takes flag. Layers are asked from
 * the most recently added down until one returns true, and a hidden layer is never asked. With
 * input blocked on the upper scene, the touch is expected to go on to the scene below.
 */
package app.gltext;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import gl.StubGL10;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SceneTouchTest {

    private final List<String> log = new ArrayList<>();

    /**
     * A non-static inner class, so every layer writes to the test's shared log.
     */
    private class Layer extends LayoutDirection {
        final String name;
        final boolean takes;
        float lastX;
        float lastY;

        Layer(Context context, String name, boolean takes) {
            super(context);
            this.name = name;
            this.takes = takes;
        }

        @Override protected void draw(GL10 gl) {
        }

        @Override public boolean onTouchDown(float x, float y) {
            log.add(name);
            lastX = x;
            lastY = y;
            return takes;
        }
    }

    @Test public void touchGoesFromTheTopLayerDownAndStopsAtTheFirstThatTakesIt() {
        Context context = RuntimeEnvironment.getApplication();
        GLRenderingView view = new GLRenderingView(context);
        view.setOnGLSurfaceChangedListener(state -> { });
        Scene scene = new Scene(context);
        Layer bottom = new Layer(context, "bottom", true);
        Layer middle = new Layer(context, "middle", true);
        // The top layer declines, so the touch moves on; the middle one takes it, so bottom is
        // never asked; hidden is added last, above the rest, but invisible, so it is skipped.
        Layer top = new Layer(context, "top", false);
        Layer hidden = new Layer(context, "hidden", true);
        hidden.setVisible(false);
        scene.addLayer(bottom);
        scene.addLayer(middle);
        scene.addLayer(top);
        scene.addLayer(hidden);
        view.addScene(scene);
        view.onSurfaceChanged(new StubGL10(), 480, 800);

        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));

        assertEquals(Arrays.asList("top", "middle"), log);
        // y is flipped: 300 from the top of an 800-pixel view is 500 from its bottom.
        assertEquals(10f, middle.lastX, 0f);
        assertEquals(500f, middle.lastY, 0f);
    }

    @Test public void aSceneWithBlockedInputPassesTheTouchToTheSceneBelow() {
        Context context = RuntimeEnvironment.getApplication();
        GLRenderingView view = new GLRenderingView(context);
        view.setOnGLSurfaceChangedListener(state -> { });
        Scene lower = new Scene(context);
        lower.addLayer(new Layer(context, "lower", true));
        Scene upper = new Scene(context);
        // The upper layer declines and its scene blocks input; both scenes' layers are expected to
        // see the touch, upper first.
        upper.addLayer(new Layer(context, "upper", false));
        upper.setInputBlocked(true);
        view.addScene(lower);
        view.addScene(upper);
        view.onSurfaceChanged(new StubGL10(), 480, 800);

        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));

        assertEquals(Arrays.asList("upper", "lower"), log);
    }
}

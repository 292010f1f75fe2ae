/*
 * Sends MotionEvents through a GLRenderingView to a panel with a single button and checks the
 * order of what comes out. OkPanel hands each touch phase to the panel's item helpers for its
 * button. It reports code 7 through its callback when the button is clicked and -1 when back is
 * pressed. The touch listener and the callback append to one list, so each test compares the whole
 * sequence, sources included. setUp builds the view, scene and panel and sizes the surface to
 * 1000x1000 before any touch.
 */
package app.gltext;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import gl.StubGL10;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PanelButtonTest {

    /** A 1000x1000 panel, one reference unit per pixel, with an OK button centred at (500, 500). */
    private static class OkPanel extends GlSlidePanel {
        final AnimatedButton ok = new AnimatedButton(500, 500, 200, 100);
        LayoutDirection.Callback callback;

        OkPanel(Context context) {
            super(context, 1000, 1000, 1000f, 1000f, 1f);
            setVisible(true);
        }

        @Override public boolean onTouchCancel(float x, float y) {
            // A cancelled touch releases the button's pressed state.
            return releaseItem(ok);
        }

        @Override public boolean onTouchDown(float x, float y) {
            return pressItem(ok, x, y);
        }

        @Override public boolean onTouchMove(float x, float y) {
            // A move that leaves the button is reported as a drag-out; after that the release no
            // longer counts as a click.
            return dragItemOut(ok, x, y);
        }

        @Override public void onBackPressed() {
            callback.onChange(this, -1);
        }

        @Override public boolean onTouchUp(float x, float y) {
            // Code 7 is sent only when the release completes a click on the button; any other
            // release is left unhandled.
            if (clickItem(ok, x, y)) {
                callback.onChange(this, 7);
                return true;
            }
            return false;
        }
    }

    private final List<String> events = new ArrayList<>();
    private GLRenderingView view;
    private OkPanel panel;

    @Before public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        view = new GLRenderingView(context);
        // A no-op listener; these tests use none of the surface updates.
        view.setOnGLSurfaceChangedListener(state -> { });
        Scene scene = new Scene(context);
        panel = new OkPanel(context);
        // "from panel" is appended only when the source is the panel, so the expected strings also
        // check who sent each code.
        panel.callback = (source, code) -> events.add("callback " + code + (source == panel ? " from panel" : ""));
        panel.setListener(new TouchListener() {
            @Override public void onPress() { events.add("press"); }
            @Override public void onClick() { events.add("click"); }
            @Override public void onDragOut() { events.add("dragOut"); }
            @Override public void cancel() { events.add("cancel"); }
        });
        scene.addLayer(panel);
        view.addScene(scene);
        // The view flips y (see SceneTouchTest), so a touch at y 480 arrives at 520, still close
        // to the button's centre at 500.
        view.onSurfaceChanged(new StubGL10(), 1000, 1000);
    }

    private void touch(int action, float x, float y) {
        // Down time, event time and meta state are all 0; only the action and position matter
        // here.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test public void pressAndReleaseOnTheButtonReachTheCallback() {
        touch(MotionEvent.ACTION_DOWN, 520, 480);
        touch(MotionEvent.ACTION_UP, 520, 480);

        // Press comes first, then the click, then the panel's code 7.
        assertEquals(Arrays.asList("press", "click", "callback 7 from panel"), events);
    }

    @Test public void aPressDraggedOffTheButtonIsNoClick() {
        touch(MotionEvent.ACTION_DOWN, 520, 480);
        // (900, 100) lies far from the button, so the drag-out ends the press and the later
        // release yields neither a click nor code 7.
        touch(MotionEvent.ACTION_MOVE, 900, 100);
        touch(MotionEvent.ACTION_UP, 520, 480);

        assertEquals(Arrays.asList("press", "dragOut"), events);
    }

    @Test public void theBackKeyReachesTheTopPanel() {
        // Back reaches the panel without any touch events, so only the -1 callback is recorded.
        view.dispatchBackEvent();

        assertEquals(Arrays.asList("callback -1 from panel"), events);
    }
}

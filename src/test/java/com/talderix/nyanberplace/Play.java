/*
 * Runs the game from its splash activity under Robolectric and reads commands from standard input,
 * turning each into touches, key presses, frames or printed state. start brings up the local
 * servers and follows the splash to MainActivity. firstFrame gives the GL view a surface and its
 * first frame. run then loops over the commands, and frames advances the main looper's clock and
 * draws. After each command, run answers sign-in requests with code 9001 and switches to a
 * recreated activity. show and views print the GL scene tree and the app's Android views.
 */
package com.talderix.nyanberplace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import com.talderix.nyanberplace.core.MainActivity;
import com.talderix.nyanberplace.splash.SplashScreenActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.gltext.AnimatedButton;
import app.gltext.CameraNode;
import app.gltext.GLRenderingView;
import app.gltext.GlSlidePanel;
import app.gltext.LayoutDirection;
import app.gltext.Scene;
import app.gltext.TextCache;
import gl.StubGL10;
import stubserver.InquiryServer;
import stubserver.SiteServer;
import stubserver.TimeServer;

/**
 * Runs the game from its launcher activity under Robolectric and takes commands from the console:
 * tap X Y (screen pixels, y down), drag, back, menu, wait N (frames), type ID TEXT, click ID, show, quit.
 */
@RunWith(RobolectricTestRunner.class)
// Real text measuring: the engine fits text sizes by font metrics.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {

    /** The stand-in servers on this machine, started once; the app's server addresses point at them. */
    public static InquiryServer inquiryServer;
    public static TimeServer timeServer;
    private static SiteServer siteServer;
    /** MainActivity's controller: after a recreate (a new language) it hands out the new instance. */
    private static ActivityController<MainActivity> controller;
    /**
     * How many toasts had been shown at the last show command. Only when the count has grown since
     * then is a toast printed, and only the latest one's text.
     */
    private static int toastsSeen;

    /**
     * Starts the three servers only on the first call, each on port 0 so the system picks a free
     * port. synchronized keeps two callers from starting them twice. An IOException from any
     * server becomes an IllegalStateException.
     */
    public static synchronized void startServers() {
        if (inquiryServer == null) {
            try {
                inquiryServer = new InquiryServer(0);
                timeServer = new TimeServer(0);
                siteServer = new SiteServer(0, java.nio.file.Paths.get("stubs/stubserver/site"));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // Set each time: a test may have pointed them at a server of its own since.
        System.setProperty("endpoint.www.vendor.example", inquiryServer.address());
        System.setProperty("endpoint.time.example", timeServer.address());
        System.setProperty("endpoint.www.studio.example", siteServer.address());
    }

    /** Runs the main looper until done holds (background work posts its answers there); fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, so one that already holds returns at once
        // without idling the looper. Past the 20-second deadline, fail throws an AssertionError
        // and ends the wait.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            // idle runs only what is due at the looper's current clock and does not move the
            // clock, so a delayed post stays queued here.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                org.junit.Assert.fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Starts the splash, follows it to MainActivity and returns that. */
    public static MainActivity start() throws InterruptedException {
        startServers();
        // setup takes the splash through create, start and resume until it is visible.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = null;
        // At most 1000 turns, each moving the looper clock 10 ms, which is 10 s of looper time,
        // looking for the activity the splash starts.
        for (int i = 0; i < 1000 && next == null; i++) {
            if (i == 1) {
                // The hand-off starts on the logo's first draw, which Robolectric may not do itself.
                View decor = splash.getWindow().getDecorView();
                // Math.max keeps the bitmap at least 1x1, since createBitmap rejects a zero width
                // or height when the decor view has not been laid out.
                decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888)));
            }
            // The main looper's clock moves only when told: 10 ms a turn lets delays and posts run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            next = shadowOf(splash).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(10);
            }
        }
        if (next == null) {
            throw new IllegalStateException("the splash started no activity");
        }
        // MainActivity is built from the intent the splash started, with its extras. The
        // controller is kept so run can notice a recreated activity.
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    public static GLRenderingView glView(MainActivity main) {
        // The GL view is taken as the first child of flGameView.
        return (GLRenderingView) ((ViewGroup) main.findViewById(R.id.flGameView)).getChildAt(0);
    }

    /** Gives the view a surface of the splash's size and draws the first frame. */
    public static GLRenderingView firstFrame(MainActivity main, StubGL10 gl) {
        GLRenderingView view = glView(main);
        // The pair's first value is passed to onSurfaceChanged as the width and its second as the
        // height.
        kotlin.Pair<Integer, Integer> size = com.talderix.nyanberplace.core.App.getInstanceOrThrow().getCallbacks();
        // Created, then changed, then drawn: the order in which a GL thread calls a renderer.
        view.onSurfaceCreated(gl, null);
        view.onSurfaceChanged(gl, size.getFirst(), size.getSecond());
        view.onDrawFrame(gl);
        return view;
    }

    @Test
    public void run() throws Exception {
        MainActivity main = start();
        StubGL10 gl = new StubGL10();
        GLRenderingView view = firstFrame(main, gl);
        // The surface height. show needs it to turn the engine's upward y into screen y that grows
        // downward.
        int height = com.talderix.nyanberplace.core.App.getInstanceOrThrow().getCallbacks().getSecond();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.println("ready: tap X Y | drag X1 Y1 X2 Y2 | back | menu | wait N | type ID TEXT | click ID | show | quit");
        String line;
        // Reads until end of input or quit. A blank line splits to a single empty word and falls
        // to the default branch, which prints it as unknown.
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+");
            switch (w[0]) {
                case "tap":
                    // Down and up share the down time t, and the up comes 50 ms later. A tap
                    // missing X or Y throws and ends run.
                    long t = SystemClock.uptimeMillis();
                    float x = Float.parseFloat(w[1]);
                    float y = Float.parseFloat(w[2]);
                    view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                    view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                    frames(view, gl, 1);
                    break;
                case "drag":
                    // Down at the first point, ten moves to the second, up there: scrolls a panel.
                    long d = SystemClock.uptimeMillis();
                    float[] p = {Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4])};
                    view.onTouchEvent(MotionEvent.obtain(d, d, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
                    for (int i = 1; i <= 10; i++) {
                        // Move i sits at fraction i/10 of the way, each 20 ms after the last. From
                        // (0,0) to (100,200), move 3 is at (30,60). The up lands at d + 220, 20 ms
                        // after the tenth move.
                        view.onTouchEvent(MotionEvent.obtain(d, d + 20 * i, MotionEvent.ACTION_MOVE, p[0] + (p[2] - p[0]) * i / 10, p[1] + (p[3] - p[1]) * i / 10, 0));
                        frames(view, gl, 1);
                    }
                    view.onTouchEvent(MotionEvent.obtain(d, d + 220, MotionEvent.ACTION_UP, p[2], p[3], 0));
                    frames(view, gl, 1);
                    break;
                case "back":
                case "menu":
                    // The keys go through the activity, as Android hands them on.
                    int key = w[0].equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_MENU;
                    main.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
                    frames(view, gl, 1);
                    break;
                case "wait":
                    // wait with no count runs one frame.
                    frames(view, gl, w.length > 1 ? Integer.parseInt(w[1]) : 1);
                    break;
                case "type":
                case "click":
                    // The Android views over the GL view (the feedback form), found by their id names.
                    View target = main.findViewById(main.getResources().getIdentifier(w.length > 1 ? w[1] : "", "id", main.getPackageName()));
                    if (target == null) {
                        System.out.println("? no view " + line);
                    } else if (w[0].equals("click")) {
                        target.performClick();
                    } else {
                        ((TextView) target).setText(w.length > 2 ? line.trim().split("\\s+", 3)[2] : "");
                    }
                    frames(view, gl, 1);
                    break;
                case "show":
                    show(view, height);
                    views(main.getWindow().getDecorView());
                    // getNextStartedActivity takes each started intent off the queue, so every
                    // activity is printed once. An intent wrapped in EXTRA_INTENT, as a chooser
                    // carries it, is printed after its wrapper.
                    for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
                        Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
                        System.out.println("started " + i.toUri(Intent.URI_INTENT_SCHEME) + (inner == null ? "" : " with " + inner.toUri(Intent.URI_INTENT_SCHEME)));
                    }
                    if (ShadowToast.shownToastCount() > toastsSeen) {
                        toastsSeen = ShadowToast.shownToastCount();
                        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                    }
                    break;
                case "quit":
                    // quit returns from the test, which then passes.
                    return;
                default:
                    System.out.println("? " + line);
            }
            // Play services' sign-in screen answers on a phone; here the device's one player signs in.
            for (ShadowActivity.IntentForResult r; (r = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
                if (r.requestCode == 9001) {
                    shadowOf(main).receiveResult(r.intent, Activity.RESULT_OK, r.intent);
                    frames(view, gl, 1);
                }
            }
            // A new language recreates the activity: go on with the new one and its GL view.
            if (controller.get() != main) {
                main = controller.get();
                // The recreated activity has a new GL view, which needs its own surface and first
                // frame before commands can reach it.
                view = firstFrame(main, gl);
            }
        }
    }

    /**
     * Each frame moves the looper clock 16 ms, running whatever falls due, then draws. The final
     * idle runs anything the draws posted without moving the clock.
     */
    private static void frames(GLRenderingView view, StubGL10 gl, int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.onDrawFrame(gl);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the scenes, their visible layers with screen bounds (y down), and their buttons and texts. */
    private static void show(GLRenderingView view, int height) throws IllegalAccessException {
        // The view is iterated for its scenes and each scene for its layers. A disabled scene
        // prints its name only, and invisible layers are skipped.
        for (Object s : view) {
            Scene scene = (Scene) s;
            System.out.println("scene " + scene.getClass().getSimpleName() + (scene.isEnabled() ? "" : " (disabled)"));
            if (!scene.isEnabled()) {
                continue;
            }
            int tiles = 0;
            for (LayoutDirection layer : scene) {
                if (!layer.isVisible()) {
                    continue;
                }
                // FrameNode layers are only counted, and reported as one map-tiles line after the
                // scene's other layers.
                if (layer instanceof app.gltext.FrameNode) {
                    tiles++;
                    continue;
                }
                float[] b = null;
                if (layer instanceof CameraNode) {
                    CameraNode n = (CameraNode) layer;
                    // Engine y grows upward, so each printed y is height minus the engine value.
                    // With height 1920, a top at 1800 prints as 120.
                    b = new float[] {n.getScreenLeft(), height - n.getScreenTop(), n.getScreenRight(), height - n.getScreenBottom()};
                } else if (layer instanceof GlSlidePanel) {
                    // A slide panel's box runs from offsetX to offsetX plus scaledWidth, and from
                    // offsetY up by scaledHeight, flipped to screen y in the same way.
                    float ox = (Float) get(layer, GlSlidePanel.class, "offsetX");
                    float oy = (Float) get(layer, GlSlidePanel.class, "offsetY");
                    b = new float[] {ox, height - oy - (Float) get(layer, GlSlidePanel.class, "scaledHeight"),
                            ox + (Float) get(layer, GlSlidePanel.class, "scaledWidth"), height - oy};
                }
                // A layer with the default Object toString prints its simple class name, and any
                // other layer prints its own toString.
                String name = layer.toString().startsWith(layer.getClass().getName() + "@") ? layer.getClass().getSimpleName() : layer.toString();
                float scroll = layer instanceof GlSlidePanel ? (Float) get(layer, GlSlidePanel.class, "scrollOffset") : 0;
                System.out.println("  " + name + (b == null ? "" : String.format(" [%.0f,%.0f - %.0f,%.0f]", b[0], b[1], b[2], b[3]))
                        + (scroll == 0 ? "" : String.format(" scrolled %.0f (rows in its scroll area stand that much higher)", scroll)));
                // Walks from the layer's class up toward LayoutDirection, so AnimatedButton and
                // TextCache fields declared in intermediate classes are printed too.
                for (Class<?> c = layer.getClass(); c != LayoutDirection.class; c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        if (f.getType() == AnimatedButton.class || f.getType() == TextCache.class) {
                            f.setAccessible(true);
                            Object v = f.get(layer);
                            if (v instanceof TextCache) {
                                System.out.println("    text " + f.getName() + ": " + ((TextCache) v).text);
                            } else if (v != null && layer instanceof GlSlidePanel) {
                                AnimatedButton a = (AnimatedButton) v;
                                float scale = (Float) get(layer, GlSlidePanel.class, "scaleFactor");
                                float ox = (Float) get(layer, GlSlidePanel.class, "offsetX");
                                float oy = (Float) get(layer, GlSlidePanel.class, "offsetY");
                                float sh = (Float) get(layer, GlSlidePanel.class, "scaledHeight");
                                // The button's layout point is scaled by scaleFactor and offset by
                                // the panel's position. With offsetX 40, scaleFactor 0.5 and x
                                // 640, the screen x is 40 + 320 = 360.
                                System.out.printf("    button %s at %.0f %.0f%n", f.getName(), ox + a.x * scale, height - (oy + sh - a.y * scale));
                            }
                        }
                    }
                }
            }
            if (tiles > 0) {
                System.out.println("  map tiles on screen: " + tiles);
            }
        }
    }

    /** Prints the shown Android views that carry one of the app's ids: id, class, text, checked state. */
    private static void views(View v) {
        if (!v.isShown()) {
            return;
        }
        // Only ids whose top byte is 0x7f are printed, the package id Android gives the app's own
        // resources. Views with framework ids or no id are passed over, but their children are
        // still visited.
        if (v.getId() != View.NO_ID && (v.getId() >>> 24) == 0x7f) {
            System.out.println("view " + v.getResources().getResourceEntryName(v.getId()) + " " + v.getClass().getSimpleName()
                    + (v instanceof TextView && ((TextView) v).length() > 0 ? ": " + ((TextView) v).getText() : "")
                    + (v instanceof Checkable ? (((Checkable) v).isChecked() ? " [x]" : " [ ]") : ""));
        }
        // Recursion stops at a view that is not shown, so a hidden subtree prints nothing.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            views(((ViewGroup) v).getChildAt(i));
        }
    }

    /**
     * Reads a field declared on c itself, so a caller holding a subclass names the class that
     * declares the field. A missing field is rethrown as an IllegalStateException.
     */
    private static Object get(Object o, Class<?> c, String name) throws IllegalAccessException {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        // Runs just the run method as a JUnit request, so RobolectricTestRunner from the class's
        // RunWith sets up the app. It prints each failure's trace and exits with 0 on success and
        // 1 otherwise.
        Result result = new JUnitCore().run(Request.method(Play.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

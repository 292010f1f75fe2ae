package app.ui;

import javax.microedition.khronos.opengles.GL10;

import app.gltext.GlSlidePanel;
import app.gltext.LayoutDirection;
import gl.StubGL10;

/** Drives a panel as the scene would: frames, and taps given in the panel's 1280x1920 layout. */
public final class PanelDriver {
    /** A GL that draws nothing, so a panel's draw code runs frame by frame without a surface. */
    public static final GL10 GL = new StubGL10();

    /**
     * Only static helpers; never instantiated.
     */
    private PanelDriver() {
    }

    /** Runs frames until the panel's slide in or out has ended. */
    public static void settle(GlSlidePanel panel) {
        // Capped at 200 frames so a panel that never stops animating cannot hang a test.
        for (int i = 0; i < 200 && panel.isAnimating(); i++) {
            panel.update();
        }
    }

    /**
     * A tap (down, then up) on the point (x, y) of the 1280x1920 layout of a panel at rest that
     * was built for a width x height screen (height: the panel's own, for a BoundedFrame the
     * ButtonPanel frame line). Screen y grows upward, as the view hands touches on.
     */
    public static void tap(LayoutDirection panel, int width, int height, float x, float y) {
        float scaledWidth;
        float scaledHeight;
        // A screen narrower than 2:3 fits the layout to 93% of its width, otherwise to 93% of its
        // height. For 1280x1920: scaledHeight 1785.6, scaledWidth 1190.4, scale 0.93, so layout
        // (640, 1300) lands at screen (640, 643.8).
        if ((float) width / height < 1280f / 1920f) {
            scaledWidth = 0.93f * width;
            scaledHeight = scaledWidth * 1920f / 1280f;
        } else {
            scaledHeight = 0.93f * height;
            scaledWidth = scaledHeight * 1280f / 1920f;
        }
        float scale = scaledHeight / 1920f;
        float screenX = (width - scaledWidth) / 2f + x * scale;
        // Layout y counts against screen y: layout 0 lands at offset + scaledHeight, layout 1920
        // at the offset.
        float screenY = (height - scaledHeight) / 2f + scaledHeight - y * scale;
        panel.onTouchDown(screenX, screenY);
        panel.onTouchUp(screenX, screenY);
    }
}

/*
 * A frame whose panel height comes from ButtonPanel.getFrameY. It keeps the screen width, height
 * and that value so touches can be hit-tested.
 */
package app.ui;

import android.content.Context;

import app.game.menu.ButtonPanel;
import app.gltext.BitmapRes;

public abstract class BoundedFrame extends BorderedFrame {
    private final int width2;
    private final int offsetY3;
    private final int height2;

    protected BoundedFrame(Context context, int width, int height, float width2, float height2, float centerY, BitmapRes... resIds) {
        super(context, width, ButtonPanel.getFrameY(width, height), width2, height2, centerY, resIds);
        this.width2 = width;
        this.height2 = height;
        this.offsetY3 = ButtonPanel.getFrameY(width, height);
    }

    /**
     * All bounds are inclusive. y must lie from the getFrameY result up to the height passed to
     * the constructor.
     */
    boolean containsPoint(float x, float y) {
        return 0 <= x && x <= width2 && offsetY3 <= y && y <= height2;
    }
}

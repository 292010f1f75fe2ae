/*
 * Positions a node by a world-space rectangle and converts between world units and screen pixels.
 * The conversions use a viewport and screen size held in static fields, so every node shares one
 * camera. setScreenSize and setViewport must run before any conversion; until then the divisions
 * use zero sizes. updateVisibility compares the node's bounds with that shared viewport and
 * toggles visibility.
 */
package app.gltext;

import android.content.Context;

import com.talderix.opengl.Coordinate;

/**
 * Camera-aware layout direction with world-to-screen coordinate mapping.
 * Handles viewport projection and screen-space positioning.
 */
public abstract class CameraNode extends GlView {
    /**
     * setViewport copies values into this object rather than replacing it, so the shared instance
     * stays the same.
     */
    private static final Coordinate viewport = new Coordinate(0.0f, 0.0f, 0.0f, 0.0f);
    private static float screenHeight;
    private static float screenWidth;
    private Coordinate bounds;

    protected CameraNode(Context context, Coordinate bounds, BitmapRes... bitmapResArr) {
        super(context, bitmapResArr);
        new Coordinate(0.0f, 0.0f, 0.0f, 0.0f);
        this.bounds = bounds;
    }

    static void setViewport(Coordinate viewport) {
        CameraNode.viewport.copy(viewport);
    }

    /**
     * Maps a pixel x back into viewport units: with viewport left 0 and width 10 on a 1000-pixel
     * screen, 500 gives 0 + 500*10/1000 = 5.
     */
    public static float toScreenX(float worldX) {
        return CameraNode.viewport.left + ((worldX * CameraNode.viewport.getWidth()) / CameraNode.screenWidth);
    }

    public static float toScreenY(float worldY) {
        return CameraNode.viewport.bottom + ((worldY * CameraNode.viewport.getHeight()) / CameraNode.screenHeight);
    }

    /**
     * Pixels per world unit vertically, for example 1000 pixels over a viewport height of 10 gives
     * 100.
     */
    public static float getScaleY() {
        return CameraNode.screenHeight / getViewportHeight();
    }

    private static float getViewportHeight() {
        return CameraNode.viewport.top - CameraNode.viewport.bottom;
    }

    private static float getViewportWidth() {
        return CameraNode.viewport.right - CameraNode.viewport.left;
    }

    static void setScreenSize(float width, float height) {
        CameraNode.screenWidth = width;
        CameraNode.screenHeight = height;
    }

    public final float getScreenBottom() {
        return ((this.bounds.bottom - CameraNode.viewport.bottom) * CameraNode.screenHeight) / getViewportHeight();
    }

    public final float getScreenCenterX() {
        return (getScreenRight() + getScreenLeft()) / 2.0f;
    }

    public final float getScreenCenterY() {
        return (getScreenTop() + getScreenBottom()) / 2.0f;
    }

    /**
     * Maps world to pixels: left 5 with viewport left 0, width 10 and screenWidth 1000 gives
     * (5-0)*1000/10 = 500.
     */
    public final float getScreenLeft() {
        return ((this.bounds.left - CameraNode.viewport.left) * CameraNode.screenWidth) / getViewportWidth();
    }

    public final Coordinate getBounds() {
        return this.bounds;
    }

    public final float getBottom() {
        return this.bounds.bottom;
    }

    public final float getHeight() {
        return this.bounds.top - this.bounds.bottom;
    }

    public final float getLeft() {
        return this.bounds.left;
    }

    public final float getRight() {
        return this.bounds.right;
    }

    public final float getTop() {
        return this.bounds.top;
    }

    public final float getWidth() {
        return this.bounds.right - this.bounds.left;
    }

    public final float getScreenRight() {
        return ((this.bounds.right - CameraNode.viewport.left) * CameraNode.screenWidth) / getViewportWidth();
    }

    public final float getScreenTop() {
        return ((this.bounds.top - CameraNode.viewport.bottom) * CameraNode.screenHeight) / getViewportHeight();
    }

    /**
     * Comparisons are strict, so rectangles that only share an edge do not intersect; top is
     * expected to lie above bottom.
     */
    protected boolean intersects(Coordinate coordinate1, Coordinate coordinate2) {
        return coordinate1.top > coordinate2.bottom && coordinate1.bottom < coordinate2.top && coordinate1.right > coordinate2.left && coordinate1.left < coordinate2.right;
    }

    /**
     * Moves the rectangle in place while keeping its width and height, so anyone holding the same
     * Coordinate sees the change.
     */
    public final void setCenter(float x, float y) {
        float width = this.bounds.getWidth();
        float height = this.bounds.getHeight();
        this.bounds.left = x - (width / 2.0f);
        this.bounds.right = x + (width / 2.0f);
        this.bounds.top = y + (height / 2.0f);
        this.bounds.bottom = y - (height / 2.0f);
    }

    /**
     * Stores the reference itself, so later setCenter calls mutate the caller's Coordinate.
     */
    public final void setBounds(Coordinate newBounds) {
        this.bounds = newBounds;
    }

    /**
     * Hiding also makes startFadeOut return early, so an off-screen node ignores fade-out requests
     * until it is visible again.
     */
    final void updateVisibility() {
        // Nodes outside the viewport are disabled, so render skips their update and drawing.
        if (intersects(this.bounds, CameraNode.viewport)) {
            setVisible(true);
        } else {
            setVisible(false);
        }
    }
}

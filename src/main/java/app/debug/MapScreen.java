/*
 * Shows one world's stages as a grid of 256-unit tiles and, on a tap that is not a scroll, reports
 * the tapped world coordinate in a dialog. The constructor sizes the view to the world and adds
 * one FrameNode per stage. dispatchDown and dispatchMove follow the finger and mark a scroll once
 * a move step exceeds 10 pixels. dispatchUp converts a tap into world units and, if OK is chosen,
 * records it with a running count that then increases.
 */
package app.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.talderix.opengl.Coordinate;

import app.codes.World;
import app.gltext.FrameNode;
import app.gltext.GestureScene;

public class MapScreen extends GestureScene {

    private static final World currentWorld = World.WORLD_003;
    /**
     * Screen size in pixels, kept apart from the world-sized view set with setViewWidth and
     * setViewHeight.
     */
    private final int viewWidth2;
    private final int viewHeight2;
    private final Activity activity;
    private int placedCount;
    private float lastX;
    private float lastY;

    public MapScreen(Activity activity, int width, int height) {
        // halfMinSide is static because it runs in the super() arguments, before any field of this
        // instance exists.
        super(activity, width, height, halfMinSide(), halfMinSide(), 0.0f, 1.0f);
        this.viewWidth2 = width;
        this.viewHeight2 = height;
        this.activity = activity;
        clearLayers();

        final int worldWidth = currentWorld.width;
        final int worldHeight = currentWorld.height;
        setViewWidth(worldWidth);
        setViewHeight(worldHeight);
        // The world width must be at least 256 or this is zero; for example, width 1024 gives 4
        // columns, and stage 5 lands in row 1, column 1 at x 256 and y = height - 256.
        final int gridWidth = worldWidth / 256;

        for (int i = 0; i < currentWorld.stages.length; i++) {
            int y = worldHeight - (i / gridWidth * 256);
            int x = (i % gridWidth) * 256;
            Coordinate coord = new Coordinate(x, y, x + 256, y - 256);
            addLayer(new FrameNode(this.activity, currentWorld.stages[i],
                    coord, 0, 0, 256, 256, 256));
        }
    }

    @Override
    protected float computeFitScale(boolean isScaleFit, float lastScale) {
        // Keeps the current scale instead of fitting the world to the screen.
        return lastScale;
    }

    @Override
    protected void onScaleChanged(boolean isScaleFit, float currentScale) {
    }

    @Override
    protected void dispatchDown(float x, float y) {
        this.lastX = x;
        this.lastY = y;
    }

    @Override
    protected void dispatchMove(float x, float y) {
        // Compares each move point with the previous one, not with the down point, so the scroll
        // flag is set once any single step exceeds 10 pixels.
        if (Math.abs(Math.abs(x) - Math.abs(this.lastX)) > 10.0f ||
                Math.abs(Math.abs(y) - Math.abs(this.lastY)) > 10.0f) {
            this.scrollEnabled = true;
        }

        this.lastX = x;
        this.lastY = y;
    }

    @Override
    protected void dispatchUp(float x, float y) {
        if (!this.scrollEnabled) {
            // Converts screen pixels to world units: the visible left/bottom edge plus the touch
            // offset scaled by the visible size divided by the view size (touch y grows upward).
            final int worldX = (int) (getLeft() + x * getWidth() / this.viewWidth2);
            // Worked case: top 2048, height 1024, view height 1024 and y 100 give 2048 - 1024 +
            // 100 = 1124.
            final int worldY = (int) (getTop() - getHeight() + y * getHeight() / this.viewHeight2);

            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle(getClass().getSimpleName());
            builder.setMessage("座標" + this.placedCount + " x:" + worldX + " y:" + worldY);
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The point is recorded under the current count before the count is
                    // incremented, so the number shown in the message is the one stored.
                    DebugTools.recordPlacement(getPlacedCount(MapScreen.this), worldX, worldY);
                    MapScreen.this.placedCount++;
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // The dialog cannot be dismissed without pressing OK or cancel.
            builder.setCancelable(false);
            builder.create().show();
        }
        // Cleared after every touch-up so that the next gesture starts as a tap.
        this.scrollEnabled = false;
    }

    /**
     * These package-level accessors let other classes in this package read or reset the numbering.
     */
    static int getPlacedCount(MapScreen map) {
        return map.placedCount;
    }

    static void setPlacedCount(MapScreen map, int count) {
        map.placedCount = count;
    }

    private static float halfMinSide() {
        final int worldWidth = currentWorld.width;
        final int worldHeight = currentWorld.height;
        final int minSide = worldWidth < worldHeight ? worldWidth : worldHeight;
        return minSide / 2.0f;
    }
}

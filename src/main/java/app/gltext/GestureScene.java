/*
 * Maps touch input onto a world-space rectangle, bounds, which draw passes to the camera as the
 * viewport on every call. One-finger moves pan it through panBy and record samples, two-finger
 * moves zoom and pan it through pinchZoom, and a release runs startFling, which starts PanAnimator
 * or BounceAnimator or else lets onTouch ease the rectangle back inside the margin. After a pinch,
 * ScrollAnimator eases the width to minScale or maxScale. The three animators are main-looper
 * Handlers that hold the scene weakly and change bounds through the static accessors, one frame
 * per FRAME_MS. Panning clamps compare against viewWidth and viewHeight, which stay 0 until
 * setViewWidth and setViewHeight are called.
 */
package app.gltext;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;

import com.talderix.opengl.Coordinate;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.opengles.GL10;

/**
 * Gesture-enabled scene with fling, pinch-to-zoom, and snap-back animations.
 * <p>
 * Animations advance in steps of {@link #FRAME_MS} milliseconds.
 */
public abstract class GestureScene extends Scene
{
    /**
     * Serves both as the message delay between frames and as the numerator of each animator's
     * per-frame step; a 500 ms animation gets a step of 0.032, so frames 0 to 31 are applied with
     * step 0 up to 0.992, and frame 32 stops it.
     */
    private static final float FRAME_MS = 16f;

    // ── Scene ────────────────────────────────────────────────────────────────
    private final int contentWidth;
    private final int contentHeight;
    /**
     * Square content counts as landscape, since only a strictly smaller width sets this.
     */
    protected final boolean portrait;

    /**
     * When false, onTouch returns false at once and leaves all input state untouched.
     */
    protected boolean inputEnabled  = true;
    /**
     * When false, one- and two-finger moves change nothing and a release never flings or eases
     * back inside the margin.
     */
    protected boolean scrollEnabled = true;

    /**
     * Called once from the constructor with the already adjusted maxScale; its result becomes the
     * starting width of bounds in world units.
     */
    protected abstract float computeFitScale(boolean portrait, float maxScale);

    /**
     * Receives the snap target width as soon as a snap starts, while ScrollAnimator is still
     * easing toward it.
     */
    protected abstract void onScaleChanged(boolean portrait, float scale);

    // ── Input state ──────────────────────────────────────────────────────────
    private boolean touching;
    /**
     * Last single-pointer position, used to turn each move into a pan delta.
     */
    private float   prevX, prevY;
    /**
     * The latest two move samples and the time of the latest; startFling measures release velocity
     * from these.
     */
    private float   sampleX, sampleY;
    private float   prevSampleX, prevSampleY;
    private long    sampleTime;
    /**
     * Previous two-finger midpoint and squared finger distance; a span of 0 means no earlier
     * two-finger sample, giving a zoom ratio of 1.
     */
    private float   pinchX, pinchY;
    private float   pinchSpan;
    /**
     * pinched is set once a two-finger move has zoomed; snapPending asks the end of onTouch to
     * snap the width.
     */
    private boolean pinched;
    private boolean snapPending;
    /**
     * Pointer count of the previous event, so moves only pan or zoom when the pointer count is
     * unchanged since then.
     */
    private int     lastPointerCount;

    // ── View dimensions ──────────────────────────────────────────────────────
    private float viewWidth, viewHeight;

    // Accessors for inner animator classes (avoids synthetic accessors)
    static float getViewWidth(GestureScene s)  { return s.viewWidth; }
    static float getViewHeight(GestureScene s) { return s.viewHeight; }
    static Coordinate getBounds(GestureScene s) { return s.bounds; }
    /**
     * Goes through setScale, so the width is clamped and the rectangle stays centred and inside
     * the view.
     */
    static void applyScale(GestureScene s, float scale) { s.setScale(scale); }
    /**
     * Moves the rectangle without resizing or clamping it.
     */
    static void applyPosition(GestureScene s, float l, float b) { s.setPosition(l, b); }

    // ── World-space rectangle ────────────────────────────────────────────────
    private final Coordinate bounds;
    private final float margin;
    /**
     * Widens the width range during a pinch: with minScale 100, maxScale 400 and zoomLimit 1.25,
     * widths run from 80 to 500.
     */
    private final float zoomLimit;
    /**
     * minScale and maxScale are compared against the bounds width, not a zoom factor.
     */
    private final float maxScale;
    private final float minScale;

    // ── Fling ────────────────────────────────────────────────────────────────
    private final float maxVelocity;

    // ── Animators ────────────────────────────────────────────────────────────
    private final PanAnimator   panAnimator;
    private final BounceAnimator bounceAnimator;
    private final ScrollAnimator scrollAnimator;

    // ─────────────────────────────────────────────────────────────────────────

    protected GestureScene(Context context, int contentWidth, int contentHeight,
                           float maxScale, float minScale, float margin, float zoomLimit)
    {
        super(context);
        this.contentWidth  = contentWidth;
        this.contentHeight = contentHeight;
        this.portrait      = contentWidth < contentHeight;

        CameraNode.setScreenSize(contentWidth, contentHeight);
        this.margin    = margin;
        this.zoomLimit = zoomLimit;
        // Portrait limits shrink by the width-to-height ratio: with 1080 by 1920 content, a
        // maxScale of 400 becomes 225.
        this.maxScale  = portrait ? maxScale * (((float) contentWidth) / contentHeight) : maxScale;
        this.minScale  = portrait ? minScale * (((float) contentWidth) / contentHeight) : minScale;

        float fittedWidth = computeFitScale(portrait, this.maxScale);
        // Keeps the content aspect ratio, so world units per screen pixel match on both axes.
        float fittedHeight = getFittedHeight(fittedWidth);
        bounds       = new Coordinate(0, fittedHeight, fittedWidth, 0);
        // Portrait means width is the shorter side, otherwise height is, so the cap always follows
        // the shorter side.
        maxVelocity  = (portrait ? (float) contentWidth : (float) contentHeight) * 0.40f;

        panAnimator    = new PanAnimator(this);
        bounceAnimator = new BounceAnimator(this);
        scrollAnimator = new ScrollAnimator(this);
    }

    // ── Scale snap logic ─────────────────────────────────────────────────────

    /** Returns minScale or maxScale depending on whether the current scale is closer to one or the other. */
    private float snapScale(final float scale) {
        // With limits 100 and 400 the midpoint is 250: a width of 249 snaps to 100, and 250 snaps
        // to 400.
        return scale < (minScale + maxScale)/2 ? minScale : maxScale;
    }

    /** Clamps a candidate scale to the allowed range, extended by zoomLimit. */
    private float clampScale(final float scale) {
        return scale < minScale / zoomLimit ? minScale / zoomLimit :
               scale > maxScale * zoomLimit ? maxScale * zoomLimit : scale;
    }

    /** Recomputes the content height consistent with the given content width. */
    private float getFittedHeight(final float fittedWidth) {
        // With 1080 by 1920 content, a width of 225 gives a height of 400.
        return contentHeight * fittedWidth / contentWidth;
    }

    // ── Touch input ──────────────────────────────────────────────────────────

    private void pinchZoom(float panX, float panY, float centerX, float centerY, float ratio)
    {
        // The first two arguments are the previous midpoint and the next two the current one, in
        // screen pixels.
        float oldWindowWidth = bounds.getWidth();

        // World units per screen pixel before the zoom; since the height is fitted the same way,
        // it holds for the vertical axis too.
        float contentWorldWidth = oldWindowWidth / contentWidth;

        // Clamp the new width first, then recompute the content-consistent height.
        float newWindowWidth  = clampScale(oldWindowWidth * ratio);
        // Height is derived from the clamped width, so the aspect ratio survives clamping.
        float newWindowHeight = getFittedHeight(newWindowWidth);

        float newScale = newWindowWidth / contentWidth;
        // Keeps the world point under the previous midpoint under the current midpoint at the new
        // scale, so a pinch pans as well as zooms.
        float newX = bounds.left + contentWorldWidth * panX - newScale * centerX;
        float newY = bounds.bottom + contentWorldWidth * panY - newScale * centerY;

        float clampedX = newX;
        float clampedY = newY;
        // During a gesture the rectangle is held inside the view edges themselves; the margin
        // inset is only restored after release.
        if (clampedX < 0)                                  clampedX = 0;
        else if (clampedX + newWindowWidth   > viewWidth)  clampedX = viewWidth  - newWindowWidth;
        if (clampedY < 0)                                  clampedY = 0;
        else if (clampedY + newWindowHeight  > viewHeight) clampedY = viewHeight - newWindowHeight;

        setBounds(clampedX, clampedY, clampedX + newWindowWidth, clampedY + newWindowHeight);
    }

    private float midpointX(final MotionEvent e)
    {
        // Uses pointer indices 0 and 1 only, so any further pointers are ignored.
        return (e.getX(0) + e.getX(1)) * 0.5f;
    }

    private float midpointY(final MotionEvent e)
    {
        return (e.getY(0) + e.getY(1)) * 0.5f;
    }

    /**
     * Left squared to skip a square root; the zoom ratio is therefore the square of the distance
     * ratio, so fingers spreading from 100 to 110 px shrink the width by about 0.826.
     */
    private float pointerSpanSquared(final MotionEvent e)
    {
        float dx = e.getX(0) - e.getX(1);
        float dy = e.getY(0) - e.getY(1);
        return dx * dx + dy * dy;
    }

    // ── Viewport positioning ─────────────────────────────────────────────────

    protected static float offsetFactor(float axis, float margin, float extent) {
        // Example: axis 540, extent 1080 and margin 0.1 give 0.5 minus 0.2, so 0.3.
        return axis / extent - 2*margin;
    }

    /**
     * Takes deltas in screen pixels and converts them to world units; with width 225 and
     * contentWidth 1080, a 48 px move shifts the rectangle by 10 units.
     */
    private void panBy(final float dx, final float dy)
    {
        float width = bounds.getWidth(), height = bounds.getHeight();

        float newX = bounds.left   + dx * width  / contentWidth;
        float newY = bounds.bottom + dy * height / contentHeight;

        float clampedX = newX;
        float clampedY = newY;
        if (clampedX < 0)                              clampedX = 0;
        else if (clampedX + width  > viewWidth)        clampedX = viewWidth  - width;
        if (clampedY < 0)                              clampedY = 0;
        else if (clampedY + height > viewHeight)       clampedY = viewHeight - height;

        setBounds(clampedX, clampedY, clampedX + width, clampedY + height);
    }

    private void scrollToX(float startX, float endX, float durationMs)
    {
        // Passes start and target widths, not positions, to ScrollAnimator.
        ScrollAnimator.start(scrollAnimator, startX, endX, durationMs);
    }

    protected void animateTo(float startX, float startY, float dx, float dy,
                             float durationMs, Easing easing)
    {
        // PanAnimator applies its first frame before returning, so the rectangle moves at once; a
        // new call replaces any pan already running.
        PanAnimator.start(panAnimator, startX, startY, dx, dy, durationMs, easing);
    }

    private void startBounce(float startX, float startY, float dx, float dy, float durationMs,
                             boolean bounceX, boolean bounceY,
                             float relativeAmplitudeX, float relativeAmplitudeY,
                             float angleX, float angleY)
    {
        BounceAnimator.start(bounceAnimator, startX, startY, dx, dy, durationMs, bounceX, bounceY,
                relativeAmplitudeX, relativeAmplitudeY, angleX, angleY);
    }

    /**
     * Returns the offset that keeps the resulting left edge within margin and viewWidth minus
     * margin; left 5, margin 10 and a desired -20 return 5.
     */
    protected float constrainX(float desiredDx) {
        float left = bounds.left;
        return left + desiredDx < margin
                ? margin - left
                : left + desiredDx > viewWidth - margin
                  ? viewWidth - margin - left
                  : desiredDx;
    }

    /**
     * Same rule as constrainX for the bottom edge against viewHeight.
     */
    protected float constrainY(float desiredDy) {
        float bottom = bounds.bottom;
        return bottom + desiredDy < margin
                ? margin - bottom
                : bottom + desiredDy > viewHeight - margin
                  ? viewHeight - margin - bottom
                  : desiredDy;
    }

    protected float getTop()    { return bounds.top; }
    protected float getHeight() { return bounds.getHeight(); }
    protected float getLeft()   { return bounds.left; }
    protected float getWidth()  { return bounds.getWidth(); }

    /**
     * Panning, zooming and animator clamps all read these sizes.
     */
    protected final void setViewHeight(float h)  { this.viewHeight = h; }
    protected final void setViewWidth(float w)   { this.viewWidth  = w; }

    protected void centerOn(final Coordinate target)
    {
        centerAt((target.left + target.right)/2, (target.bottom + target.top)/2);
    }

    /**
     * Unlike panning, the result is clamped to the margin inset rather than the view edges.
     */
    private void centerAt(float cx, float cy)
    {
        float width  = bounds.getWidth();
        float height = bounds.getHeight();

        float clampedX = cx - width  / 2;
        float clampedY = cy - height / 2;

        if (clampedX < margin)                            clampedX = margin;
        else if (clampedX + width  > viewWidth  - margin) clampedX = viewWidth  - margin - width;
        if (clampedY < margin)                            clampedY = margin;
        else if (clampedY + height > viewHeight - margin) clampedY = viewHeight - margin - height;

        setBounds(clampedX, clampedY, clampedX + width, clampedY + height);
    }

    /**
     * Updates the shared rectangle in place; draw and the animators read this same object.
     */
    private void setBounds(float left, float bottom, float right, float top)
    {
        bounds.left   = left;
        bounds.bottom = bottom;
        bounds.right  = right;
        bounds.top    = top;
    }

    // ── Draw ─────────────────────────────────────────────────────────────────

    @Override
    protected void draw(GL10 gl)
    {
        // The viewport is set once per call before any node updates its visibility or renders.
        CameraNode.setViewport(bounds);
        for (LayoutDirection n : this) {
            if (n instanceof CameraNode) ((CameraNode) n).updateVisibility();
            n.render(gl);
        }
    }

    private void setPosition(final float left, final float bottom)
    {
        // Width and height are kept, so only the position changes; no clamping happens here, which
        // lets a bounce move past the edges.
        float width  = bounds.getWidth();
        float height = bounds.getHeight();
        setBounds(left, bottom, left + width, bottom + height);
    }

    /** Resizes the bounds to the given width, clamped to the zoom range and kept around the current centre. */
    private void setScale(final float scale)
    {
        float width = bounds.getWidth(), height = bounds.getHeight();
        float newWidth  = clampScale(scale);
        float newHeight = getFittedHeight(newWidth);
        // Grows or shrinks equally on both sides: left 100, width 200 and new width 300 give left
        // 50, keeping the centre at 200.
        float newX = bounds.left   - (newWidth  - width)  / 2;
        float newY = bounds.bottom - (newHeight - height) / 2;
        if      (newX < 0)
                newX = 0;
        else if (newX + newWidth  > viewWidth)
                newX = viewWidth  - newWidth;
        if      (newY < 0)
                newY = 0;
        else if (newY + newHeight > viewHeight)
                newY = viewHeight - newHeight;
        setBounds(newX, newY, newX + newWidth, newY + newHeight);
    }

    // ── onTouch ──────────────────────────────────────────────────────────────

    @Override
    public boolean onTouch(MotionEvent e)
    {
        // Returning false leaves the event unconsumed.
        if (!inputEnabled) return false;

        int count = e.getPointerCount();
        // Dropping below two pointers forgets the span, so the next two-finger move uses a ratio
        // of 1.
        if (count < 2) pinchSpan = 0;

        // Only a release with scrolling on can clear this, when startFling finds no fling; false
        // is what triggers the margin ease-back below.
        boolean resetBounds = true;
        switch (e.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // A new touch stops any pan or bounce so the finger takes over; a running width
                // snap keeps going.
                cancelPanAnimation();
                cancelBounce();
                prevX = e.getX();
                prevY = e.getY();
                // Seeding both samples with the down point means a release without moves measures
                // velocity from where the finger landed.
                prevSampleX = sampleX = prevX;
                prevSampleY = sampleY = prevY;
                sampleTime  = System.nanoTime();
                dispatchDown(prevX, prevY);
                break;

            case MotionEvent.ACTION_UP:
                // Lifting the last finger after a pinch schedules the width snap, handled at the
                // end of this same call.
                if (pinched) snapPending = true;
                touching = false;
                float upX = e.getX(), upY = e.getY();
                dispatchUp(upX, upY);
                if (scrollEnabled)
                    resetBounds = startFling(upX, upY);
                else
                    resetBounds = true;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                pinchX    = midpointX(e);
                pinchY    = midpointY(e);
                // Zeroing the span makes the first two-finger move zoom by ratio 1, only panning
                // by any midpoint shift.
                pinchSpan = 0;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers after a pinch also snaps the width straight away.
                if (pinched) snapPending = true;
                break;

            case MotionEvent.ACTION_MOVE:
                if (count == 1)
                {
                    float x = e.getX(), y = e.getY();
                    dispatchMove(x, y);
                    // After a pinch ends, the first single-finger move only resyncs prevX and
                    // prevY, because the previous event still counted two pointers, so the view
                    // does not jump.
                    if (lastPointerCount == 1 && scrollEnabled)
                    {
                        // Previous minus current, so the rectangle moves opposite to the finger
                        // and the content follows it.
                        panBy(prevX - x, prevY - y);
                        recordSample(x, y);
                    }
                    prevX = x;
                    prevY = y;
                }
                else if (count == 2 && scrollEnabled)
                {
                    float panX = midpointX(e), panY = midpointY(e);
                    float span = pointerSpanSquared(e);
                    if (lastPointerCount == 2)
                    {
                        pinched     = true;
                        snapPending = false;
                        // Previous squared span over current: spreading fingers give a ratio below
                        // 1, shrinking the width.
                        float ratio = pinchSpan == 0 ? 1f : pinchSpan / span;
                        pinchZoom(pinchX, pinchY, panX, panY, ratio);
                    }
                    // Stored even when no zoom ran, so the next move compares against this one.
                    pinchX        = panX;
                    pinchY        = panY;
                    pinchSpan     = span;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                touching = false;
                dispatchCancel(0, 0);
                break;
        }

        // The snap takes precedence over the margin ease-back when both could apply on the same
        // release.
        if (snapPending)
        {
            final float width      = bounds.getWidth();
            // Despite the name, this holds whichever limit snapScale picks, minScale or maxScale.
            final float maxWidth = snapScale(width);
            if (width != maxWidth) {
                scrollToX(width, maxWidth, 500f);
                onScaleChanged(portrait, maxWidth);
            }
            pinched     = false;
            snapPending = false;
        }
        else if (!touching && !resetBounds)
        {
            float width  = bounds.getWidth(),  height = bounds.getHeight();
            float left   = bounds.left,         bottom = bounds.bottom;

            // When the rectangle overflows both sides of an axis, the later check wins and the far
            // edge is pulled in; margin 10, viewWidth 1000, left 5 and width 200 give dx 5.
            float dx = 0, dy = 0;
            if (left < margin)                            dx = margin - left;
            if (left + width > viewWidth - margin)        dx = viewWidth  - margin - (width  + left);
            if (bottom < margin)                          dy = margin - bottom;
            if (bottom + height > viewHeight - margin)    dy = viewHeight - margin - (height + bottom);

            if (dx != 0 || dy != 0)
                animateTo(left, bottom, dx, dy, 500f, Easing.OUT_CUBIC);
        }

        // Read by the next event to tell continuing one- or two-finger moves from changes in
        // pointer count.
        lastPointerCount = count;
        return true;
    }

    // ── Fling ────────────────────────────────────────────────────────────────

    private void recordSample(final float x, final float y)
    {
        // The older sample is the start point of the fling offset; only the latest sample's time
        // is kept.
        prevSampleX = sampleX;
        prevSampleY = sampleY;
        sampleX     = x;
        sampleY     = y;
        sampleTime  = System.nanoTime();
    }

    private boolean startFling(final float endX, final float endY)
    {
        // The interval counts from the latest sample, though the offset starts one sample earlier.
        float dt = System.nanoTime() - sampleTime;
        // Velocity is the offset from the sample before the last one to the release point, divided
        // by the elapsed nanoseconds and scaled by 1e8, so roughly screen pixels per 100 ms.
        // Example: a 30 px move over 50 ms (5e7 ns) gives 60, which clears the threshold of 10.
        float dx = (prevSampleX - endX) / dt * 1e8f;
        float dy = (prevSampleY - endY) / dt * 1e8f;
        // Either axis above 10 counts as a fling.
        if (Math.abs(dx) > 10 || Math.abs(dy) > 10)
        {
            float absX = Math.abs(dx), absY = Math.abs(dy);
            float v    = absX > absY ? absX : absY;
            // Scales both axes down by the same factor so the faster one equals maxVelocity; a
            // peak of 600 against 432 gives 0.72.
            float s    = v > maxVelocity ? maxVelocity / v : 1f;
            float left = bounds.left, bottom = bounds.bottom;
            float width = bounds.getWidth(), height = bounds.getHeight();
            // Converts the capped speed into a world-unit offset, which becomes the whole pan
            // distance of the animation.
            dx *= s * width / contentWidth;
            dy *= s * height / contentHeight;
            // Each flag tells whether the fling would end with that edge inside the margin inset.
            boolean overLeft   = (left + dx < margin);
            boolean overRight  = (left + dx + width  > viewWidth  - margin);
            boolean overBottom = (bottom + dy < margin);
            boolean overTop    = (bottom + dy + height > viewHeight - margin);
            boolean inX        = !overLeft  && !overRight;
            boolean inY        = !overBottom && !overTop;

            if (inX && inY)
            {
                // A fling that ends inside the inset on both axes is a plain eased pan of 350 ms.
                animateTo(left, bottom, dx, dy, 350f, Easing.OUT_CUBIC);
            }
            else
            {
                float angleX, relativeAmplitudeX;
                if (!inX)
                {
                    float epsilon               = margin / 2;
                    float projectedX            = overLeft ? left - epsilon : viewWidth - (left + width) - epsilon;
                    // The overshoot past half the margin is expressed relative to margin/2 when
                    // the edge is already within epsilon of the view edge, and relative to 2.5 *
                    // margin otherwise. The result is capped at 0.6, which keeps acos(-a) and
                    // sqrt(1 - a^2) defined for any positive amplitude; with no margin the
                    // quotient is 0/0 or infinite, and 0.6 is taken.
                    relativeAmplitudeX = projectedX
                            / ((left < epsilon || left + width > viewWidth - epsilon ? margin : margin*5)/2);
                    if (relativeAmplitudeX > 0.6f || margin == 0) relativeAmplitudeX = 0.6f;
                    // The curve sin θ + aθ has slope cos θ + a, which is zero at acos(-a) (a peak)
                    // and again at this angle (a trough); with a 0.6 the angle is about 4.069 and
                    // the curve there is about 1.641.
                    angleX = (float) (Math.PI * 2 - Math.acos(-relativeAmplitudeX));

                    if (overLeft)
                    {
                        // The divisor is the curve's peak, about 2.129 for a 0.6, so at the peak
                        // the left edge reaches exactly 0. Left 50 and margin 10 give dx about
                        // -23.49.
                        dx = -left / (float) (Math.sqrt(1 - relativeAmplitudeX * relativeAmplitudeX)
                                + Math.acos(-relativeAmplitudeX) * relativeAmplitudeX);
                        if (left != margin)
                        {
                            // Dividing by the curve value at the end angle puts the left edge
                            // exactly on the margin at step 1; for the numbers above the limit is
                            // about -24.37.
                            float limit = (margin - left)
                                    / (float) (Math.sin(angleX) + relativeAmplitudeX * angleX);
                            // The smaller magnitude is kept; the earlier example keeps -23.49, so
                            // the peak touches 0 and the final edge sits near 11.45.
                            if (!(Math.abs(dx) < Math.abs(limit)))
                                dx = limit;
                        }
                    }
                    else
                    {
                        float right = width + left;
                        // Mirrors the left case: at the peak the right edge reaches viewWidth.
                        dx = (viewWidth - right) / (float) (Math.sqrt(1 - relativeAmplitudeX * relativeAmplitudeX)
                                + Math.acos(-relativeAmplitudeX) * relativeAmplitudeX);
                        if (right != viewWidth - margin)
                        {
                            // Puts the right edge on viewWidth minus margin at step 1 when this is
                            // the smaller move.
                            float limit = (viewWidth - margin - right)
                                    / (float) (Math.sin(angleX) + relativeAmplitudeX * angleX);
                            if (!(Math.abs(dx) < Math.abs(limit)))
                                dx = limit;
                        }
                    }
                }
                else
                {
                    // An axis that stays inside the inset needs no amplitude or angle;
                    // BounceAnimator eases it normally.
                    relativeAmplitudeX = 0;
                    angleX             = 0;
                }
                float angleY, relativeAmplitudeY;
                if (!inY) {
                    float epsilon     = margin / 2;
                    float projectedY  = overBottom ? bottom - epsilon : viewHeight - (bottom + height) - epsilon;
                    // The vertical case follows the horizontal one with bottom and top in place of
                    // left and right.
                    relativeAmplitudeY = projectedY
                            / ((bottom < epsilon || bottom + height > viewHeight - epsilon ? margin : margin*5)/2);
                    if (relativeAmplitudeY > 0.6f || margin == 0) relativeAmplitudeY = 0.6f;
                    angleY = (float) (Math.PI * 2 - Math.acos(-relativeAmplitudeY));

                    if (overBottom)
                    {
                        // At the curve's peak the bottom edge reaches exactly 0.
                        dy = -bottom / (float) (Math.sqrt(1 - relativeAmplitudeY * relativeAmplitudeY)
                                + Math.acos(-relativeAmplitudeY) * relativeAmplitudeY);
                        if (bottom != margin)
                        {
                            float limit = (margin - bottom)
                                    / (float) (Math.sin(angleY) + relativeAmplitudeY * angleY);
                            if (!(Math.abs(dy) < Math.abs(limit)))
                                dy = limit;
                        }
                    }
                    else
                    {
                        // At the peak the top edge reaches viewHeight, and the limit below puts it
                        // on viewHeight minus margin at step 1.
                        float top = bottom + height;
                        dy = (viewHeight - top) / (float) (Math.sqrt(1 - relativeAmplitudeY * relativeAmplitudeY)
                                + Math.acos(-relativeAmplitudeY) * relativeAmplitudeY);
                        if (top != viewHeight - margin)
                        {
                            float limit = (viewHeight - margin - top)
                                    / (float) (Math.sin(angleY) + relativeAmplitudeY * angleY);
                            if (!(Math.abs(dy) < Math.abs(limit)))
                                dy = limit;
                        }
                    }
                }
                else
                {
                    relativeAmplitudeY = 0;
                    angleY             = 0;
                }
                // Each bounce flag is set only for an axis that overshoots; the other axis eases
                // over the same 350 ms.
                startBounce(left, bottom, dx, dy, 350f,
                        overLeft || overRight,  overBottom || overTop,
                          relativeAmplitudeX, relativeAmplitudeY,
                                       angleX,               angleY);
            }
            return true; // fling detected — bounds will be handled by the animator
        }
        return false; // no meaningful fling — caller should apply snap-back immediately
    }

    // ── PanAnimator ──────────────────────────────────────────────────────────

    private static class PanAnimator extends android.os.Handler
    {
        /**
         * Cleared by cancel or after the last frame; a queued tick that finds it false ends the
         * chain.
         */
        private boolean running;
        private float   startX, startY;
        private float   deltaX, deltaY;
        private float   stepScale;
        private int     frame;
        /**
         * A weak reference, so queued ticks never keep the scene reachable; ticks after the scene
         * is gone do nothing.
         */
        private final WeakReference<GestureScene> owner;

        private PanAnimator(GestureScene scene)
        {
            super(Looper.getMainLooper());
            owner = new WeakReference<>(scene);
        }

        static void start(PanAnimator a, float startX, float startY,
                          float deltaX, float deltaY, float durationMs, Easing easing)
        {
            a.begin(startX, startY, deltaX, deltaY, durationMs, easing);
        }

        static void stop(PanAnimator a) { a.cancel(); }

        private Easing easing;

        private void begin(float startX, float startY,
                           float deltaX, float deltaY, float durationMs, Easing easing)
        {
            running    = true;
            frame      = 0;
            this.startX = startX;
            this.startY = startY;
            this.deltaX = deltaX;
            this.deltaY = deltaY;
            // A 350 ms pan gives a step of about 0.0457, so 22 frames run, the last at step 0.96.
            stepScale   = FRAME_MS / durationMs;
            this.easing  = easing;
            // The first frame runs synchronously on the calling thread.
            handleMessage(new Message());
        }

        private void cancel() { running = false; }

        @Override
        public void handleMessage(Message msg)
        {
            GestureScene scene = owner.get();
            if (scene == null) return;

            // Drops any tick still queued from an earlier run, so a restart never leaves two
            // chains posting frames.
            removeMessages(0);
            if (!running) return;

            float step = frame * stepScale;
            if (step > 1) { running = false; return; }

            float t    = easing.ease(step);
            float newX = startX + deltaX * t;
            float newY = startY + deltaY * t;

            // Positions are clamped to the view edges, not the margin inset.
            float w = getBounds(scene).getWidth(), h = getBounds(scene).getHeight();
            if      (newX < 0)                                 newX = 0;
            else if (newX + w > getViewWidth(scene))           newX = getViewWidth(scene)  - w;
            if      (newY < 0)                                 newY = 0;
            else if (newY + h > getViewHeight(scene))          newY = getViewHeight(scene) - h;

            applyPosition(scene, newX, newY);
            // The frame counter advances after the next tick is posted; the tick reads it when it
            // arrives.
            sendMessageDelayed(obtainMessage(0), (long) FRAME_MS);
            frame++;
        }
    }

    // ── ScrollAnimator ────────────────────────────────────────────────────────
    // Animates the bounds width toward a target value, one FRAME_MS step at a time.

    private static class ScrollAnimator extends android.os.Handler
    {
        private boolean running;
        private float   startX;     // starting scale
        private float   distance;   // targetScale - startX
        private float   stepScale;
        private int     frame;
        private final WeakReference<GestureScene> owner;

        private ScrollAnimator(GestureScene scene)
        {
            super(Looper.getMainLooper());
            owner = new WeakReference<>(scene);
        }

        static void start(ScrollAnimator a, float startScale, float targetScale,
                          float durationMs)
        {
            a.begin(startScale, targetScale, durationMs);
        }

        /**
         * There is no cancel for this animator; calling begin again restarts from the new values.
         */
        private void begin(float startScale, float targetScale, float durationMs)
        {
            running   = true;
            frame     = 0;
            startX    = startScale;
            distance  = targetScale - startScale;
            stepScale = FRAME_MS / durationMs;
            handleMessage(new Message());
        }

        @Override
        public void handleMessage(Message msg)
        {
            GestureScene scene = owner.get();
            if (scene == null) return;

            removeMessages(0);
            if (!running) return;

            float step = frame * stepScale;
            if (step > 1) { running = false; return; }

            // setScale clamps the width and recentres the rectangle, so no clamping is needed
            // here.
            applyScale(scene, startX + Easing.OUT_CUBIC.ease(step) * distance);

            sendMessageDelayed(obtainMessage(0), (long) FRAME_MS);
            frame++;
        }
    }

    // ── BounceAnimator ───────────────────────────────────────────────────────

    private static class BounceAnimator extends android.os.Handler
    {
        private boolean running;
        private float   startX, startY;
        private float   deltaX, deltaY;
        private boolean bounceX, bounceY;
        private float   stepScale;
        private int     frame;
        /**
         * aX and aY are the relative amplitudes, fX and fY the end angles computed in startFling.
         */
        private float   aX, aY, fX, fY;
        private final WeakReference<GestureScene> owner;
        private BounceAnimator(GestureScene scene)
        {
            super(Looper.getMainLooper());
            owner = new WeakReference<>(scene);
        }

        static void start(BounceAnimator a,
                          float startX, float startY, float deltaX, float deltaY,
                          float durationMs, boolean bounceX, boolean bounceY,
                          float relativeAmplitudeX, float relativeAmplitudeY,
                          float angleX, float angleY)
        {
            a.begin(startX, startY, deltaX, deltaY, durationMs, bounceX, bounceY,
                    relativeAmplitudeX, relativeAmplitudeY, angleX, angleY);
        }

        static void stop(BounceAnimator a) { a.cancel(); }

        private void begin(float startX, float startY, float deltaX, float deltaY,
                           float durationMs, boolean bounceX, boolean bounceY,
                           float relativeAmplitudeX, float relativeAmplitudeY, float angleX, float angleY)
        {
            running     = true;
            frame       = 0;
            this.startX = startX;
            this.startY = startY;
            this.deltaX = deltaX;
            this.deltaY = deltaY;
            stepScale   = FRAME_MS / durationMs;
            this.bounceX = bounceX;
            this.bounceY = bounceY;
            this.aX = relativeAmplitudeX;
            this.aY = relativeAmplitudeY;
            this.fX = angleX;
            this.fY = angleY;
            handleMessage(new Message());
        }

        private void cancel() { running = false; }

        @Override
        public void handleMessage(Message msg)
        {
            GestureScene scene = owner.get();
            if (scene == null) return;

            removeMessages(0);
            if (!running) return;

            float step = frame * stepScale;
            if (step > 1) { running = false; return; }

            // A bouncing axis follows sin(f·s) + a·f·s: with a 0.6 it rises to about 2.129 near
            // step 0.544, then falls toward about 1.641 at step 1.
            float w = bounceX ? (float) Math.sin(fX * step) + aX * (fX * step) : Easing.OUT_CUBIC.ease(step);
            float h = bounceY ? (float) Math.sin(step * fY) + aY * (step * fY) : Easing.OUT_CUBIC.ease(step);
            // The position is not clamped here, so the bounce can cross the margin and view edges
            // before settling.
            applyPosition(scene, startX + w * deltaX, startY + h * deltaY);

            sendMessageDelayed(obtainMessage(0), (long) FRAME_MS);
            frame++;
        }
    }

    /**
     * Each only clears the running flag; any queued tick then finds it cleared and stops.
     */
    private void cancelPanAnimation()      { if (panAnimator    != null) PanAnimator.stop(panAnimator); }
    private void cancelBounce()            { if (bounceAnimator != null) BounceAnimator.stop(bounceAnimator); }
}

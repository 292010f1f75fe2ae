package app.gltext;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

/**
 * Abstract base class for all game layout directions.
 * Provides common functionality like touch events, fade effects, and lifecycle management.
 */
public abstract class LayoutDirection {
    /**
     * This is static, so setDebug changes the flag for every instance at once.
     */
    protected static boolean debug = false;
    /**
     * True when the layout is mirrored for a right-to-left language; LocaleContextWrapper.wrap sets
     * it from Language.rightToLeft.
     */
    public static boolean ltrLayout = false;
    protected float alpha = 1.0f;
    private final Context context;
    private int duration;
    private int elapsed;
    private boolean enabled = true;
    private boolean reversing;
    private boolean running;
    private float step;

    protected LayoutDirection(Context context) {
        this.context = context;
    }

    public static void setDebug(boolean debug) {
        LayoutDirection.debug = debug;
    }

    private synchronized void startFadeOut(int duration) {
        if (!this.enabled) {
            return;
        }
        this.duration = duration;
        this.elapsed = 0;
        // For example, a duration of 20 gives a step of 0.05 per frame. A duration of 0 makes the
        // step Infinity.
        this.step = 1.0f / duration;
        // If alpha is at or below 0, it restarts from 1, because this fade lowers alpha in
        // advance().
        if (this.alpha <= 0.0f) {
            this.alpha = 1.0f;
        }
        this.running = true;
        this.reversing = false;
    }

    /**
     * Completion fires on call duration + 2 because elapsed is checked before it is incremented.
     * With a duration of 20, that is 22 calls.
     */
    private synchronized void advance() {
        if (!this.running) {
            return;
        }
        if (this.reversing) {
            this.alpha += this.step;
        } else {
            this.alpha -= this.step;
        }
        if (this.elapsed > this.duration) {
            // The callbacks run before alpha is pinned to its end value, so they see the last
            // stepped value. That value may overshoot past 0 or 1.
            if (this.reversing) {
                onFadeInComplete();
                this.alpha = 1.0f;
            } else {
                // The view is hidden before onFadeOutComplete runs, so render skips it from
                // then on.
                setVisible(false);
                onFadeOutComplete();
                this.alpha = 0.0f;
            }
            this.running = false;
        }
        this.elapsed++;
    }

    public final void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    void loadTextures(Context context, GL10 gl) {
    }

    public final void setVisible(boolean enabled) {
        this.enabled = enabled;
    }

    public interface Callback {
        void onChange(LayoutDirection layoutDirection, int i);
    }

    protected void update() {
    }

    public boolean onTouchCancel(float mouseX, float mouseY) {
        return false;
    }

    public boolean onTouchDown(float mouseX, float mouseY) {
        return false;
    }

    public boolean onTouchMove(float mouseX, float mouseY) {
        return false;
    }

    public boolean onTouchUp(float mouseX, float mouseY) {
        return false;
    }

    public boolean canCancel(float x, float y) {
        return onTouchCancel(x, y);
    }

    public boolean handleDown(float x, float y) {
        return onTouchDown(x, y);
    }

    public boolean handleMove(float x, float y) {
        return onTouchMove(x, y);
    }

    public boolean handleUp(float x, float y) {
        return onTouchUp(x, y);
    }

    protected abstract void draw(GL10 gl);

    /**
     * A disabled view skips update, fade stepping and drawing. Any running fade freezes until the
     * view is enabled again.
     */
    final void render(GL10 gl) {
        if (enabled) {
            update();
            // This runs after update and before draw, so draw sees this frame's alpha.
            advance();
            draw(gl);
        }
    }

    public void fadeOut() {
        startFadeOut(20);
    }

    /**
     * A positive step fades in over 1/step frames, a negative one fades out.
     */
    public void fade(float step) {
        if (step < 0) {
            startFadeOut(Math.round(-1.0f / step));
        } else {
            startFadeIn(Math.round(1.0f / step));
        }
    }

    protected synchronized void startFadeIn(int duration) {
        this.duration = duration;
        this.elapsed = 0;
        this.step = 1.0f / duration;
        // If alpha is at or above 1, it restarts from 0, because this fade raises alpha.
        if (this.alpha >= 1.0f) {
            this.alpha = 0.0f;
        }
        this.running = true;
        this.reversing = true;
        // The view is made visible here, because render only steps the fade while the view is
        // visible.
        setVisible(true);
    }

    public void fadeIn() {
        startFadeIn(20);
    }

    protected void onFadeOutComplete() {
    }

    public void onActivate() {
    }

    public void onBackPressed() {
    }

    public void refresh() {
    }

    void onFadeInComplete() {
    }

    protected void release() {
    }

    public void onDeactivate() {
    }

    final public float getAlpha() {
        return this.alpha;
    }

    public final Context getContext() {
        return this.context;
    }

    final protected String getString(int resId) {
        return this.context.getString(resId);
    }

    final protected String getFormattedString(int resId, Object... formatArgs) {
        return this.context.getString(resId, formatArgs);
    }

    public final boolean isVisible() {
        return this.enabled;
    }

    void unloadTextures(GL10 gl) {
    }
}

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

    private synchronized void startFadeIn(int duration) {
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
                // The view is disabled before onFadeOutComplete runs, so drawFrame skips it from
                // then on.
                setEnabled(false);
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

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public interface Callback {
        void onChange(LayoutDirection layoutDirection, int i);
    }

    protected void onUpdate() {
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

    public boolean onTouchCancel(float mouseX, float mouseY) {
        return false;
    }

    protected abstract void onDraw(GL10 gl);

    /**
     * A disabled view skips update, fade stepping and drawing. Any running fade freezes until the
     * view is enabled again.
     */
    final void drawFrame(GL10 gl) {
        if (enabled) {
            onUpdate();
            // This runs after onUpdate and before onDraw, so onDraw sees this frame's alpha.
            advance();
            onDraw(gl);
        }
    }

    public void fadeOut() {
        startFadeOut(20);
    }

    protected synchronized void startFadeOut(int duration) {
        this.duration = duration;
        this.elapsed = 0;
        this.step = 1.0f / duration;
        // If alpha is at or above 1, it restarts from 0, because this fade raises alpha.
        if (this.alpha >= 1.0f) {
            this.alpha = 0.0f;
        }
        this.running = true;
        this.reversing = true;
        // The view is enabled here, because drawFrame only steps the fade while the view is
        // enabled.
        setEnabled(true);
    }

    public void fadeIn() {
        startFadeIn(20);
    }

    protected void onFadeOutComplete() {
    }

    public void onAttach() {
    }

    void onFadeInComplete() {
    }

    public void release() {
    }

    protected void onReset() {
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

    public final boolean isEnabled() {
        return this.enabled;
    }

    void unloadTextures(GL10 gl) {
    }
}

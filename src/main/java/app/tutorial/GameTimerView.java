/*
 * Draws and runs a stage timer bar in OpenGL, with two side buttons and a tap area that toggles a
 * saved hint option. update runs each frame: it advances the button animations and slides the bar
 * in or out over 21 frames. draw picks one of three layouts by stage type: a name label for
 * tutorials, a stopwatch with star thresholds for game stages, or a countdown gauge for lock
 * stages. setStage must come before draw or setTimerState, since both read the stage.
 * setTimerState and draw share the clock fields under LOCK, and the IN_PROGRESS layouts recompute
 * elapsed time from the wall clock each frame.
 */
package app.tutorial;

import android.content.Context;
import android.graphics.Typeface;

import com.talderix.nyanberplace.R;
import com.talderix.nyanberplace.core.Pref;

import javax.microedition.khronos.opengles.GL10;

import app.assets.Assets;
import app.game.FrameListener;
import app.game.GameConstants;
import app.game.menu.MapStage;
import app.game.menu.StageSelectScene;
import app.gltext.AnimatedButton;
import app.gltext.Easing;
import app.gltext.GlRenderHelper;
import app.gltext.GlView;
import app.gltext.LayoutDirection;
import app.gltext.TextCache;
import app.gltext.TextureRegion;
import app.gltext.TouchListener;
import app.images.GameImages;
import app.images.SpriteSheet;
import app.sound.SoundEffect;
import app.util.AppUtils;

public class GameTimerView extends GlView {

    /**
     * Static, so every instance of this view shares one monitor. It guards state changes in
     * setTimerState, getState, and the per-frame elapsed-time updates in draw.
     */
    private static final Object LOCK = new Object();

    // events
    private LayoutDirection.Callback touchListener;

    private FrameListener frameListener;
    /**
     * NONE means the bar rests at startY/endY. refresh and fadeOut set FRAME_IN or FRAME_OUT, and
     * update clears FRAME_IN once its 21 frames have run.
     */
    private FrameListener.FrameEvent transition = FrameListener.FrameEvent.NONE;

    /**
     * Its onTimeUp is called from draw when a lock-stage countdown reaches zero while the stage is
     * unlocked.
     */
    private ResultListener resultCallback;

    /**
     * Receives onTick on every switch to IN_PROGRESS and onPause on the first switch to PAUSE, so
     * it must be set before those calls.
     */
    private TickListener ticker;

    /**
     * setTimerState has cases for NOT_YET_STARTED, IN_PROGRESS, PAUSE and END. PAUSING and
     * EXTENDING are only stored. EXTENDING also skips the remainingTime recalculation, which
     * leaves draw to grow the gauge frame by frame.
     */
    public enum TimerState {
        NOT_YET_STARTED,
        IN_PROGRESS,
        PAUSE,
        PAUSING,
        EXTENDING,
        END
    }

    // static params
    private final float left;
    private final float right;
    private final float centerX;
    /**
     * startY and endY are the resting top and bottom. The top and bottom fields below are moved
     * away from them during slide animations, but always keep the same span.
     */
    private final float startY;
    private final float endY;


    /**
     * Holds the practice string. The game layout draws it in place of the threshold once elapsed
     * time passes the MID limit.
     */
    private final TextCache titleLabel;
    /**
     * The "/" drawn between remaining and total time in the lock layout; its size is reset every
     * frame.
     */
    private final TextCache slashLabel;
    /**
     * Created empty; setStage fills it with the stage name only for tutorial stages.
     */
    private final TextCache timeLabel;
    /**
     * Drawn in the game layout instead of both time readouts while optionEnabled is true.
     */
    private final TextCache hintLabel;

    private final AnimatedButton leftButton;
    private final AnimatedButton rightButton;
    private final AnimatedButton toggleButton;

    // looks params
    private final Assets screen;

    // themes
    private int trackStart;
    /**
     * These nine values are passed as the first source coordinate of each drawTextureRegion call
     * for the track, bar and gauge pieces; setTheme assigns them.
     */
    private int trackBody;
    private int trackEnd;
    private int barStart;
    private int barMid;
    private int barEnd;
    private int fillStart;
    private int fillMid;
    private int fillEnd;

    // animating params
    private float top;
    /**
     * Current animated edges, written only by update. draw and contains use them, so both the
     * drawing and the touch area move with the slide.
     */
    private float bottom;
    /**
     * Counts 0..20 during a slide; update steps the animation while it is at most 20 and finishes
     * the transition once it passes 20.
     */
    private int frameCount;


    // logic params
    private boolean optionEnabled;

    /**
     * Times in milliseconds. remainingTime is the stage duration minus elapsed, never below zero.
     * totalTime is the gauge denominator: setStage sets it to the duration, and it grows while
     * EXTENDING.
     */
    private long remainingTime, totalTime, elapsedTime;
    private TimerState state = TimerState.NOT_YET_STARTED;
    /**
     * Wall-clock time the run started, pushed forward by each pause, so now - elapsedBase counts
     * only running time.
     */
    private long elapsedBase;
    /**
     * The elapsed time stored on the stage when setStage ran; it is added to every elapsed
     * computation.
     */
    private long startOffset;
    /**
     * Time of the last switch to NOT_YET_STARTED or PAUSE; the next IN_PROGRESS measures its wait
     * from here.
     */
    private long lastTick;
    private boolean bonusEnabled;
    /**
     * Per-frame increment added to totalTime while EXTENDING, stored already divided by 90.
     */
    private long extendStep;

    // painting params
    private int blinkFrame;

    /**
     * Works out the fixed layout from the given box, with y growing upward. Example: left 0, top
     * 100, bottom 0 gives height 100, icon 90 and button size about 98.7. leftButton.x is 45 + 10
     * = 55 and rightButton.x is 145. Button y starts at 0 because draw sets it every frame.
     */
    GameTimerView(Context context, Typeface font, float left, float top, float right, float bottom, float centerX, Assets screen) {
        super(context, screen.numberFont.texture, GameImages.gameImage, GameImages.dialogImage);

        this.left = left;
        this.startY = top;
        this.right = right;
        this.endY = bottom;
        this.centerX = centerX;

        this.screen = screen;

        // params
        float width = right - left;
        // Positive only when top is above bottom; all later sizes scale from this.
        float height = top - bottom;
        // Just under a third of the width bounds the hint text; margin is 2.5% of the width.
        float start_trunk_length = 0.95f * width / 3f;
        float margin = width * 0.050000012f / 2f;
        float vertMargin = 0.2f * height;

        // Restores the hint option saved by setOptionEnabled, defaulting to off.
        optionEnabled = Pref.Companion.getInstance(getContext()).loadBoolean("PrKDB", false);

        String title = getString(R.string.gametimer_practice);

        this.titleLabel = new TextCache(title, 0, font);
        this.slashLabel = new TextCache("/", 0, screen.numberFont.getTypeface(context));

        // Time text is sized to fill 45% of the bar height.
        float start_trunk_opt_length = 0.45f * height;
        float text_size = GlRenderHelper.fitTextSizeByHeight(font, start_trunk_opt_length);

        this.timeLabel = new TextCache("", text_size, font);

        float icon_size = height * 0.9f;
        float button_size = icon_size * 1.0967742f;

        this.leftButton = new AnimatedButton(left + icon_size/2f + 0.1f * height, 0f, AnimatedButton.ScaleBy.HEIGHT, button_size, new TextureRegion[]{GameImages.gameImage.sprite1845x9w186});
        this.rightButton = new AnimatedButton(leftButton.x + icon_size, 0f, AnimatedButton.ScaleBy.HEIGHT, button_size, new TextureRegion[]{GameImages.gameImage.sprite1845x213w186});

        // The toggle's hit box spans from just right of the right button to the right margin,
        // inset by 20% of the height top and bottom.
        float exactLeft = rightButton.x + rightButton.width/2f + 0.25f * margin;
        float exactRight = right - margin;
        float exactTop = top - vertMargin;
        float exactBottom = bottom + vertMargin;

        String prac_kana_desc = getString(R.string.gametimer_practice_db);

        // Shrinks the hint text until it fits 90% of start_trunk_length wide and 45% of the height
        // tall.
        text_size = GlRenderHelper.fitTextSizeToBox(prac_kana_desc, font, start_trunk_length * 0.9f, start_trunk_opt_length);

        this.hintLabel = new TextCache(prac_kana_desc, text_size, font);
        this.toggleButton = new AnimatedButton((exactLeft + exactRight)/2f, (exactTop + exactBottom)/2f, exactRight - exactLeft, exactTop - exactBottom);

    }

    /**
     * Formats whole seconds as a minutes*100+seconds number and counts its decimal digits, with a
     * minimum of 3. Examples: 754000 ms is 754 s, giving 12*100+34 = 1234, so 4 digits. 125000 ms
     * gives 205, so 3 digits. 5000 ms gives "5", raised to 3.
     */
    private int digitCount(long millis) {
        millis /= 1000;
        return Math.max(String.valueOf(millis / 60 * 100 + millis % 60).length(), 3);
    }

    /**
     * Strict bounds on the animated top and bottom, so a touch exactly on an edge counts as
     * outside.
     */
    private boolean contains(float x, float y) {
        return left < x && x < right && bottom < y && y < top;
    }

    /**
     * Called from update before the transition check, so buttons keep animating even when no slide
     * is running.
     */
    private void layoutButtons() {
        leftButton.advanceAnimation();
        rightButton.advanceAnimation();
        toggleButton.advanceAnimation();
    }

    /**
     * During a slide, t = frameCount/20 runs from 0 to 1 over frames 0..20. On the next call,
     * frameListener is told the transition finished. FRAME_OUT then hides the view and returns;
     * FRAME_IN becomes NONE and the bar snaps to rest. Example: FRAME_IN at frameCount 10 gives t
     * = 0.5 before easing. bottom sits half a bar height above endY, and at t = 0 it sits a full
     * height above.
     */
    @Override
    public synchronized void update() {
        layoutButtons();

        if(transition == FrameListener.FrameEvent.NONE) return;

        float t = 0f;
        // t is computed before the increment, so frameCount 20 yields exactly t = 1.
        if(frameCount <= 20) {
            t =  (float) frameCount / 20;
            frameCount ++;
        } else {
            frameListener.onFrame(this, transition);
            if(transition == FrameListener.FrameEvent.FRAME_OUT) {
                setVisible(false);
                return;
            }

            transition = FrameListener.FrameEvent.NONE;
        }

        switch(transition) {
            case FRAME_IN:
                t = Easing.OUT_BACK.ease(t);
                bottom = endY + (startY - endY) * (1f - t);
                top = bottom + (startY - endY);
                break;
            // Moves the bar upward from rest by up to one bar height as the eased t rises.
            case FRAME_OUT:
                bottom = endY + (startY - endY) * Easing.IN_BACK.ease(t);
                top = bottom + (startY - endY);
                break;
            case NONE:
                top = startY;
                bottom = endY;
                break;
        }

    }
    /**
     * Starts the slide-out; update hides the view after the frames run.
     */
    public synchronized void fadeOut() {
        transition = FrameListener.FrameEvent.FRAME_OUT;
        frameCount = 0;
    }

    /**
     * Read under LOCK so a caller never sees a state that setTimerState is still writing.
     */
    TimerState getState() {
        synchronized (LOCK) {
            return state;
        }
    }

    long getElapsedTime() {
        return elapsedTime;
    }

    public MapStage getStage() {
        return stage;
    }

    boolean isOptionEnabled() {
        return optionEnabled;
    }
    /**
     * Resets the base values first, so repeated calls don't add up. Each listed color adds one
     * common offset to all nine values; any other color keeps the base values.
     */
    public void setTheme(DialPad.DialColor color) {
        trackStart = 7;
        trackBody = 173;
        trackEnd = 174;
        barStart = 102;
        barMid = 143;
        barEnd = 154;
        fillStart = 11;
        fillMid = 41;
        fillEnd = 71;

        switch(color) {
            case RED:
                trackStart += 816;
                trackBody += 816;
                trackEnd += 816;
                barStart += 816;
                barMid += 816;
                barEnd += 816;
                fillStart += 816;
                fillMid += 816;
                fillEnd += 816;
                break;
            case PINK:
                trackStart += 612;
                trackBody += 612;
                trackEnd += 612;
                barStart += 612;
                barMid += 612;
                barEnd += 612;
                fillStart += 612;
                fillMid += 612;
                fillEnd += 612;
                break;
            case YELLOW:
                trackStart += 1020;
                trackBody += 1020;
                trackEnd += 1020;
                barStart += 1020;
                barMid += 1020;
                barEnd += 1020;
                fillStart += 1020;
                fillMid += 1020;
                fillEnd += 1020;
                break;
            case ORANGE:
                trackStart += 408;
                trackBody += 408;
                trackEnd += 408;
                barStart += 408;
                barMid += 408;
                barEnd += 408;
                fillStart += 408;
                fillMid += 408;
                fillEnd += 408;
                break;
            case GREEN:
                trackStart += 204;
                trackBody += 204;
                trackEnd += 204;
                barStart += 204;
                barMid += 204;
                barEnd += 204;
                fillStart += 204;
                fillMid += 204;
                fillEnd += 204;
                break;
        }
    }

    /**
     * draw adds one step per frame while EXTENDING, so an amount given here spreads over about 90
     * frames. Integer division makes 9000 become 100 per frame, and anything under 90 becomes 0.
     */
    void setExtendStep(long extendStep) {
        this.extendStep = extendStep / 90;
    }

    void setTimerState(TimerState state, long now) {
        synchronized (LOCK) {
            switch(state) {
                case NOT_YET_STARTED:
                    blinkFrame = 0;
                    lastTick = now;
                    break;
                case IN_PROGRESS:
                    // Example: paused with lastTick 10000 and resumed at now 13000. waitTime is
                    // 3000, and elapsedBase moves forward by 3000, so the pause is left out of
                    // elapsed time.
                    long waitTime = now - lastTick;
                    // start from NOT_YET_STARTED, or resume from PAUSE or EXTENDING
                    if(this.state == TimerState.NOT_YET_STARTED) elapsedBase = now;
                    else if(this.state == TimerState.PAUSE || this.state == TimerState.EXTENDING)
                        elapsedBase += waitTime;
                    // Called on every switch to IN_PROGRESS, including the first start, where the
                    // wait is measured from NOT_YET_STARTED.
                    ticker.onTick(waitTime);
                    // startOffset carries the stage's saved elapsedTime, so a resumed stage continues
                    // from its earlier elapsed time rather than zero.
                    elapsedTime = now - elapsedBase + startOffset;

                    // The resume sound plays only when coming out of PAUSE, not on a first start.
                    if(this.state == TimerState.PAUSE)
                        SoundEffect.PI01.play();

                    break;
                case PAUSE:
                    // A repeated PAUSE returns before anything changes. lastTick keeps the first
                    // pause time, and the sound and onPause are not repeated.
                    if(this.state == TimerState.PAUSE) return;
                    lastTick = now;
                    // Freezes elapsed time at the moment of pausing; draw stops recomputing it
                    // outside IN_PROGRESS.
                    elapsedTime = now - elapsedBase + startOffset;
                    ticker.onPause();

                    SoundEffect.PICO01.play();
                    blinkFrame = 0;
                    break;
                case END:
                    elapsedTime = now - elapsedBase + startOffset;
                    break;
            }

            // Clamped at zero. For example, a duration of 60000 with 61500 elapsed gives -1500,
            // stored as 0.
            if(state != TimerState.EXTENDING) {
                remainingTime = stage.duration - elapsedTime;
                remainingTime = (remainingTime < 0L)? 0L : remainingTime;
            }

            this.state = state;
        }
    }

    /**
     * Only the left and right buttons get this listener; the toggle is handled inside onTouchUp.
     */
    public final void applyStyle(TouchListener listener) {
        leftButton.setListener(listener);
        rightButton.setListener(listener);
    }

    public void setTouchListener(LayoutDirection.Callback listener) {
        touchListener = listener;
    }

    void setFrameListener(FrameListener listener) {
        frameListener = listener;
    }
    void setResultCallback(ResultListener callback) { resultCallback = callback; }
    void setTicker(TickListener ticker) { this.ticker = ticker; }

    /**
     * Must run before draw or setTimerState, which both dereference stage. Both elapsedTime and
     * startOffset begin from the stage's saved elapsed time. digitCount is computed once here and
     * again only while EXTENDING. The label cache is invalidated even when its text is unchanged.
     */
    public void setStage(MapStage stage) {

        this.stage = stage;
        bonusEnabled = stage.isCurrentStage();
        elapsedTime = startOffset = this.stage.elapsedTime;
        totalTime = this.stage.duration;
        digitCount = digitCount(totalTime);

        if(stage.stageType == GameConstants.StageType.TUTORIAL) {
            timeLabel.text = getString(StageSelectScene.getStageNameId(getContext(), this.stage));
        }
        timeLabel.invalidate();
    }
    /**
     * Saves the value at once under the same preference key the constructor reads.
     */
    void setOptionEnabled(boolean state) {
        optionEnabled = state;
        Pref.Companion.getInstance(getContext()).saveBoolean("PrKDB", optionEnabled);
    }

    boolean hasBonus() {
        return bonusEnabled;
    }

    /**
     * The || short-circuits: the right button is tried only if the left did not respond, and the
     * toggle only if neither did. The same order holds in the other touch handlers. The return
     * value reports whether the point lies inside the bar.
     */
    @Override
    public boolean onTouchCancel(float x, float y) {
        if(!(leftButton.cancelPress() || rightButton.cancelPress()))
            toggleButton.cancelPress();
        return contains(x, y);
    }

    @Override
    public boolean onTouchDown(float x, float y) {
        if(!(leftButton.press(x, y) || rightButton.press(x, y))) {
            toggleButton.press(x, y);
        }
        return contains(x, y);
    }

    @Override
    public boolean onTouchMove(float x, float y) {
        if(!(leftButton.dragOut(x, y) || rightButton.dragOut(x, y))) {
            toggleButton.dragOut(x, y);
        }
        return contains(x, y);
    }

    /**
     * The left button reports 1 and the right reports 2 to touchListener. A release on the toggle
     * flips the option and saves it.
     */
    @Override
    public boolean onTouchUp(float x, float y) {
        if(leftButton.release(x, y))
            touchListener.onChange(this, 1);
        else if(rightButton.release(x, y))
            touchListener.onChange(this, 2);
        else if(toggleButton.release(x, y)) {
            setOptionEnabled(!optionEnabled);
        }
        return contains(x, y);
    }

    // rendering params
    private int digitCount;

    /**
     * Blends with GL_ONE and ONE_MINUS_SRC_ALPHA, which expects premultiplied-alpha textures. The
     * track is drawn as three pieces: a left cap 166/195 of the height wide, a stretched 1-texel
     * body, and a right cap 23/195 wide. At height 195 the caps are 166 and 23 units.
     */
    @Override
    protected void draw(GL10 gl) {

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // variables
        float width = right - left;
        float height = top - bottom;
        float trackBodyLeft = 166f * height / 195f + left;
        float trackBodyRight = right - 23f * height / 195f;

        SpriteSheet sprite = GameImages.gameImage;

        GlRenderHelper.drawTextureRegion(gl, left, top, trackBodyLeft, bottom, sprite.getTextureId(), trackStart, 6, 166, 195, 2048, 1, 1, 1f, 1f);
        GlRenderHelper.drawTextureRegion(gl, trackBodyLeft, top, trackBodyRight, bottom, sprite.getTextureId(), trackBody, 6, 1, 195, 2048, 1, 1, 1f, 1f);
        GlRenderHelper.drawTextureRegion(gl, trackBodyRight, top, right, bottom, sprite.getTextureId(), trackEnd, 6, 23, 195, 2048, 1, 1, 1f, 1f);

        float vertCenter = (top + bottom) / 2f;

        // Buttons are re-centred vertically every frame so they follow the slide.
        leftButton.y = vertCenter;
        leftButton.draw(gl, sprite.getTextureId(),0, 1, 1, 1f, 1f);
        rightButton.y = vertCenter;
        rightButton.draw(gl, sprite.getTextureId(),0, 1, 1, 1f, 1f);

        float margin = height * 0.1f;
        float exactRight = left + width - margin;
        // startY - endY equals the current height, because update keeps top - bottom constant.
        float exactLeft = rightButton.x + (startY - endY) / 2f + margin;


        if(stage.stageType == GameConstants.StageType.TUTORIAL) {
            float vertMargin = height * 0.2f;
            float exactTop = top - vertMargin;
            float exactBottom = bottom + vertMargin;
            float barHeight = exactTop - exactBottom;

            // Bar caps keep the texture's 50:154 width-to-height ratio, and the middle piece
            // stretches between them.
            float border_width = 50f * barHeight / 154f;
            float midStart = border_width + exactLeft;
            float midEnd = exactRight - border_width;
            GlRenderHelper.drawTextureRegion(gl, exactLeft, exactTop, midStart, exactBottom, sprite.getTextureId(), barStart, 410, 50, 154, 2048, 1, 1, 1f, 1f);
            GlRenderHelper.drawTextureRegion(gl, midStart, exactTop, midEnd, exactBottom, sprite.getTextureId(), barMid, 410, 20, 154, 2048, 1, 1, 1f, 1f);
            GlRenderHelper.drawTextureRegion(gl, midEnd, exactTop, exactRight, exactBottom, sprite.getTextureId(), barEnd, 410, 50, 154, 2048, 1, 1, 1f, 1f);

            timeLabel.drawTextSimple(gl, (exactLeft + exactRight)/2f, vertCenter, 0.03f, GlRenderHelper.TextAlign.CENTER, 1f, 1, 1, 1f);

            // The ring draws a fixed icon plus a copy scaled to pulseSize*(1 + 1.5*blinkFrame/15)
            // with alpha 1 - blinkFrame/15. At frame 15 the copy is 2.5x size at zero alpha. The
            // remaining frames of the 62-frame cycle pass an alpha below zero.
            if(state == TimerState.PAUSE || state == TimerState.PAUSING) {
                float pulseX = exactLeft + barHeight * 2f / 3f;
                float pulseY = (top + bottom) / 2f;
                float pulseSize = barHeight * 0.8f;
                GlRenderHelper.drawCenteredTexture(gl, pulseX, pulseY, pulseSize, pulseSize, sprite.getTextureId(), sprite.sprite1633x103w100, 1, 1, 1, 1f);
                float percent = (float)blinkFrame / 15f;
                float size = pulseSize * (1.5f * percent + 1f);

                GlRenderHelper.drawCenteredTexture(gl, pulseX, pulseY, size, size, sprite.getTextureId(), sprite.sprite1633x103w100, 1, 1, 1, 1f - percent);

                blinkFrame = blinkFrame > 60 ? 0 : blinkFrame + 1;
            }

        } else if(stage.stageType == GameConstants.StageType.GAME) {
            long threshold = 0L;
            float midStarAlpha = 1f;
            float vertMargin = height * 0.2f;
            float exactTop = top - vertMargin;
            float exactBottom = bottom + vertMargin;
            float barHeight = exactTop - exactBottom;

            // Splits the bar at centerX with a gap of 0.1*margin. Elapsed time goes on the left
            // half, and stars and threshold on the right.
            float mid_start = centerX - margin * 0.05f;
            float mid_end = centerX + margin * 0.05f;
            float border_width = 50f * barHeight / 154f;

            float firstMidStart = border_width + exactLeft;
            float firstMidEnd = mid_start - border_width;
            GlRenderHelper.drawTextureRegion(gl, exactLeft, exactTop, firstMidStart, exactBottom, sprite.getTextureId(), barStart, 410, 50, 154, 2048, 1, 1, 1f, 1f);
            GlRenderHelper.drawTextureRegion(gl, firstMidStart, exactTop, firstMidEnd, exactBottom, sprite.getTextureId(), barMid, 410, 20, 154, 2048, 1, 1, 1f, 1f);
            GlRenderHelper.drawTextureRegion(gl, firstMidEnd, exactTop, mid_start, exactBottom, sprite.getTextureId(), barEnd, 410, 50, 154, 2048, 1, 1, 1f, 1f);

            float secondMidStart = border_width + mid_end;
            float secondMidEnd = exactRight - border_width;
            GlRenderHelper.drawTextureRegion(gl, mid_end, exactTop, secondMidStart, exactBottom, sprite.getTextureId(), barStart, 410, 50, 154, 2048, 1, 1, 1f, 1f);
            GlRenderHelper.drawTextureRegion(gl, secondMidStart, exactTop, secondMidEnd, exactBottom, sprite.getTextureId(), barMid, 410, 20, 154, 2048, 1, 1, 1f, 1f);
            GlRenderHelper.drawTextureRegion(gl, secondMidEnd, exactTop, exactRight, exactBottom, sprite.getTextureId(), barEnd, 410, 50, 154, 2048, 1, 1, 1f, 1f);

            // Also pulses before a start when saved elapsed time exists, marking a resumable run.
            if(state == TimerState.PAUSE || state == TimerState.PAUSING ||
                (state == TimerState.NOT_YET_STARTED && elapsedTime != 0)) {
                float pulseX = exactLeft + barHeight * 2f / 3f;
                float pulseY = (top + bottom) / 2f;
                float pulseSize = barHeight * 0.8f;
                GlRenderHelper.drawCenteredTexture(gl, pulseX, pulseY, pulseSize, pulseSize, sprite.getTextureId(), sprite.sprite1633x103w100, 1, 1, 1, 1f);
                float percent = (float)blinkFrame / 15f;
                float size = pulseSize * (percent * 1.5f + 1f);

                GlRenderHelper.drawCenteredTexture(gl, pulseX, pulseY, size, size, sprite.getTextureId(), sprite.sprite1633x103w100, 1, 1, 1, 1f - percent);

                blinkFrame = blinkFrame > 60 ? 0 : blinkFrame + 1;
            }

            float timeSpacing = 1.5f * margin;
            float timeRight = mid_start - timeSpacing;
            float digitCenter = exactTop - barHeight / 2f;
            float timerHeight = barHeight * 0.7f;

            // While running, elapsed time comes from the wall clock each frame. It is written
            // under LOCK so it doesn't interleave with setTimerState.
            if(state == TimerState.IN_PROGRESS) {
                synchronized (LOCK) {
                    elapsedTime = System.currentTimeMillis() - elapsedBase + startOffset;
                }
            }
            float digit_height = timerHeight * 0.7f;
            float thresholdRight = exactRight - timeSpacing;
            float thresholdY = digitCenter - (timerHeight - digit_height) / 3f;

            GameConstants.StarRating rating;
            float highStarAlpha;
            float thresholdAlpha;
            if(state != TimerState.END && state != TimerState.PAUSING && state != TimerState.NOT_YET_STARTED) {
                long elapsed = elapsedTime;
                long reference = stage.clearTime;
                float highFactor = GameConstants.StarRating.HIGH.timeFactor;
                if(elapsed <= reference * highFactor) {
                    threshold = (long)(reference * highFactor);
                    // blink the threshold during the last 5 seconds
                    if(!(reference * highFactor - 5000f <= elapsed)) {
                        thresholdAlpha = 1f;
                    } else {
                        // Ramps from 0 to 0.9 once per second during the last 5 s before the
                        // limit. Example: elapsed 12340 gives 123 % 10 = 3, so alpha 0.3.
                        thresholdAlpha = ((elapsed / 100) % 10) * 0.1f;
                    }
                    rating = GameConstants.StarRating.HIGH;
                    highStarAlpha = 1f;
                } else {
                    rating = GameConstants.StarRating.MID;
                    float midFactor = rating.timeFactor;
                    if(!(elapsed <= reference * midFactor)) {
                        // the lost star fades out during one second
                        if(elapsed <= reference * midFactor + 1000f) {
                            // For one second past the MID limit the second star fades with the
                            // same tenth-of-a-second ramp; after that the rating drops to LOW.
                            midStarAlpha = 1f - ((elapsed / 100) % 10) * 0.1f;
                        } else {
                            rating = GameConstants.StarRating.LOW;
                        }
                        highStarAlpha = 1f;
                        thresholdAlpha = 1f;
                    } else {
                        threshold = (long)(reference * midFactor);
                        if(reference * midFactor - 5000f <= elapsed) {
                            thresholdAlpha = ((elapsed / 100) % 10) * 0.1f;
                        } else {
                            thresholdAlpha = 1f;
                        }
                        // Keeps HIGH for one second past its limit so the top star can fade.
                        // Example with a HIGH limit of 20000: elapsed 20500 gives alpha 1 - 0.5 =
                        // 0.5.
                        if(elapsed <= reference * highFactor + 1000f) {
                            highStarAlpha = 1f - ((elapsed / 100) % 10) * 0.1f;
                            rating = GameConstants.StarRating.HIGH;
                        } else {
                            highStarAlpha = 1f;
                        }
                    }
                }
            } else {
                long elapsed = elapsedTime;
                long reference = stage.clearTime;
                float highFactor = GameConstants.StarRating.HIGH.timeFactor;
                if(!(elapsed <= reference * highFactor)) {
                    rating = GameConstants.StarRating.MID;
                    float midFactor = rating.timeFactor;
                    if(elapsed <= reference * midFactor) {
                        threshold = (long)(reference * midFactor);
                    } else {
                        rating = GameConstants.StarRating.LOW;
                    }
                } else {
                    threshold = (long)(reference * highFactor);
                    rating = GameConstants.StarRating.HIGH;
                }
                highStarAlpha = 1f;
                thresholdAlpha = 1f;
            }

            // The first star always draws; the second and third are added by ordinal. This relies
            // on StarRating declaring MID after the lowest rating and HIGH after MID.
            float starCenter = mid_end + margin + digit_height;
            float iSize = digit_height * 0.8f;
            float iSpacing = digit_height * 0.2f;
            GlRenderHelper.drawTextureBounds(gl, starCenter-iSize, digitCenter + iSpacing, starCenter + iSpacing, digitCenter-iSize, GameImages.dialogImage.getTextureId(), GameImages.dialogImage.icon1, 1, 1f, 1f, 1f);
            if(rating.ordinal() >= GameConstants.StarRating.MID.ordinal())
                GlRenderHelper.drawTextureBounds(gl, starCenter-iSpacing, digitCenter + iSpacing, starCenter + iSize, digitCenter-iSize, GameImages.dialogImage.getTextureId(), GameImages.dialogImage.icon2, 1, 1f, 1f, midStarAlpha);
            if(rating.ordinal() >= GameConstants.StarRating.HIGH.ordinal()) {
                float halfSize = digit_height * 0.5f;
                GlRenderHelper.drawTextureBounds(gl, starCenter-halfSize, digitCenter + iSize, starCenter + halfSize, digitCenter-iSpacing, GameImages.dialogImage.getTextureId(), GameImages.dialogImage.icon3, 1, 1f, 1f, highStarAlpha);
            }

            if(optionEnabled)
                hintLabel.drawTextSimple(gl, centerX - margin, digitCenter, 0f, GlRenderHelper.TextAlign.RIGHT, 1, 1, 1f, 1f);
            else {
                GlRenderHelper.drawTimeText(gl, timeRight, digitCenter, timerHeight, timerHeight, screen.numberFont, elapsedTime, -0.38f, false, GlRenderHelper.NumberAlign.RIGHT, 1, 1, 1f, 1f);
                // Once elapsed time passes the MID limit, threshold is 0, so the practice text is
                // shown in its place.
                if(elapsedTime > stage.clearTime * GameConstants.StarRating.MID.timeFactor) {
                    titleLabel.textSize = digit_height;
                    titleLabel.drawTextSimple(gl, thresholdRight, thresholdY, 0f, GlRenderHelper.TextAlign.RIGHT, 1, 1, 1f, 1f);
                } else {
                    GlRenderHelper.drawTimeText(gl, thresholdRight, thresholdY, digit_height, digit_height, screen.numberFont, threshold, -0.38f, false, GlRenderHelper.NumberAlign.RIGHT, 1, thresholdAlpha, thresholdAlpha, 1f);
                }
            }

        } else if(stage.stageType == GameConstants.StageType.EPISODE_LOCK || stage.stageType == GameConstants.StageType.WORLD_LOCK) {
            float vertMargin = height * 0.2f;
            float exactTop = top - vertMargin;
            float exactBottom = bottom + vertMargin;
            float barHeight = exactTop - exactBottom;

            float border_width = 50f * barHeight / 154f;
            float midStart = border_width + exactLeft;
            float midEnd = exactRight - border_width;
            GlRenderHelper.drawTextureRegion(gl, exactLeft, exactTop, midStart, exactBottom, sprite.getTextureId(), barStart, 410, 50, 154, 2048, 1, 1, 1f, 1f);
            GlRenderHelper.drawTextureRegion(gl, midStart, exactTop, midEnd, exactBottom, sprite.getTextureId(), barMid, 410, 20, 154, 2048, 1, 1, 1f, 1f);
            GlRenderHelper.drawTextureRegion(gl, midEnd, exactTop, exactRight, exactBottom, sprite.getTextureId(), barEnd, 410, 50, 154, 2048, 1, 1, 1f, 1f);

            float timerRight = exactRight - 0.22f * barHeight;
            float timerCenter = exactTop - barHeight / 2f;
            float timerHeight = barHeight * 0.7f;

            float insetX = 11f * barHeight / 154f;
            float insetY = 7f * barHeight / 154f;
            float gaugeLeft = exactLeft + insetX;
            float gaugeTop = exactTop - insetY;
            float gaugeRight = exactRight - insetX;
            float gaugeBottom = exactBottom + insetY;
            float gaugeWidth = gaugeRight - gaugeLeft;
            float gaugeHeight = gaugeTop - gaugeBottom;
            float capWidth = gaugeHeight * 20f / 140f;
            float gaugeMidWidth = gaugeWidth - capWidth * 2f;

            // setTimerState takes LOCK again while it is held, which Java allows because monitors
            // are reentrant. Its PAUSE path clamps remainingTime to zero before onTimeUp is
            // called.
            if(state == TimerState.IN_PROGRESS) {
                synchronized (LOCK) {
                    long now = System.currentTimeMillis();
                    long elapsed = elapsedTime = now - elapsedBase + startOffset;
                    if(stage.unlocked && (remainingTime = stage.duration - elapsed) <= 0L) {
                        setTimerState(TimerState.PAUSE, now);
                        resultCallback.onTimeUp();
                    }
                }
            }

            // Grows totalTime by extendStep per frame until remainingTime reaches stage.duration -
            // elapsedTime. It then pins totalTime to the stage duration, and digitCount follows so
            // the slash layout widens with the total.
            if(state == TimerState.EXTENDING) {
                if(remainingTime < stage.duration - elapsedTime) {
                    totalTime += extendStep;
                    remainingTime = totalTime - elapsedTime;
                } else {
                    totalTime = stage.duration;
                    remainingTime = totalTime - elapsedTime;
                }
                digitCount = digitCount(totalTime);
            }

            // The fill width is the remaining fraction of the gauge. Example: 30000 of 60000 ms on
            // a 200-unit gauge fills 100 units.
            float remainingWidth = gaugeWidth * (float)((double)remainingTime / totalTime);
            boolean pastStartCap = remainingWidth > capWidth;
            float endCapStart = capWidth + gaugeMidWidth;
            boolean pastMid = remainingWidth > endCapStart;
            if(remainingWidth > 0f) {
                // The fill is drawn as up to three pieces. Caps are 20 texels wide in the texture,
                // and the source width is cut in proportion to a partly filled cap. Example:
                // gaugeHeight 140 gives capWidth 20; with gaugeWidth 200, endCapStart is 180. A
                // fill of 190 draws a full start cap, the middle from 20 to 180, and 10 source
                // texels of the end cap.
                float startWidth = Math.min(remainingWidth, capWidth);
                GlRenderHelper.drawTextureRegion(gl, gaugeLeft, gaugeTop, gaugeLeft + startWidth, gaugeBottom, sprite.getTextureId(), this.fillStart, 417, (int) (startWidth * 20f / capWidth), 140, 2048, 1, 1, 1f, 1f);
            }
            if(pastStartCap) GlRenderHelper.drawTextureRegion(gl, gaugeLeft + capWidth, gaugeTop, gaugeLeft + Math.min(remainingWidth, endCapStart), gaugeBottom, sprite.getTextureId(), this.fillMid, 417, 20, 140, 2048, 1, 1, 1f, 1f);
            if(pastMid) GlRenderHelper.drawTextureRegion(gl, gaugeRight - capWidth, gaugeTop, gaugeLeft + remainingWidth, gaugeBottom, sprite.getTextureId(), this.fillEnd, 417, (int) ((remainingWidth - endCapStart) * 20f / capWidth), 140, 2048, 1, 1, 1f, 1f);

            float iconSize = gaugeHeight * 0.7f;
            float halfIcon = iconSize / 2f;
            float iconTop = gaugeBottom + halfIcon;
            float iconBottom = iconTop - iconSize;
            float lowIconLeft = gaugeLeft - halfIcon;
            // Each lock marker sits (1 - lockFactor) of the gauge width from the left edge, offset
            // left by half an icon so the icon centres there.
            float midIconLeft = lowIconLeft + (1f - GameConstants.StarRating.MID.lockFactor) * gaugeWidth;
            float highIconLeft = lowIconLeft + gaugeWidth * (1f - GameConstants.StarRating.HIGH.lockFactor);

            GlRenderHelper.drawTextureBounds(gl, lowIconLeft, iconTop, lowIconLeft + iconSize, iconBottom, sprite.getTextureId(), sprite.sprite1836x918w62, 1, 1f, 1f, 1f);
            float markerLeft = iconSize / 4f;
            float markerRight = iconSize * 3f / 4f;
            GlRenderHelper.drawTextureBounds(gl, midIconLeft + markerLeft, gaugeTop, midIconLeft + markerRight, gaugeBottom, sprite.getTextureId(), sprite.sprite2022x918w26, 1, 1f, 1f, 1f);
            GlRenderHelper.drawTextureBounds(gl, midIconLeft, iconTop, midIconLeft + iconSize, iconBottom, sprite.getTextureId(), sprite.sprite1898x918w62, 1, 1f, 1f, 1f);
            GlRenderHelper.drawTextureBounds(gl, highIconLeft + markerLeft, gaugeTop, highIconLeft + markerRight, gaugeBottom, sprite.getTextureId(), sprite.sprite2022x918w26, 1, 1f, 1f, 1f);
            GlRenderHelper.drawTextureBounds(gl, highIconLeft, iconTop, highIconLeft + iconSize, iconBottom, sprite.getTextureId(), sprite.sprite1960x918w62, 1, 1f, 1f, 1f);

            // The pulse is skipped once remainingTime is zero.
            if((state == TimerState.PAUSE && remainingTime != 0L) || (state == TimerState.PAUSING && remainingTime != 0L) || (state == TimerState.NOT_YET_STARTED && elapsedTime != 0L && remainingTime != 0L)) {
                float percent;
                float pulseX = exactLeft + barHeight * 2f / 3f;
                float pulseY = (top + bottom) / 2f;
                float pulseSize = barHeight * 0.8f;
                GlRenderHelper.drawCenteredTexture(gl, pulseX, pulseY, pulseSize, pulseSize, sprite.getTextureId(), sprite.sprite1633x103w100, 1, 1, 1, 1f);
                percent = (float)blinkFrame / 15f;
                float size = pulseSize * (1.5f * percent + 1f);

                GlRenderHelper.drawCenteredTexture(gl, pulseX, pulseY, size, size, sprite.getTextureId(), sprite.sprite1633x103w100, 1, 1, 1, 1f - percent);

                blinkFrame = blinkFrame > 60 ? 0 : blinkFrame + 1;
            }

            // Rounds up to whole seconds, so 12001 ms shows as 13000 and 500 ms as 1000. The
            // readout shows zero only at exactly zero.
            long timeSec = AppUtils.helper.ceilToLong(remainingTime / 1000.0) * 1000L;

            float fontHeight = 0.6f * timerHeight;
            // Leaves room for the total on the right: digitCount + 2 character widths of
            // 0.62*fontHeight each. With 3 digits that is 3.1 font heights.
            float remainingRight = timerRight - 0.62f * fontHeight * (digitCount + 2);
            float totalCenter = timerCenter - (timerHeight - fontHeight) / 3f;

            GlRenderHelper.drawTimeText(gl, remainingRight, timerCenter, timerHeight, timerHeight, screen.numberFont, timeSec, -0.38f, false, GlRenderHelper.NumberAlign.RIGHT, 1, 1, 1f, 1f);
            slashLabel.textSize = fontHeight;
            slashLabel.drawTextSimple(gl, remainingRight + fontHeight/2f, totalCenter, 0f, GlRenderHelper.TextAlign.CENTER, 1, 1, 1f, 1f);
            GlRenderHelper.drawTimeText(gl, timerRight, totalCenter, fontHeight, fontHeight, screen.numberFont, totalTime, -0.38f, false, GlRenderHelper.NumberAlign.RIGHT, 1, 1, 1f, 1f);
        }

        gl.glDisable(GL10.GL_BLEND);
    }

    /**
     * Starts the slide-in from frame 0 and shows the view; update drives the motion.
     */
    @Override
    public synchronized void refresh() {
        transition = FrameListener.FrameEvent.FRAME_IN;
        frameCount = 0;
        setVisible(true);
    }

    @Override
    protected void release() {
        titleLabel.invalidate();
        slashLabel.invalidate();
        timeLabel.invalidate();
        hintLabel.invalidate();
    }

    private MapStage stage;

    /**
     * onTimeUp is called from draw, inside LOCK, after the timer has been switched to PAUSE.
     */
    public interface ResultListener {
        void onSelect(GameEffect.EffectType effect);
        void onTimeUp();
    }


    /**
     * onTick gets the milliseconds since the last NOT_YET_STARTED or PAUSE switch; onPause gets no
     * arguments.
     */
    public interface TickListener {
        void onTick(long waitTime);
        void onPause();
    }

}

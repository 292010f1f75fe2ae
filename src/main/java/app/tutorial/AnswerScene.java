/*
 * Shows a tutorial question dialog laid out in the 1280 by 1920 units passed to the frame base. It
 * has a title taken from the current MapStage, a body that switches between a hint layout with a
 * clear-time badge and a plain layout, and three animated buttons. Releasing a button reports 1,
 * -1 or 3 to the selection callback. setQuestion must run before the first draw, because draw
 * reads the stage, and it starts the slide-in. slideIn and slideOutRight start slide-outs; when
 * one ends, the leaving and side flags are handed to the draw callback. A separate overlay
 * animation, started by resetAnimation, dims the dialog and holds off button presses while it
 * runs.
 */
package app.tutorial;

import com.talderix.nyanberplace.R;
import android.content.Context;
import android.graphics.Typeface;
import android.opengl.GLES10;

import javax.microedition.khronos.opengles.GL10;

import app.assets.Assets;
import app.game.menu.ButtonPanel;
import app.game.menu.MapStage;
import app.gltext.AnimatedButton;
import app.gltext.GlRenderHelper;
import app.gltext.GlSlidePanel;
import app.gltext.LayoutDirection;
import app.gltext.TextCache;
import app.gltext.TextureRegion;
import app.images.GameImages;
import app.ui.BorderedFrame;

public class AnswerScene extends BorderedFrame {

    /**
     * Supplies numberFont, whose texture goes to the frame base, whose offsetZ scales the badge
     * box and which draws the clear-time number.
     */
    private final Assets config;
    private final Typeface typeface;

    private final AnimatedButton leftButton;
    private final AnimatedButton centerButton;
    private final AnimatedButton rightButton;

    /**
     * Both flags are only recorded here and read back in onFrameOutEnd. slideIn sets leaving to
     * true and slideOutRight sets it to false.
     */
    private boolean leaving;
    private boolean leftSide;

    /**
     * animating, animFrame and the leftover field animTick are independent. animating and
     * animFrame drive the dimming overlay, while animTick drives the close-button pulse on every
     * draw whatever the overlay state.
     */
    private boolean animating;
    private int animFrame;
    private int animTick;

    /**
     * Chosen per question in setQuestion. It switches the body between the hint layout and the
     * plain layout, and it also enables or disables the center button.
     */
    private boolean showHints;
    private MapStage question;
    private LayoutDirection.Callback selectListener;
    private GlSlidePanel.DrawCallback spriteTouchListener;

    /**
     * titleText is the only cache whose text changes, once per setQuestion. The others hold fixed
     * resource strings, two of them at 0.8 of the base size.
     */
    private final TextCache titleText;
    private final TextCache choiceOne;
    private final TextCache choiceTwo;
    private final TextCache nextText;
    private final TextCache hintText;
    private final TextCache stepText;
    private final TextCache closeText;

    /**
     * fontSize is the 140-unit base fitted by height to the typeface. boxSize is 140 times the
     * number font's offsetZ and is used as both sides of the clear-time badge.
     */
    private final float fontSize;
    private final float boxSize;

    AnswerScene(Context context, Typeface typeface, int width, int height, Assets config) {
        super(context, width, ButtonPanel.getFrameY(width, height), 1280, 1920, 0.93f, GameImages.dialogImage, config.numberFont.texture, GameImages.informationImage);
        this.config = config;
        this.typeface = typeface;

        float defaultSize = 140;
        fontSize = GlRenderHelper.fitTextSizeByHeight(typeface, defaultSize);
        boxSize = defaultSize * config.numberFont.offsetZ;

        titleText = createTextSprite("", fontSize, typeface);
        choiceOne = createTextSprite(getString(R.string.tutorial_choice_one), fontSize, typeface);
        choiceTwo = createTextSprite(getString(R.string.learn_ready), fontSize * 0.8f, typeface);
        nextText = createTextSprite(getString(R.string.tutorial_next), fontSize, typeface);
        hintText = createTextSprite(getString(R.string.hint_flash), fontSize, typeface);
        stepText = createTextSprite(getString(R.string.ranking_step), fontSize * 0.8f, typeface);
        closeText = createTextSprite(getString(R.string.resultpage_close), fontSize, typeface);

        // Button centers and heights are in frame units. The left button is at (1180, 100), the
        // center button at (980, 100) and the pulsing close button near the bottom at (640, 1580).
        leftButton = new AnimatedButton(1180, 100, AnimatedButton.ScaleBy.HEIGHT, 200, new TextureRegion[]{GameImages.dialogImage.tile3, GameImages.dialogImage.tile7});
        leftButton.dirty = LayoutDirection.ltrLayout;
        centerButton = new AnimatedButton(980, 100, AnimatedButton.ScaleBy.HEIGHT, 160, new TextureRegion[]{GameImages.dialogImage.tile1, GameImages.dialogImage.tile8});
        rightButton = new AnimatedButton(640, 1580, AnimatedButton.ScaleBy.HEIGHT, 200, new TextureRegion[]{GameImages.dialogImage.midPanel4});

        setDoubled(true);
    }

    /**
     * Starts a slide-out to the right. Clearing leaving tells the draw callback, through
     * onFrameOutEnd, that this exit was not a slideIn.
     */
    public void slideOutRight() {
        leaving = false;
        super.startFrameOut(GlSlidePanel.Side.RIGHT);
    }

    /**
     * Despite its name, this also starts a frame-out (to the left). It sets leaving and stores the
     * side flag so that onFrameOutEnd can pass both to the draw callback.
     */
    void slideIn(boolean leftSide) {
        leaving = true;
        this.leftSide = leftSide;
        super.startFrameOut(GlSlidePanel.Side.LEFT);
    }

    /**
     * Restarts the dimming overlay from frame 0. draw advances animFrame once per drawn frame and
     * clears animating at frame 300.
     */
    void resetAnimation() {
        animFrame = 0;
        animating = true;
    }

    public MapStage getQuestion() {
        return question;
    }

    public void setSelectListener(LayoutDirection.Callback callback) {
        selectListener = callback;
    }

    public void setSpriteTouchListener(GlSlidePanel.DrawCallback callback) {
        spriteTouchListener = callback;
    }

    /**
     * Loads a stage and starts the slide-in from the left. It also cancels any running overlay, so
     * the dialog starts fully opaque and can take input.
     */
    public void setQuestion(MapStage stageQ, boolean showHints) {
        question = stageQ;
        this.showHints = showHints;
        setHidden(!showHints);
        titleText.text = question.getLabel(getContext());
        // The title size is the width-fitted size for 1060 units, capped at fontSize. A short
        // title keeps the base size; a long one shrinks until it fits.
        float fontSizeCap = GlRenderHelper.fitTextSizeByWidth(titleText.text, typeface, 1060);
        setTextSize(titleText, (fontSizeCap < fontSize) ? fontSizeCap : fontSize);
        titleText.invalidate();

        centerButton.setEnabled(showHints);
        // Resetting all three buttons clears any pressed or animated state left over from the
        // previous question.
        centerButton.reset();
        leftButton.reset();
        rightButton.reset();

        animating = false;
        super.startFrameIn(GlSlidePanel.Side.LEFT);
    }

    @Override
    public void onFrameOutEnd() {
        // The draw callback must be set before any frame-out finishes; it is called without a null
        // check.
        spriteTouchListener.onEnd(this, leaving, leftSide);
    }

    @Override
    public boolean onTouchCancel(float x, float y) {
        // Tries the buttons in a fixed order: center, then left, then right. It stops at the first
        // one that reports a release, and does nothing while the frame is sliding.
        if (!isAnimating() && !releaseItem(centerButton) && !releaseItem(leftButton)) {
            releaseItem(rightButton);
        }
        return true;
    }

    @Override
    public boolean onTouchDown(float x, float y) {
        if (!isAnimating()) {
            // While the overlay is before its fade-out (frame 285), a tap jumps to the fade-out
            // instead of pressing a button. Once the overlay is fading, taps are ignored until it
            // ends.
            if (animating && animFrame < 285) {
                animFrame = 285;
            } else if (!animating && !pressItem(centerButton, x, y) && !pressItem(leftButton, x, y)) {
                pressItem(rightButton, x, y);
            }
        }
        return true;
    }

    @Override
    public boolean onTouchMove(float x, float y) {
        if (!isAnimating() && !dragItemOut(centerButton, x, y)) {
            if (!dragItemOut(leftButton, x, y)) {
                dragItemOut(rightButton, x, y);
            }
        }
        return true;
    }

    @Override
    public boolean onTouchUp(float x, float y) {
        if (!isAnimating()) {
            // Center reports 1, left reports -1 and right reports 3. Only the first button that
            // accepts the click is reported, using the same order as press and cancel.
            if (clickItem(centerButton, x, y)) {
                selectListener.onChange(this, 1);
            } else if (clickItem(leftButton, x, y)) {
                selectListener.onChange(this, -1);
            } else if (clickItem(rightButton, x, y)) {
                selectListener.onChange(this, 3);
            }
        }
        return true;
    }

    @Override
    protected void draw(GL10 gl) {
        super.draw(gl);
        gl.glEnable(GLES10.GL_BLEND);
        gl.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);

        // Dim the dialog while the overlay animation fades in, holds and fades out
        float alpha;
        // Overlay level a goes from 0 to 1 over frames 0–15, holds at 1, falls back to 0 over
        // frames 285–299, and reaches 0 at frame 300, where the overlay ends.
        if (animating) {
            if (animFrame <= 15) {
                alpha = animFrame / 15f;
            } else if (animFrame >= 300) {
                animating = false;
                alpha = 0;
            } else {
                alpha = (animFrame >= 285) ? 1f - (animFrame - 285) / 15f : 1f;
            }
            // Maps the overlay level a to dialog alpha 1 − 7a/8, so the dialog never drops below
            // 1/8. For example, frame 10 gives a = 0.667 and alpha ≈ 0.417, and frame 290 gives
            // the same value on the way out.
            alpha = 1f - 7 * alpha / 8f;
            animFrame++;
        } else {
            alpha = 1f;
        }

        // The same alpha fades the frame and every element drawn below, so the whole dialog dims
        // together.
        setAlpha(alpha);
        int texId = GameImages.dialogImage.getTextureId();
        drawItem(gl, centerButton, texId, 0, 1f, 1f, 1f, alpha);
        drawItem(gl, leftButton, texId, 0, 1f, 1f, 1f, alpha);

        drawTileRect(gl, 640, 630, 998.39996F, 665.6F, GameImages.informationImage.getTextureId(), GameImages.informationImage.bottomRegion, 1f, 1f, 1f, alpha);
        drawTextCentered(gl, titleText, 640, 260, GlRenderHelper.TextAlign.CENTER, 0f, 26f / 64f, 23f / 64f, 51f / 256f, alpha);
        drawBottomStrip(gl, 640, 1166.6666F, 920, 200, GameImages.dialogImage.getTextureId(), alpha);
        // The hint layout shows two markers, the first choice label and the stage's clear time
        // right-aligned at x 930. The plain layout shows a single centered line.
        if (showHints) {
            drawTextCentered(gl, nextText, 640, 1166.6666F, GlRenderHelper.TextAlign.CENTER, 0.03f, 1f, 1f, 1f, alpha);
            float markerWidth = GameImages.dialogImage.tall1.getWidthOverHeight() * 160;
            drawTileRect(gl, 280, 960, markerWidth, 160, texId, GameImages.dialogImage.tall1, 1f, 1f, 1f, alpha);
            drawTileRect(gl, 1000, 960, markerWidth, 160, texId, GameImages.dialogImage.tall2, 1f, 1f, 1f, alpha);
            drawTextCentered(gl, choiceOne, 350, 960, GlRenderHelper.TextAlign.LEFT, 0f, 26f / 64f, 23f / 64f, 51f / 256f, alpha);
            drawBadge(gl, 930, 960, boxSize, boxSize, config.numberFont, question.clearTime, GlRenderHelper.NumberAlign.RIGHT, 0f, 26f / 64f, 23f / 64f, 51f / 256f, alpha);
        } else {
            drawTextCentered(gl, hintText, 640, 1166.6666F, GlRenderHelper.TextAlign.CENTER, 0.03f, 1f, 1f, 1f, alpha);
            drawTextCentered(gl, choiceTwo, 640, 960, GlRenderHelper.TextAlign.CENTER, 0f, 26f / 64f, 23f / 64f, 51f / 256f, alpha);
        }
        // The step label and its icon appear only for unlocked stages, in either layout.
        if (question.unlocked) {
            drawTileRect(gl, 280, 1373.3333F, 200, 200, texId, GameImages.dialogImage.button2, 1f, 1f, 1f, alpha);
            drawTextCentered(gl, stepText, 400, 1373.3333F, GlRenderHelper.TextAlign.LEFT, 0f, 26f / 64f, 23f / 64f, 51f / 256f, alpha);
        }

        // Pulse the close button over a 65-frame cycle
        float tick = animTick / 64f;
        // animTick climbs to 65 and then wraps to 0. The next line folds tick into a triangle wave
        // that peaks at animTick 32.
        animTick = (animTick > 64) ? 0 : (animTick + 1);
        tick = (tick <= 0.5f) ? (2f * tick) : (1f - 2f * (tick - 0.5f));
        // The pulse multiplies alpha by 0.7 + tick. For example, animTick 16 gives tick 0.5 and a
        // factor of 1.2, so the close button can go above the dialog's own alpha.
        drawItem(gl, rightButton, texId, 0, 1f, 1f, 1f, alpha * (0.7f + tick));
        drawItemCenterText(gl, closeText, rightButton, GlRenderHelper.TextAlign.CENTER, 0.03f, 1f, 1f, 1f, alpha * (0.7f + tick));
        gl.glDisable(GLES10.GL_BLEND);
    }

    @Override
    protected void onPreUpdate() {
        // Advances each button's press animation once per update, separately from the per-draw
        // counters.
        centerButton.advanceAnimation();
        leftButton.advanceAnimation();
        rightButton.advanceAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back follows the same rule as a tap during the overlay: it skips to the fade-out.
        // Otherwise, when nothing is animating, it reports -1, the same as the left button.
        if (animating && animFrame < 285) {
            animFrame = 285;
        } else if (!animating && !isAnimating()) {
            selectListener.onChange(this, -1);
        }
    }

    @Override
    protected void release() {
        // Invalidates all seven text caches, the same call setQuestion uses after changing the
        // title.
        titleText.invalidate();
        choiceOne.invalidate();
        choiceTwo.invalidate();
        nextText.invalidate();
        hintText.invalidate();
        stepText.invalidate();
        closeText.invalidate();
    }
}

/*
 * Shows a dialog panel that slides in, names a map stage, states a move count and offers five
 * animated buttons whose taps reach a press listener as integer codes. show() fills the title and
 * message, resets the buttons and slides the panel in from the left. draw() then renders each
 * frame: it dims everything through a fade while startEntryAnimation() is in effect, and it pulses
 * the centre button. The side applyAlignment() slides out toward, and the countingDown and
 * timeLimitMillis values that onFrameOutEnd() reports, come from whichever of setIdle(),
 * startCountUp() or startCountDown() ran last. Every touch handler returns true and skips its work
 * while the panel is animating.
 */
package app.tutorial;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.talderix.firebase.CrashlyticsLogger;
import com.talderix.nyanberplace.R;

import javax.microedition.khronos.opengles.GL10;

import app.assets.Assets;
import app.game.menu.MapStage;
import app.gltext.AnimatedButton;
import app.gltext.GlRenderHelper;
import app.gltext.GlSlidePanel;
import app.gltext.LayoutDirection;
import app.gltext.Language;
import app.gltext.TextCache;
import app.gltext.TextWrapper;
import app.gltext.TextureRegion;
import app.images.CardLayout;
import app.images.GameImages;
import app.images.SpriteAtlas;
import app.ui.BoundedFrame;
import app.util.AppUtils;

public class TimeUpOverlay extends BoundedFrame {
    /**
     * One paint shared by all instances, so the last constructor to run sets its typeface and
     * size; show() uses it only to measure where the message wraps.
     */
    private final static TextPaint textPaint = new TextPaint();
    private final Assets settings;
    private final Typeface typeface;
    private final float textSize;
    private final float bigTextSize;
    private final TextCache titleText;
    private final TextCache subtitleText;
    private final TextCache messageText;
    private final TextCache valueText;
    private final TextCache cancelLabel;
    private final TextCache okLabel;
    private final AnimatedButton downButton;
    private final AnimatedButton upButton;
    private final AnimatedButton centerButton;
    private final AnimatedButton cancelButton;
    private final AnimatedButton okButton;
    private final int pulseCount;
    /**
     * Side passed to startFrameOut by applyAlignment(): LEFT after construction or setIdle(),
     * RIGHT after either start method.
     */
    private GlSlidePanel.Side alignment;
    /**
     * True while the entrance fade runs; draw() clears it once animFrame reaches 300.
     */
    private boolean entering;
    private int animFrame;
    /**
     * Counter for the centre button's pulse; draw() wraps it so one cycle spans 66 frames.
     */
    private int frameIndex;
    private LayoutDirection.Callback pressListener;
    private GlSlidePanel.DrawCallback finishListener;
    /**
     * Number of lines the message wraps to; draw() uses it to choose between a single strip and a
     * tiled frame.
     */
    private int lineCount;
    private boolean countingDown;
    private long timeLimitMillis;

    TimeUpOverlay(Context ctx, Typeface typeface, int viewW, int viewH, Assets gameSettings) {
        super(ctx, viewW, viewH, 1280f, 1920f, 0.93f, GameImages.dialogImage, gameSettings.numberFont.texture, GameImages.informationImage);
        SpriteAtlas dialogImage = GameImages.dialogImage;

        this.settings = gameSettings;
        this.alignment = GlSlidePanel.Side.LEFT;
        this.typeface = typeface;

        // Base size fitted to a height of 140; the title, message, value text and labels are all
        // scaled from it.
        textSize = GlRenderHelper.fitTextSizeByHeight(typeface, 140f);
        bigTextSize = gameSettings.numberFont.offsetZ * 140f;

        Language appLang = Language.fromCode(getString(R.string.language));

        titleText = super.createTextSprite("", textSize, typeface);
        subtitleText = super.createTextSprite(getString(R.string.app_dialog_subtitle), textSize * 0.8f, typeface);
        messageText = super.createAlignedTextSprite("", textSize * 0.8f, typeface, appLang, GlRenderHelper.LineAlign.CENTER, 950f, 1f);
        float sizeD = textSize * 0.55f;
        float sizeE = textSize * 0.65f;
        float sizeF = textSize * 0.8f;
        float valueTextSize;
        float cancelTextSize;
        // Label sizes depend on the language
        switch (appLang) {
            // Trace: for fr, it and ru the cancel and OK labels use 0.55 × textSize and the value
            // text 0.8 ×; ar uses 0.8 × and full size; any language not listed uses 0.65 × and
            // full size.
            case ar:
                cancelTextSize = sizeF;
                valueTextSize = textSize;
                break;
            case fr:
            case it:
            case ru:
                cancelTextSize = sizeD;
                valueTextSize = sizeF;
                break;
            case in:
            case ms:
            case nl:
            case pt:
                cancelTextSize = sizeE;
                valueTextSize = sizeF;
                break;
            default:
                cancelTextSize = sizeE;
                valueTextSize = textSize;
                break;
        }
        // The value text starts formatted with 3. Only it and the two labels get the
        // language-dependent sizes.
        valueText = super.createTextSprite(getFormattedString(R.string.app_time_count_down, 3L), valueTextSize, typeface);
        cancelLabel = super.createTextSprite(getString(R.string.app_dialog_cancel), cancelTextSize, typeface);
        okLabel = super.createTextSprite(getString(R.string.app_dialog_ok), cancelTextSize, typeface);

        // Up and down get two texture regions each; the other buttons get one. All positions share
        // the coordinate space of the draw calls below.
        upButton = new AnimatedButton(980f, 100f, AnimatedButton.ScaleBy.HEIGHT, 160f, new TextureRegion[]{dialogImage.tile1, dialogImage.tile8});
        upButton.dirty = LayoutDirection.ltrLayout;
        downButton = new AnimatedButton(1180f, 100f, AnimatedButton.ScaleBy.HEIGHT, 200f, new TextureRegion[]{dialogImage.tile3, dialogImage.tile7});
        downButton.dirty = LayoutDirection.ltrLayout;
        centerButton = new AnimatedButton(640f, 1430f, AnimatedButton.ScaleBy.HEIGHT, 200f, new TextureRegion[]{dialogImage.wideBanner2});
        cancelButton = new AnimatedButton(390f, 1660f, AnimatedButton.ScaleBy.HEIGHT, 200f, new TextureRegion[]{dialogImage.narrowStrip1});
        okButton = new AnimatedButton(890f, 1660f, AnimatedButton.ScaleBy.HEIGHT, 200f, new TextureRegion[]{dialogImage.narrowStrip3});
        pulseCount = 7;

        // The paint is set to the message text's own size (0.8 × textSize) scaled to the screen,
        // so wrapping measured in show() matches the rendered message.
        TextPaint tp = textPaint;
        tp.setAntiAlias(true);
        tp.setTextSize(super.scaleToScreen(textSize * 0.8f));
        tp.setTypeface(typeface);

        super.setDoubled(true);
    }

    public void setIdle() {
        this.countingDown = false;
        this.alignment = GlSlidePanel.Side.LEFT;
    }

    void startCountUp() {
        this.countingDown = true;
        // Counting up starts from a limit of zero.
        this.timeLimitMillis = 0L;
        this.alignment = GlSlidePanel.Side.RIGHT;
    }

    void startCountDown() {
        this.countingDown = true;
        // 3 × 60 × 1000 = 180000 ms, i.e. a three-minute limit.
        this.timeLimitMillis = 3 * 60 * 1000L;
        this.alignment = GlSlidePanel.Side.RIGHT;
    }

    void startEntryAnimation() {
        // Restarts the fade from frame 0; each draw() call then advances animFrame by one.
        this.animFrame = 0;
        this.entering = true;
    }

    public void applyAlignment() {
        // Slides out toward the current alignment side; onFrameOutEnd() runs when that slide
        // finishes.
        super.startFrameOut(this.alignment);
    }

    public void setPressListener(LayoutDirection.Callback listener) {
        this.pressListener = listener;
    }

    public void setFinishListener(GlSlidePanel.DrawCallback listener) {
        this.finishListener = listener;
    }

    /* Methods */
    public void show(MapStage mapStage, int moveProgress) {
        // Update title
        this.titleText.text = mapStage.getLabel(getContext());
        // Width-fitted size for the title at 1060 units. The next line keeps the smaller of it and
        // textSize, so short titles keep the normal size and only long ones shrink.
        float adjustedWidth = GlRenderHelper.fitTextSizeByWidth(titleText.text, typeface, 1060f);

        super.setTextSize(titleText, adjustedWidth < this.textSize ? adjustedWidth : this.textSize);

        // Trace: 1 picks the singular string; 7 formats the plural string with 7; anything up to
        // 20, including zero or negatives, takes the plural branch; 21 and above use one fixed
        // string.
        if (moveProgress == 1) {
            messageText.text = getString(R.string.app_moves_first);
        } else if (moveProgress <= 20) {
            messageText.text = getFormattedString(R.string.app_moves_plural, moveProgress);
        } else {
            messageText.text = getString(R.string.app_moves_many);
        }
        // Wraps at the same 950-unit width as the message sprite. The line count is newlines + 1,
        // so a message with two line breaks counts 3 lines and gets the tiled frame.
        String wrapped = TextWrapper.wrap(Language.fromCode(getString(R.string.language)), messageText.text, textPaint, super.scaleToScreen(950f)).toString();
        this.lineCount = AppUtils.helper.countChar(wrapped, '\n') + 1;

        // Both sprites had their text or size changed above, so they are invalidated.
        titleText.invalidate();
        messageText.invalidate();

        // Animated buttons
        upButton.reset();
        downButton.reset();
        centerButton.reset();
        cancelButton.reset();
        okButton.reset();

        // Stops any fade left running from an earlier showing. The panel always enters from the
        // left, whatever the alignment.
        this.entering = false;
        super.startFrameIn(GlSlidePanel.Side.LEFT);

        CrashlyticsLogger.logVerbose("TimeUpDialog show");
    }

    @Override
    public void onFrameOutEnd() {
        // The listener must be set with setFinishListener() first; if it is null, this throws
        // NullPointerException.
        this.finishListener.onEnd(this, false, countingDown, timeLimitMillis);
    }

    @Override
    public boolean onTouchCancel(float touchX, float touchY) {
        if (this.isAnimating()) return true;

        // The chain stops at the first button that accepts the release, so at most one button is
        // released.
        if (!releaseItem(upButton)
                && !releaseItem(downButton)
                && !releaseItem(centerButton)
                && !releaseItem(cancelButton)) {
            releaseItem(okButton);
        }

        return true;
    }

    @Override
    public boolean onTouchDown(float touchX, float touchY) {
        if (this.isAnimating()) return true;

        // A tap during the fade jumps to frame 285, the start of the 15-frame return to full
        // brightness. Later frames are left alone, so repeated taps don't restart it.
        if (this.entering) {
            if (animFrame < 285) {
                animFrame = 285;
            }
        } else if (!pressItem(upButton, touchX, touchY)
                && !pressItem(downButton, touchX, touchY)
                && !pressItem(centerButton, touchX, touchY)
                && !pressItem(cancelButton, touchX, touchY)) {
            pressItem(okButton, touchX, touchY);
        }

        return true;
    }

    @Override
    public boolean onTouchMove(float touchX, float touchY) {
        if (this.isAnimating()) return true;

        if (!dragItemOut(upButton, touchX, touchY)) {
            if (!dragItemOut(downButton, touchX, touchY)) {
                if (!dragItemOut(centerButton, touchX, touchY)) {
                    if (!dragItemOut(cancelButton, touchX, touchY)) {
                        dragItemOut(okButton, touchX, touchY);
                    }
                }
            }
        }

        return true;
    }

    @Override
    public boolean onTouchUp(float touchX, float touchY) {
        if (this.isAnimating()) return true;

        // Codes sent: up 1, down -1, centre 5, cancel 3, OK 4. onBackPressed() also sends -1. A
        // null press listener throws here.
        if (clickItem(upButton, touchX, touchY)) {
            this.pressListener.onChange(this, 1);
        } else if (clickItem(downButton, touchX, touchY)) {
            this.pressListener.onChange(this, -1);
        } else if (clickItem(centerButton, touchX, touchY)) {
            this.pressListener.onChange(this, 5);
        } else if (clickItem(cancelButton, touchX, touchY)) {
            this.pressListener.onChange(this, 3);
        } else if (clickItem(okButton, touchX, touchY)) {
            this.pressListener.onChange(this, 4);
        }

        return true;
    }

    /* Render */
    @Override
    protected void draw(GL10 gl) {
        // Super pre-draw
        super.draw(gl);

        // Enable transparency
        gl.glEnable(GL10.GL_BLEND);
        // Premultiplied-alpha blending: source colour is added as is and the destination is scaled
        // by 1 − source alpha.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // Calculate alpha
        float entranceProgress;
        // Trace: frames 0–15 ramp the value 0→1, frames 16–284 hold 1, frames 285–299 fall back
        // toward 0, and frame 300 ends the fade with 0. For example, frame 290 gives 1 − 5/15 ≈
        // 0.667.
        if (this.entering) {
            if (animFrame <= 15) {
                entranceProgress = animFrame / 15f;
            } else if (animFrame >= 300) {
                this.entering = false;
                entranceProgress = 0f;
            } else if (animFrame >= 285) {
                entranceProgress = 1f - (animFrame - 285) / 15f;
            } else {
                entranceProgress = 1f;
            }
            // Maps the fade value to an alpha between 1 and 0.125: frame 0 gives 1, the hold gives
            // 0.125, and frame 290 gives 1 − 0.667 × 0.875 ≈ 0.417.
            entranceProgress = 1f - (entranceProgress * 0.875f);
            animFrame++;
        } else {
            entranceProgress = 1f;
        }
        this.setAlpha(entranceProgress);

        // Up button
        SpriteAtlas dialogImage = GameImages.dialogImage;
        drawItem(gl, upButton, dialogImage.getTextureId(), 0, 1, 1, 1, entranceProgress);

        // Down button
        this.drawItem(gl, this.downButton, dialogImage.getTextureId(), 0, 1, 1, 1, entranceProgress);

        // Background
        CardLayout informationImage = GameImages.informationImage;
        // Background card, drawn after the up and down buttons so it covers them where they
        // overlap.
        drawTileRect(gl, 630f, 570f, 1075.2f, 716.8f,
                informationImage.getTextureId(),
                informationImage.topRegion, 1, 1, 1, entranceProgress);

        drawTextCentered(gl, titleText,
                640f, 260f, GlRenderHelper.TextAlign.CENTER, 0f,
                0.40625f, 0.359375f, 0.19921875f, entranceProgress);
        drawTextCentered(gl, subtitleText,
                640f, 900f, GlRenderHelper.TextAlign.CENTER, 0f,
                0.40625f, 0.359375f, 0.19921875f, entranceProgress);

        // Message frame
        if (lineCount <= 1) {
            this.drawBottomStrip(gl, 640f, 1165f,
                    1020f, 200f, dialogImage.getTextureId(), entranceProgress);
        } else {
            drawAltTiledFrame(gl, 640f, 1165f, 1020f, 150f, lineCount, dialogImage.getTextureId(), entranceProgress);
        }
        this.drawTextAligned(gl, messageText, 640f, 1165f, GlRenderHelper.TextAlign.CENTER, GlRenderHelper.VerticalAlign.CENTER, 0.03f, 1, 1, 1, entranceProgress);

        // Pulsing center button
        int intFrameIndex = frameIndex++;
        float frameValue = (intFrameIndex / 64F);
        if (intFrameIndex > 64) frameIndex = 0;
        if (frameValue <= 0.5f) {
            frameValue = 0.7f + (2F * frameValue);
        } else {
            frameValue = 0.7f + (1F - (2F * (frameValue - 0.5f)));
        }
        // The pulse multiplies the entrance alpha, so the centre button, its text, number and icon
        // brighten and dim together.
        this.drawItem(gl, centerButton, dialogImage.getTextureId(), 0, 1, 1, 1, frameValue * entranceProgress);
        drawItemText(gl, valueText, centerButton, -140f, 0f, GlRenderHelper.TextAlign.CENTER, 0.03f, 1, 1, 1, frameValue * entranceProgress);

        // Time numbers
        drawItemIconAt(gl,
                centerButton, 260f, 0f,
                bigTextSize, bigTextSize,
                settings.numberFont, pulseCount, true,
                GlRenderHelper.NumberAlign.CENTER, true,
                0.03f, 1, 1, 1, frameValue * entranceProgress);

        drawItemTileRect(gl, centerButton,
                360f, 0f, 120f, 120f,
                dialogImage.getTextureId(), dialogImage.square9, 1, 1, 1, frameValue * entranceProgress);

        // Cancel button
        this.drawItem(gl, cancelButton, dialogImage.getTextureId(), 0, 1, 1, 1, entranceProgress);
        // Cancel and OK share the same icon region and label offset; only their background strips
        // differ.
        drawItemTileRect(gl, cancelButton, 145f, 0f, 124f, 124f, dialogImage.getTextureId(), dialogImage.button2, 1, 1, 1, entranceProgress);
        drawItemText(gl, cancelLabel, cancelButton, -48f, 0f, GlRenderHelper.TextAlign.CENTER, 0.03f, 1, 1, 1, entranceProgress);

        // OK button
        this.drawItem(gl, okButton, dialogImage.getTextureId(), 0, 1, 1, 1, entranceProgress);
        drawItemTileRect(gl, okButton, 145f, 0f, 124f, 124f, dialogImage.getTextureId(), dialogImage.button2, 1, 1, 1, entranceProgress);
        drawItemText(gl, okLabel, okButton, -48f, 0f, GlRenderHelper.TextAlign.CENTER, 0.03f, 1, 1, 1, entranceProgress);

        // Disable transparency
        gl.glDisable(GL10.GL_BLEND);
    }

    @Override
    protected void onPreUpdate() {
        // Steps every button's animation once per update, independent of drawing.
        upButton.advanceAnimation();
        downButton.advanceAnimation();
        centerButton.advanceAnimation();
        cancelButton.advanceAnimation();
        okButton.advanceAnimation();
    }

    /* Update */
    @Override
    public void onBackPressed() {
        // During the fade, Back acts like a tap and skips ahead. Otherwise, when the panel is not
        // sliding, it sends the same -1 code as the down button.
        if (this.entering) {
            if (animFrame < 285) {
                animFrame = 285;
            }
        } else if (!this.isAnimating()) {
            this.pressListener.onChange(this, -1);
        }
    }

    @Override
    protected void release() {
        // Update images
        titleText.invalidate();
        subtitleText.invalidate();
        messageText.invalidate();
        valueText.invalidate();
        cancelLabel.invalidate();
        okLabel.invalidate();
    }
}

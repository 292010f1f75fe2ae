/*
 * Shows a scrollable confirmation dialog on a bordered GL frame, made of a title, a long body
 * label and one button. The owner calls setListener, then layoutBody to size the scroll range and
 * slide the frame in from the top, and alignTopLayout slides it back out. Touches move the button
 * through press, drag and click. Either a click or a back press reports -1 to the listener. Every
 * input handler ignores events while the frame animates.
 */
package app.dialog;

import app.gltext.AnimatedButton;
import app.gltext.AnimatedButton.ScaleBy;
import app.gltext.GlRenderHelper;
import app.gltext.GlRenderHelper.LineAlign;
import app.gltext.GlRenderHelper.TextAlign;
import app.gltext.GlRenderHelper.VerticalAlign;
import app.gltext.GlSlidePanel.CachedText;
import app.gltext.GlSlidePanel.Orientation;
import app.gltext.GlSlidePanel.Side;
import app.gltext.Language;
import app.gltext.LayoutDirection;
import app.gltext.TextCache;
import app.gltext.TextureRegion;

import app.images.GameImages;

import app.ui.BorderedFrame;
import app.ui.BorderedFrame.FrameColor;

import android.content.Context;
import android.graphics.Typeface;

import com.talderix.nyanberplace.R;

import javax.microedition.khronos.opengles.GL10;

public class ConfirmScene extends BorderedFrame {

    private final TextCache titleLabel;
    private final CachedText bodyLabel;
    /**
     * Top of the scrolling body band; layoutBody and draw both read it, so the scroll range and
     * the drawn text stay in step.
     */
    private final float bodyY;
    private final AnimatedButton actionButton;
    private LayoutDirection.Callback listener;

    ConfirmScene(Context context, Typeface subtitlePaint, Typeface paint, int width, int height) {
        super(context, width, height, 1280f, 1920f, 0.93f, GameImages.dialogImage);
        float standardTextSize = GlRenderHelper.fitTextSizeByHeight(subtitlePaint, 140f);
        float headerTextSize = GlRenderHelper.fitTextSizeByHeight(paint, 140f);
        Language language = Language.fromCode(getString(R.string.language));

        titleLabel = createTextSprite(getString(R.string.remote_config_title), standardTextSize, subtitlePaint);
        // Body text is set at 65% of the size fitted for the header typeface.
        bodyLabel = createAlignedLabel(getString(R.string.remote_config_body), headerTextSize * 0.65f, paint, language, LineAlign.LEFT, 940f, 1.1f);

        ScaleBy scaleByHeight = ScaleBy.HEIGHT;

        TextureRegion okInactive = GameImages.dialogImage.tile3;
        TextureRegion okActive = GameImages.dialogImage.tile7;
        TextureRegion[] frames = {
                okInactive,
                okActive
        };

        actionButton = new AnimatedButton(1180f, 100f, scaleByHeight, 200f, frames);
        actionButton.dirty = LayoutDirection.ltrLayout;

        bodyY = 320f;
        setOrientation(Orientation.VIRTICAL);
        setContentScale(0.5f);
        setDoubled(true);
        setColor(FrameColor.BEIGE);
    }

    public void alignTopLayout() {
        super.startFrameOut(Side.TOP);
    }

    public void setListener(LayoutDirection.Callback listener) {
        this.listener = listener;
    }

    public void layoutBody() {
        // The scroll range is the body's measured height minus the visible band from bodyY to
        // 1740, which is 1420 here. A body 1600 tall gives 180, and a body shorter than 1420 gives
        // a negative value.
        float h3 = measureText(bodyLabel);
        setVerticalStart(bodyY);
        setVerticalEnd(1740f);
        setMaxScroll(h3 - (1740f - bodyY));

        // Clears button state and alpha left from any earlier showing before the slide-in starts.
        actionButton.reset();
        setAlpha(1f);
        super.startFrameIn(Side.TOP);
    }

    @Override
    public boolean onTouchCancel(float x, float y) {
        // Events are consumed but ignored during the slide, so the button cannot be pressed
        // mid-animation.
        if (isAnimating()) {
            return true;
        }
        stopDrag();
        releaseItem(this.actionButton);
        return true;
    }

    @Override
    public boolean onTouchDown(float x, float y) {
        if (isAnimating()) {
            return true;
        }
        // Records the start point so later moves can be judged as a scroll drag.
        setTouchStart(x, y);
        pressItem(this.actionButton, x, y);
        return true;
    }

    @Override
    public boolean onTouchMove(float x, float y) {
        if (isAnimating()) {
            return true;
        }
        // Once the gesture counts as a scroll, the button press is dropped, so lifting the finger
        // scrolls instead of confirming.
        if (onDrag(x, y)) {
            releaseItem(this.actionButton);
        }
        dragItemOut(this.actionButton, x, y);
        return true;
    }

    @Override
    public boolean onTouchUp(float x, float y) {
        if (isAnimating()) {
            return true;
        }
        releaseFling(x, y);
        if (clickItem(this.actionButton, x, y)) {
            // listener must be set before a click reaches here; -1 matches what the back key
            // reports.
            listener.onChange(this, -1);
        }
        return true;
    }

    @Override
    protected void draw(GL10 gl) {
        super.draw(gl);

        gl.glEnable(GL10.GL_BLEND);
        // ONE with ONE_MINUS_SRC_ALPHA is premultiplied-alpha blending, so the textures and colors
        // drawn here are expected to be premultiplied.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        drawItem(gl, this.actionButton, GameImages.dialogImage.getTextureId(), 0, 1f, 1f, 1f, 1f);

        drawTextCentered(gl, titleLabel, 640f, 220f, TextAlign.CENTER, 0f, 0.40625f, 0.359375f, 0.19921875f, 1f);

        drawLabelCentered(gl, bodyLabel, 640f, bodyY, TextAlign.CENTER, VerticalAlign.TOP, 0f, 0.40625f, 0.359375f, 0.19921875f, 1f);

        drawScrollBarMirrored(gl, 1160f, 10f, 0.8f, 0f, 0.8f, 0.5f);

        // Blending is switched off again so later drawing starts without it.
        gl.glDisable(GL10.GL_BLEND);
    }

    @Override
    protected void onPreUpdate() {
        actionButton.advanceAnimation();
    }

    @Override
    public void onBackPressed() {
        if (isAnimating()) {
            return;
        }
        // listener must already be set here as well.
        listener.onChange(this, -1);
    }

    @Override
    protected void release() {
        titleLabel.invalidate();
        bodyLabel.invalidate();
    }
}

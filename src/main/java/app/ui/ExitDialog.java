/*
 * Shows a pause or quit dialog: an icon, a title, and three buttons whose choices go to a
 * LayoutDirection.Callback as -1, 2 or 3. show fills the texts for the chosen ExitOption and
 * slides in from the given side, which it keeps in returnAction. dismiss, close and open use
 * returnAction to animate out. open sets keepOpen to true and the others set it to false, and
 * onFrameOutEnd passes that flag to the DrawCallback. The extra button's alpha pulses on a frame
 * counter that advances on each draw call.
 */
package app.ui;

import com.talderix.nyanberplace.R;
import android.content.Context;
import android.graphics.Typeface;

import javax.microedition.khronos.opengles.GL10;

import app.gltext.AnimatedButton;
import app.gltext.GlRenderHelper;
import app.gltext.GlSlidePanel;
import app.gltext.LayoutDirection;
import app.gltext.TextCache;
import app.gltext.TextureRegion;
import app.images.GameImages;

public class ExitDialog extends BorderedFrame {

    /**
     * title and message start empty because show sets them. subtitle keeps its watchad string for
     * good.
     */
    public ExitDialog(Context context, Typeface systemFont, int width, int height) {
        super(context, width, height, 1280f, 1400f, 0.93f, GameImages.dialogImage);
        float textScale = GlRenderHelper.fitTextSizeByHeight(systemFont, 140f);
        title = createTextSprite("", textScale, systemFont);
        message = createTextSprite("", textScale, systemFont);
        subtitle = createTextSprite(getString(R.string.watchad), textScale, systemFont);
        setOffsetY(120f);
        setOffsetX(60f);
        yesButton = new AnimatedButton(1120f, 220f, AnimatedButton.ScaleBy.HEIGHT, 200f,
                new TextureRegion[]{GameImages.dialogImage.tile3, GameImages.dialogImage.tile7});
        yesButton.dirty = LayoutDirection.ltrLayout;
        noButton = new AnimatedButton(640f, 830f,
                AnimatedButton.ScaleBy.HEIGHT, 200f, new TextureRegion[]{GameImages.dialogImage.midPanel2});
        extraButton = new AnimatedButton(640f, 1040f,
                AnimatedButton.ScaleBy.HEIGHT, 200f, new TextureRegion[]{GameImages.dialogImage.midPanel4});
        setEmblemSize(0.7f);
    }
    /**
     * Chooses the icon and the title and message strings in show.
     */
    public static enum ExitOption {

        PAUSE, QUIT
    };
    /**
     * Stays null until show has run at least once.
     */
    private TextureRegion icon;
    private final TextCache message;
    private final TextCache title;
    private final TextCache subtitle;
    private final AnimatedButton yesButton;
    private final AnimatedButton noButton;
    private final AnimatedButton extraButton;
    /**
     * Counts draw calls for the pulse, cycling from 0 to 65.
     */
    private int frame;
    private LayoutDirection.Callback actionListener;
    private GlSlidePanel.DrawCallback handler;
    /**
     * Only show assigns this, so dismiss, close and open need show to have run first.
     */
    private GlSlidePanel.Side returnAction;
    /**
     * Given to the handler when the slide-out finishes: true after open, false after dismiss or
     * close.
     */
    private boolean keepOpen;

    /**
     * Does the same as close.
     */
    public void dismiss() {
        keepOpen = false;
        super.startFrameOut(returnAction);
    }

    /**
     * With immediate set, the handler is told to stay open at once, with no animation. Otherwise
     * the frame animates toward the side opposite the one it came from, and onFrameOutEnd later
     * reports true.
     */
    public void open(boolean immediate) {
        keepOpen = true;
        if (immediate) {
            handler.onEnd(this, true);
        } else {
            super.startFrameOutDefault(returnAction.opposite(), true);
        }
    }

    public void close() {
        keepOpen = false;
        super.startFrameOut(returnAction);
    }

    public void setListener(LayoutDirection.Callback actionListener) {
        this.actionListener = actionListener;
    }

    public void setHandler(GlSlidePanel.DrawCallback handler) {
        this.handler = handler;
    }

    public void show(ExitOption exitOption, boolean multiplayer, boolean isPaused, GlSlidePanel.Side from) {
        // The multiplayer flag is passed straight to setHidden.
        setHidden(multiplayer);
        switch (exitOption) {
            case PAUSE:
                icon = GameImages.dialogImage.square2;
                title.text = getString(R.string.pauseTitle);
                message.text = getString(R.string.pauseMsg);
                break;
            case QUIT:
                icon = GameImages.dialogImage.square1;
                title.text = getString(R.string.exitTitle);
                message.text = getString(R.string.exitMsg);
                break;
        }
        title.invalidate();
        message.invalidate();
        yesButton.reset();
        noButton.reset();
        extraButton.reset();
        // Restores full opacity, because every draw call below multiplies its color by alpha.
        setAlpha(1);
        returnAction = from;
        // Only a paused game gets the animated slide-in. Otherwise a zero duration makes the
        // dialog appear at once.
        if (isPaused) {
            super.startFrameIn(from);
        } else {
            super.startFrameInWithDuration(from, 0);
        }
    }

    @Override
    public void onFrameOutEnd() {
        // Tells the handler whether the dialog should stay up, based on the last open, close or
        // dismiss.
        handler.onEnd(this, keepOpen);
    }

    @Override
    public boolean onTouchCancel(float x, float y) {
        if (!isAnimating() && !releaseItem(yesButton) && !releaseItem(noButton)) {
            releaseItem(extraButton);
        }
        return true;
    }

    @Override
    public boolean onTouchDown(float x, float y) {
        if (!isAnimating() && !pressItem(yesButton, x, y) && !pressItem(noButton, x, y)) {
            pressItem(extraButton, x, y);
        }
        return true;
    }

    @Override
    public boolean onTouchMove(float x, float y) {
        if (!isAnimating() && !dragItemOut(yesButton, x, y) && !dragItemOut(noButton, x, y)) {
            dragItemOut(extraButton, x, y);
        }
        return true;
    }

    @Override
    public boolean onTouchUp(float x, float y) {
        if (!isAnimating()) {
            // yes sends -1, no sends 2 and extra sends 3. Only the first button that accepts the
            // click reports.
            if (clickItem(yesButton, x, y)) {
                actionListener.onChange(this, -1);
            } else if (clickItem(noButton, x, y)) {
                actionListener.onChange(this, 2);
            } else if (clickItem(extraButton, x, y)) {
                actionListener.onChange(this, 3);
            }
        }
        return true;
    }

    @Override
    protected void draw(GL10 gl) {
        super.draw(gl);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // Draws the 200 by 200 icon chosen by show, centered at 640, 400.
        drawTileRect(gl, 640f, 400, 200, 200,
                GameImages.dialogImage.getTextureId(), icon, 1f, 1f, 1f, alpha);
        drawTextCentered(gl, title, 640f, 600, GlRenderHelper.TextAlign.CENTER, 0, 416f / 1024, 368f / 1024, 204f / 1024, alpha);
        drawItem(gl, yesButton, GameImages.dialogImage.getTextureId(), 0, 1f, 1f, 1f, alpha);
        drawItem(gl, noButton, GameImages.dialogImage.getTextureId(), 0, 1f, 1f, 1f, alpha);
        // The pause or exit message is drawn as the label of noButton.
        drawItemCenterText(gl, message, noButton, GlRenderHelper.TextAlign.CENTER, 0.03f, 1f, 1f, 1f, alpha);
        // pulse the extra button's alpha in a repeating cycle
        float deltax = ((float) frame) / 64;
        // frame runs from 0 to 65 before wrapping to 0, so deltax ranges over 0 to 65/64.
        if (frame > 64) {
            frame = 0;
        } else {
            frame++;
        }
        // Triangle wave: frame 0 gives 0.7, frame 32 (0.5) gives 1.7, frame 64 gives 0.7 again,
        // and frame 65 gives 1 - 2 * 0.515625 + 0.7 = 0.66875.
        if (deltax <= 0.5f) {
            deltax = 0.7f + 2 * deltax;
        } else {
            deltax = 1 - 2 * (deltax - 0.5f) + 0.7f;
        }
        // Scaling by the dialog's alpha makes the pulse fade along with the rest of the dialog.
        deltax *= alpha;
        drawItem(gl, extraButton, GameImages.dialogImage.getTextureId(), 0, 1f, 1f, 1f, deltax);
        drawItemCenterText(gl, subtitle, extraButton, GlRenderHelper.TextAlign.CENTER, 0.03f, 1f, 1f, 1f, deltax);
        gl.glDisable(GL10.GL_BLEND);
    }

    @Override
    protected void onPreUpdate() {
        // Advances each button's press animation once per update.
        yesButton.advanceAnimation();
        noButton.advanceAnimation();
        extraButton.advanceAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like yes and is ignored while the frame is animating.
        if (!isAnimating()) {
            actionListener.onChange(this, -1);
        }
    }

    @Override
    protected void release() {
        // Invalidates all three text caches when the frame releases its resources.
        title.invalidate();
        message.invalidate();
        subtitle.invalidate();
    }
}

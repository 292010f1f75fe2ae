/*
 * Shows a tutorial result box over the board. setResult fills the error and warning labels from a
 * SudokuGrid.Result, finds the first flagged cell, computes where the box should sit, and starts
 * an entry animation. update runs that animation over about ten frames by blending the box edges.
 * draw renders the box as a nine-piece frame, the result marks and labels once entry is done, and
 * two buttons; touches are ignored during entry. Releasing the main button starts a 300-frame
 * dimming cycle, and releasing the side button reports onChange(this, 1) to the listener.
 */
package app.tutorial;

import com.talderix.nyanberplace.R;
import android.content.Context;
import android.graphics.Typeface;

import com.talderix.opengl.Coordinate;

import javax.microedition.khronos.opengles.GL10;

import app.gltext.AnimatedButton;
import app.gltext.Easing;
import app.gltext.GlRenderHelper;
import app.gltext.GlView;
import app.gltext.Language;
import app.gltext.LayoutDirection;
import app.gltext.TextCache;
import app.gltext.TextureRegion;
import app.gltext.TouchListener;
import app.images.GameImages;
import app.images.SpriteSheet;
import sudoku.SudokuGrid;

public class ResultPanel extends GlView {

    /**
     * Holds the warning text; primaryLabel holds the error text.
     */
    private final TextCache secondaryLabel;
    private final TextCache primaryLabel;
    private final AnimatedButton mainButton;
    private final AnimatedButton sideButton;
    private final GridBoardView screen;
    /**
     * Drawn on top of sideButton.
     */
    private final TextCache titleLabel;

    /**
     * The current box edges, with top above bottom. They are written only by update, so they stay
     * at zero until entry has begun.
     */
    private float left;
    private float top;
    private float right;
    private float bottom;

    private final int index;
    /**
     * True when index is below blockSize, and it selects the placement branch in
     * computeTargetRect.
     */
    private final boolean hasNext;
    /**
     * targetRect is where the box ends up and currentRect is where entry starts; update blends
     * between the two.
     */
    private final Coordinate targetRect = new Coordinate();
    private final Coordinate currentRect = new Coordinate();

    /**
     * The first cell flagged in the latest result, or 0 if none is flagged.
     */
    private int selectedIndex;
    private LayoutDirection.Callback listener;

    private  boolean hasPrimary;
    private  boolean hasSecondary;

    private boolean entering;
    private int animFrame;
    /**
     * flashFrame counts the frames of the dimming cycle started by the main button.
     */
    private boolean flashing;
    private int flashFrame;

    ResultPanel(
            final Context context, final Typeface typeface, final int index,
            final int blockSize, final GridBoardView screen) {
        super(context, GameImages.gameImage, GameImages.dialogImage);

        this.index = index;
        hasNext = index < blockSize;

        // text layout scale
        final float cellHeight = TutorialOverlay.computeCellSize(
                index, blockSize, screen.getTop() - screen.getBottom());
        // Text lines fill at most 70% of a cell's height.
        final float maxTextHeight = 0.7f * cellHeight;

        final float lineHeight = GlRenderHelper.fitTextSizeByHeight(
                typeface, maxTextHeight);
        final Language language = Language.fromCode(getString(R.string.language));
        final float scale;
        // Russian shrinks only the title, to 80% of the line height.
        switch (language) {
            case ru: scale = 0.8f; break;
            default: scale = 1.0f; break;
        }

        // Labels are right-aligned when LayoutDirection.ltrLayout is true and left-aligned
        // otherwise, matching the mark placement in draw.
        final GlRenderHelper.LineAlign lineAlign = LayoutDirection.ltrLayout?
                GlRenderHelper.LineAlign.RIGHT: GlRenderHelper.LineAlign.LEFT;
        primaryLabel = new TextCache(
                "", lineHeight, typeface, language, lineAlign, 0.0f, 1.0f);
        secondaryLabel = new TextCache(
                "", lineHeight, typeface, language, lineAlign, 0.0f, 1.0f);

        titleLabel = new TextCache(getString(R.string.tutorial_cleared), lineHeight * scale, typeface);

        // Both buttons are sized by height to one cell. The main button uses two dialog tiles and
        // the side button one game sprite.
        mainButton = new AnimatedButton(
                0.0f, 0.0f, AnimatedButton.ScaleBy.HEIGHT, cellHeight, new TextureRegion[] {
                GameImages.dialogImage.tile1, GameImages.dialogImage.tile8});
        sideButton = new AnimatedButton(
                0.0f, 0.0f, AnimatedButton.ScaleBy.HEIGHT, cellHeight, new TextureRegion[] {
                GameImages.gameImage.sprite1224x304w270});
        this.screen = screen;

        super.setVisible(false);
    }

    /**
     * Reads selectedIndex, so setResult must set it before calling this method.
     */
    private void computeTargetRect() {
        final float visibleTop = screen.getTop();
        final float visibleBottom = screen.getBottom();
        final int blockSize = screen.blockSize;
        // The board height split into blockSize equal rows.
        final float blockHeight = (visibleTop - visibleBottom) / blockSize;
        final int rowOffset = selectedIndex / blockSize;

        // With a next block, the box spans from 3% to 97% of visibleBottom. Example: a
        // visibleBottom of 100 gives a bottom of 3 and a top of 97.
        if (hasNext) {
            targetRect.left = 0;
            targetRect.right = index;
            targetRect.top = visibleBottom - 0.03f * visibleBottom;
            targetRect.bottom = 0.03f * visibleBottom;

        } else {
            // Example with blockSize 9: cell 40 is in row 4, and 4 <= 9 / 2 = 4, so the box is
            // four rows tall and rests on the board's bottom edge. Cell 45 is in row 5, so the box
            // hangs four rows down from the top edge.
            if (rowOffset <= blockSize / 2) {
                targetRect.top = visibleBottom + blockHeight * 4;
                targetRect.bottom = visibleBottom;

            } else {
                targetRect.top = visibleTop;
                targetRect.bottom = visibleTop - blockHeight * 4;
            }
            targetRect.left = 0;
            targetRect.right = index;
        }
    }

    private void refreshButtons() {
        mainButton.advanceAnimation();
        sideButton.advanceAnimation();
    }

    @Override
    public synchronized void update() {
        refreshButtons();

        // Button animations advance every frame, and the edges only move while entering.
        if (entering) {
            float progress = Easing.IN_QUAD.ease((float) animFrame / 10);

            // animFrame runs from 0 to 10 along the IN_QUAD curve. On frame 11 progress is forced
            // to 1 and entry ends, so the box lands exactly on targetRect.
            if (animFrame > 10) {
                entering = false;
                progress = 1.0f;
            }

            left = currentRect.left + (targetRect.left - currentRect.left) * progress;
            top = currentRect.top + (targetRect.top - currentRect.top) * progress;
            right = currentRect.right + (targetRect.right - currentRect.right) * progress;
            bottom = currentRect.bottom + (targetRect.bottom - currentRect.bottom) * progress;

            animFrame++;
        }
    }

    /**
     * Routes both buttons' events to the given TouchListener.
     */
    protected void applyStyle(final TouchListener container) {
        mainButton.setListener(container);
        sideButton.setListener(container);
    }

    protected void setListener(final LayoutDirection.Callback listener) {
        this.listener = listener;
    }

    synchronized void setResult(SudokuGrid.Result result) {
        hasPrimary = result.errors > 0;
        // More than one error picks the plural string, exactly one picks the singular, and zero
        // leaves the label empty and hidden.
        primaryLabel.text =
                result.errors > 1? getString(R.string.tutorial_errors):
                result.errors > 0? getString(R.string.tutorial_error): "";
        // Invalidated so the cached text is rebuilt with the new string.
        primaryLabel.invalidate();

        hasSecondary = result.warnings > 0;
        secondaryLabel.text =
                result.warnings > 1? getString(R.string.tutorial_warnings):
                result.warnings > 0? getString(R.string.tutorial_warning): "";
        secondaryLabel.invalidate();

        // Zero is kept when no cell is flagged or the cells array is empty.
        selectedIndex = 0;
        for (int i = 0; i < result.cells.length; i++) {
            if (result.cells[i]) {
                selectedIndex = i;
                break;
            }
        }

        computeTargetRect();

        // Entry keeps the target's left and right and starts top and bottom at 0, so the box grows
        // vertically from the zero line to its target.
        currentRect.left = targetRect.left;
        currentRect.right = targetRect.right;
        currentRect.top = 0.0f;
        currentRect.bottom = 0.0f;
        animFrame = 0;
        entering = true;

        // Visibility and entry are reset on every call, so calling this again replays the entry.
        super.setVisible(true);
    }

    @Override
    public boolean onTouchCancel(float x, float y) {
        if (!entering) {
            if (mainButton.cancelPress()) return true;
            if (sideButton.cancelPress()) return true;
        }
        return true;
    }

    @Override
    public boolean onTouchDown(float x, float y) {
        if (!entering) {
            // A tap during the dimmed stretch, before frame 285, jumps straight to the 15-frame
            // fade back. While flashing, neither button accepts a press.
            if (flashing && flashFrame < 285) flashFrame = 285;
            else if (!flashing) {
                if (mainButton.press(x, y)) return true;
                if (sideButton.press(x, y)) return true;
            }
        }
        return true;
    }

    @Override
    public boolean onTouchMove(float x, float y) {
        if (!entering) {
            if (mainButton.dragOut(x, y)) return true;
            if (sideButton.dragOut(x, y)) return true;
        }
        return true;
    }

    @Override
    public boolean onTouchUp(float x, float y) {
        if (!entering) {
            // Only one button can claim a release: the main button starts the dimming cycle, and
            // the side button notifies the listener instead.
            if (mainButton.release(x, y)) {
                flashFrame = 0;
                flashing = true;
            } else if (sideButton.release(x, y)) {
                listener.onChange(this, 1);
            }
        }
        return true;
    }

    @Override
    protected void draw(GL10 gl) {
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        float alpha = this.alpha;

        // Flash timeline: frames 0 to 15 ramp the dimming up, frames 16 to 284 hold it, frames 285
        // to 299 ramp it down, and frame 300 ends the cycle.
        if (flashing) {
            float flashADlt = 0.0f;
            if (flashFrame <= 15) {
                flashADlt = (float) flashFrame / 15;

            } else if (flashFrame >= 300) {
                flashADlt = 0.0f;
                flashing = false;

            } else if (flashFrame >= 285) {
                flashADlt = 1.0f - (float) (flashFrame - 285) / 15;

            } else {
                flashADlt = 1.0f;
            }

            float blinkStrength = 0.875f;
            // At full strength, alpha drops to 12.5% of its value, for example from 1.0 to 0.125.
            alpha -= flashADlt * blinkStrength * alpha;
            flashFrame++;
        }

        // Corner pieces are squares of twice cornerSize, which is a fifth of the side button's
        // width. The edge pieces stretch between them, and the centre fills the rest.
        final float cornerSize = sideButton.width * 0.2f;
        final float widthW = cornerSize * 2;
        SpriteSheet sheet = GameImages.gameImage;

        // upper windows

        GlRenderHelper.drawTextureBounds(
                gl, left, top, left + widthW, top - widthW, sheet.getTextureId(), sheet.sprite1428x0w60,
                1.0f, 1.0f, 1.0f, alpha);
        GlRenderHelper.drawTextureBounds(
                gl, left + widthW, top, right - widthW, top - widthW, sheet.getTextureId(), sheet.sprite1488x0w20,
                1.0f, 1.0f, 1.0f, alpha);
        GlRenderHelper.drawTextureBounds(
                gl, right - widthW, top, right, top - widthW, sheet.getTextureId(), sheet.sprite1508x0w60,
                1.0f, 1.0f, 1.0f, alpha);

        // center windows

        GlRenderHelper.drawTextureBounds(
                gl, left, top - widthW, left + widthW, bottom + widthW, sheet.getTextureId(), sheet.sprite1428x60w60,
                1.0f, 1.0f, 1.0f, alpha);
        GlRenderHelper.drawTextureBounds(
                gl, left + widthW, top - widthW, right - widthW, bottom + widthW, sheet.getTextureId(), sheet.sprite1488x60w20,
                1.0f, 1.0f, 1.0f, alpha);
        GlRenderHelper.drawTextureBounds(
                gl, right - widthW, top - widthW, right, bottom + widthW, sheet.getTextureId(), sheet.sprite1508x60w60,
                1.0f, 1.0f, 1.0f, alpha);

        // lower windows

        GlRenderHelper.drawTextureBounds(
                gl, left, bottom + widthW, left + widthW, bottom, sheet.getTextureId(), sheet.sprite1428x80w60,
                1.0f, 1.0f, 1.0f, alpha);
        GlRenderHelper.drawTextureBounds(
                gl, left + widthW, bottom + widthW, right - widthW, bottom, sheet.getTextureId(), sheet.sprite1488x80w20,
                1.0f, 1.0f, 1.0f, alpha);
        GlRenderHelper.drawTextureBounds(
                gl, right - widthW, bottom + widthW, right, bottom, sheet.getTextureId(), sheet.sprite1508x80w60,
                1.0f, 1.0f, 1.0f, alpha);

        // result marks
        if (!entering) {
            // Marks are 40% of the side button's height, inset by 1.25 corner sizes from the top
            // and the reading-side edge.
            float smallWidth = sideButton.height;
            float markSize = smallWidth * 0.4f;
            float labelPadd = 1.25f * cornerSize;
            float markX = LayoutDirection.ltrLayout?
                    right - labelPadd - markSize: left + labelPadd + markSize;
            // The text starts one mark width past the mark's centre, on the side away from the
            // edge.
            float textX = LayoutDirection.ltrLayout? markX - markSize: markX + markSize;
            GlRenderHelper.TextAlign textAlign =
                    LayoutDirection.ltrLayout? GlRenderHelper.TextAlign.RIGHT:
                    GlRenderHelper.TextAlign.LEFT;
            float line1Y = top - labelPadd;

            // Warnings move down 1.6 button heights only when an error line is shown, so a result
            // with only warnings puts them on the first line.
            float line2Y = line1Y;
            if (hasPrimary) {
                line2Y -= smallWidth * 1.6f;
            }

            // The label width leaves room for the padding and a mark's width on both sides.
            float labelWidth = right - left - labelPadd*2 - markSize*2;
            float candleScale = 0.9f;

            if (hasPrimary) {
                // The mark's centre sits 0.9 mark sizes below the line top, because the text is
                // top-aligned.
                GlRenderHelper.drawCenteredTexture(
                        gl, markX, line1Y-markSize* candleScale,
                        markSize, markSize, sheet.getTextureId(), sheet.sprite1836x816w100,
                        1.0f, 87/255f, 87/255f, alpha);
                primaryLabel.width = labelWidth;
                primaryLabel.drawTextWrapped(
                        gl, textX, line1Y, 0.0f, textAlign, GlRenderHelper.VerticalAlign.TOP,
                        104/256f, 92/256f,51/256f, alpha);
            }

            if (hasSecondary) {
                GlRenderHelper.drawCenteredTexture(
                        gl, markX, line2Y-markSize* candleScale,
                        markSize, markSize, sheet.getTextureId(), sheet.sprite1836x816w100,
                        1.0f, 87/255f, 87/255f, alpha);
                secondaryLabel.width = labelWidth;
                secondaryLabel.drawTextWrapped(
                        gl, textX, line2Y, 0.0f, textAlign, GlRenderHelper.VerticalAlign.TOP,
                        104/256f, 92/256f,51/256f, alpha);
            }
        }

        // buttons

        mainButton.x = right - mainButton.width / 2.0f;
        // The main button's centre is inset from the top-right corner by half its width on both
        // axes.
        mainButton.y = top - mainButton.width / 2.0f;
        mainButton.draw(gl, GameImages.dialogImage.getTextureId(), 0, 1.0f, 1.0f, 1.0f, alpha);

        // The side button sits in the bottom corner on the same side as the marks, one cornerSize
        // in from the frame edge.
        if (LayoutDirection.ltrLayout) sideButton.x = left + sideButton.width / 2.0f + cornerSize;
        else sideButton.x = right - sideButton.width / 2.0f - cornerSize;
        sideButton.y = bottom + sideButton.height / 2.0f + cornerSize;
        sideButton.draw(gl, sheet.getTextureId(), 0, 1.0f, 1.0f, 1.0f, alpha);
        titleLabel.drawButton(gl, sideButton, 0.03f, GlRenderHelper.TextAlign.CENTER, 1.0f, 1.0f, 1.0f, alpha);

        gl.glDisable(GL10.GL_BLEND);
    }

    @Override
    protected void release() {
        // Invalidates all three text caches, including the title, whose text is set only in the
        // constructor.
        titleLabel.invalidate();
        primaryLabel.invalidate();
        secondaryLabel.invalidate();
    }
}

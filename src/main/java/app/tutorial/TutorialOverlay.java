/*
 * Runs a step-by-step tutorial on top of the puzzle board: it dims everything except the areas the
 * current stage exposes, points hand images at cells and controls, shows the stage text in an
 * animated frame, and drives the game through a GameController as pages change. startTutorial
 * marks the view as loading and starts an asynchronous page load in TutorialData. restart then
 * reads the loaded pages, enters stage 0 through advance and clears loading. advance and goBack
 * move stageIndex, replay or undo each stage's board actions and call showStage, which sets a new
 * frame target that update eases toward each frame while draw paints from the same fields. Touch
 * handlers offer each touch to the four buttons first and otherwise return shouldPassTouch's
 * result.
 */
package app.tutorial;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.talderix.firebase.CrashlyticsLogger;
import com.talderix.nyanberplace.R;
import com.talderix.opengl.Coordinate;

import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.opengles.GL10;

import app.game.GameConstants;
import app.game.GameConstants.PendingState;
import app.gltext.AnimatedButton;
import app.gltext.TouchableSprite;
import app.gltext.Easing;
import app.gltext.GlRenderHelper;
import app.gltext.GlView;
import app.gltext.Language;
import app.gltext.LayoutDirection;
import app.gltext.TextCache;
import app.gltext.TextureRegion;
import app.gltext.TouchListener;
import app.images.CardLayout;
import app.images.GameImages;
import app.images.SpriteSheet;
import logging.LogLevel;

public class TutorialOverlay extends GlView {

    /**
     * Id passed to startTutorial; it is only used in the completion and skip log messages.
     */
    private int tutorialId;
    /**
     * Last cell index chosen for a stage, from a page's checked cell or a tap accepted by
     * selectValue; showStage hands it to computeCoordinate so the frame can be placed relative to
     * that cell.
     */
    private int currentValue;

    /**
     * Screen size in pixels, fixed at construction and used for the full-width dimming strips and
     * frame placement.
     */
    private final int screenWidth;
    private final int screenHeight;
    /**
     * True when the screen is taller than wide; it selects the dimming layout in draw and the
     * default mirroring of the marker pointer.
     */
    private final boolean portrait;

    private final AnimatedButton helpButton;

    private final AnimatedButton previousButton;
    private final AnimatedButton nextButton;

    /**
     * Board this overlay registers itself with; its cellCount and blockSize drive every per-cell
     * loop below.
     */
    private final GridBoardView board;

    /**
     * Board edges captured once in the constructor, in a y-up space where top is greater than
     * bottom, as isInside assumes.
     */
    private final float boardLeft;
    private final float boardTop;
    private final float boardRight;
    private final float boardBottom;

    /**
     * Size of one cell, the board extent divided by blockSize; every cell rectangle is boardLeft +
     * column * cellWidth across and boardTop - row * cellHeight down.
     */
    private final float cellWidth;
    private final float cellHeight;

    /**
     * Rectangle of the number panel, taken from the top-left of dialPad and the bottom-right of
     * dialPadBeyond, so both pads count as one touch and dim area.
     */
    private final float panelLeft;
    private final float panelTop;
    private final float panelRight;
    private final float panelBottom;

    /**
     * Control rectangles used for pointing, dimming and touch gating; which one a stage points at
     * is chosen in drawOverlay.
     */
    private final DialPad leftMarker;
    private final DialPad rightMarker;
    private final DialPad upMarker;
    private final DialPad downMarker;
    private final DialPad cornerMarker;
    private final DialPad diagonalMarker;

    /**
     * Outer bounds of the control area that stays undimmed; its left edge comes from the num-lock
     * button in left-to-right layouts and from the back button otherwise.
     */
    private final float highlightLeft;
    private final float highlightTop;
    private final float highlightRight;
    private final float highlightBottom;

    /**
     * True from startTutorial until restart; while set, draw paints nothing and every touch
     * handler returns true without touching the buttons.
     */
    private boolean loading;
    /** The overlay alpha of the last frame, faded while help is pressed; the board tints hint cells with it. */
    private float hintAlpha;

    /**
     * Current page, -1 only between restart's reset and its first advance; lastStageIndex is the
     * final page, where the next button turns into the done button.
     */
    private int stageIndex;
    private int lastStageIndex;

    /**
     * Frame rectangle actually drawn this frame, moved by update from startCoord toward target.
     */
    private float left;
    private float top;
    private float right;
    private float bottom;
    /**
     * Frame position the current stage asks for; null before the first stage and after the overlay
     * is hidden or deactivated, which makes the next showStage start the frame from the bottom
     * edge.
     */
    private Coordinate target;

    /**
     * Frame position at the start of the current move; showStage copies the previous target into
     * it before computing the new one.
     */
    private final Coordinate startCoord = new Coordinate();
    /**
     * Update count since the current frame move began; update stops the move after frame 10.
     */
    private int animFrame;

    private boolean animating;
    /**
     * Set while goBack or advance is sending board actions; advance returns early while it is set
     * so a second advance cannot start in the middle of a step.
     */
    private boolean transitioning;
    /**
     * Set by a release on the help button; while set, drawOverlay fades the frame, hands and
     * buttons down and back, timed by pressFrames.
     */
    private boolean pressing;
    private int pressFrames;
    /**
     * Counts drawn frames and drives the 20-frame back-and-forth motion of the hand images.
     */
    private int pulseFrame;

    private final GameController gameController;
    /**
     * Page data for the current tutorial; created on the first startTutorial and reused
     * afterwards, with each list indexed by stageIndex.
     */
    private TutorialData level;

    private final AnimatedButton skipButton;
    private final TextCache progressText;
    private final TextCache titleText;
    private final TextCache previousLabel;
    private final TextCache nextLabel;
    private final TextCache doneLabel;

    /**
     * Texture of the previous button; computeIconSize also uses its aspect ratio so the back and
     * next buttons share one width.
     */
    private static final TextureRegion overlayTexture = GameImages.gameImage.sprite1224x204w270;

    TutorialOverlay(Context context, Typeface normalTypeface, Language language, int screenWidth, int screenHeight,
                    GameController controller, GridBoardView grid, DialPad dialPad, DialPad dialPadBeyond,
                    DialPad backButton, DialPad numLockButton, DialPad leftMarker,
                    DialPad rightMarker, DialPad upMarker, DialPad downMarker,
                    DialPad cornerMarker, DialPad diagonalMarker) {
        // Records the layout of the board and controls, builds the buttons and text caches sized
        // from the board, and starts hidden until startTutorial.
        super(context, GameImages.gameImage, GameImages.dialogImage, GameImages.informationImage);

        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        portrait = screenWidth < screenHeight;

        // Button height is one ninth of the board height, scaled by 0.8 or 0.9; the back and next
        // buttons then take the overlay texture's aspect ratio for their width.
        float buttonSize = computeCellSize(screenWidth, screenHeight, grid.getTop() - grid.getBottom());
        float backButtonWidth = computeIconSize(buttonSize);

        helpButton = new AnimatedButton(0, 0,
                AnimatedButton.ScaleBy.HEIGHT,
                buttonSize,
                GameImages.dialogImage.tile1, GameImages.dialogImage.tile8);

        previousButton = new AnimatedButton(0f, 0f, backButtonWidth, buttonSize, overlayTexture);
        nextButton = new AnimatedButton(0f, 0f, backButtonWidth, buttonSize, overlayTexture, GameImages.gameImage.sprite1224x304w270);

        gameController = controller;
        board = grid;
        // Lets the board read hint colors and hintAlpha from this overlay while it draws cells.
        board.setOverlay(this);

        boardLeft = grid.getLeft();
        boardTop = grid.getTop();
        boardRight = grid.getRight();
        boardBottom = grid.getBottom();

        cellWidth = (boardRight - boardLeft) / grid.blockSize;
        cellHeight = (boardTop - boardBottom) / grid.blockSize;

        panelLeft = dialPad.getLeft();
        panelTop = dialPad.getTop();
        panelRight = dialPadBeyond.getRight();
        panelBottom = dialPadBeyond.getBottom();

        this.leftMarker = leftMarker;
        this.rightMarker = rightMarker;
        this.upMarker = upMarker;
        this.downMarker = downMarker;
        this.cornerMarker = cornerMarker;
        this.diagonalMarker = diagonalMarker;

        highlightLeft = LayoutDirection.ltrLayout ? numLockButton.getLeft() : backButton.getLeft();
        highlightTop = backButton.getTop();
        highlightRight = rightMarker.getRight();
        highlightBottom = rightMarker.getBottom();

        // The skip button is 70% of the strip between the board top and the screen top; with a 210
        // px strip it is 147 px tall, and its centre sits a tenth of its width in from the left
        // edge, mirrored to the right edge for right-to-left layouts.
        float skipButtonHeight = ((float) screenHeight - boardTop) * 0.7f;
        float skipButtonWidth = skipButtonHeight * GameImages.gameImage.sprite1224x304w270.getWidthOverHeight();
        float headerX = skipButtonWidth / 2.0f + skipButtonWidth * 0.1f;

        if (!LayoutDirection.ltrLayout) {
            headerX = ((float) screenWidth) - headerX;
        }

        // Dividing by 2.1 instead of 2 puts the skip button just above the middle of the top
        // strip: with screenHeight 2000 and boardTop 1790 it lands at 1900 rather than 1895.
        float headerY = screenHeight - (((float) screenHeight - boardTop) / 2.1f);
        skipButton = new AnimatedButton(headerX, headerY, skipButtonWidth, skipButtonHeight, GameImages.gameImage.sprite1224x304w270);
        float headerTextHeight = skipButtonHeight * 0.7f;

        float titleTextHeight = GlRenderHelper.fitTextSizeByHeight(normalTypeface, headerTextHeight);

        float aspect;
        // Russian only shrinks the done label to 80% of the normal label height; every other
        // language keeps the full height.
        switch (language) {
            case ru:
                aspect = 0.80f;
                break;
            default:
                aspect = 1.00f;
                break;
        }

        String title = getString(R.string.tutorial_skip);
        titleText = new TextCache(title, titleTextHeight, normalTypeface);

        float textHeight = GlRenderHelper.fitTextSizeByHeight(normalTypeface, buttonSize * 0.7f);
        // Page text starts empty and is filled by showStage; it is aligned to the right in
        // left-to-right layouts so it sits on the side away from the next button.
        progressText = new TextCache("", textHeight, normalTypeface,
                language, LayoutDirection.ltrLayout
                ? GlRenderHelper.LineAlign.RIGHT : GlRenderHelper.LineAlign.LEFT, 0, 1);

        String textPrevious = getString(R.string.tutorial_previous);
        String textNext = getString(R.string.tutorial_next_page);
        String textDone = getString(R.string.tutorial_done);

        previousLabel = new TextCache(textPrevious, textHeight, normalTypeface);
        nextLabel = new TextCache(textNext, textHeight, normalTypeface);

        float doneTextHeight = textHeight * aspect;
        doneLabel = new TextCache(textDone, doneTextHeight, normalTypeface);

        // Stays hidden until startTutorial makes the view visible.
        setVisible(false);
    }

    /**
     * Linear membership test for the per-stage cell lists; a null list counts as containing
     * nothing, so a stage without a list marks no cells.
     */
    private boolean containsByte(byte[] values, byte target) {
        if (values == null) {
            return false;
        }
        for (byte value : values) {
            if (value == target) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws the foreground of a stage (hands on cells, a pointer at one control, the text frame
     * and the buttons), all faded by s unless noted. Called at the end of draw, which enabled
     * blending; this method disables it again when done.
     */
    private void drawOverlay(GL10 gl) {
        float s = alpha;

        // Help press timeline: 0 to 15 frames ramps the fade in, 16 to 284 holds it, 285 to 299
        // ramps it back, and 300 ends pressing. The fade takes at most 87.5% off s, so at frame
        // 290 the fade is 1 - 5/15 = 0.667 and a base alpha of 1 becomes 1 - 0.667 * 0.875 =
        // 0.417.
        if (pressing) {
            float alpha;

            if (pressFrames <= 15) {
                alpha = pressFrames / 15.0f;
            } else if (pressFrames >= 300) {
                pressing = false;
                alpha = 0;
            } else if (pressFrames >= 285) {
                alpha = 1.0f - (pressFrames - 285) / 15.0f;
            } else {
                alpha = 1.0f;
            }

            float diff = s * 0.875f;// from 1.0 to 0.125
            s -= (alpha * diff);
            ++pressFrames;
        }
        // Stored for the board, which tints hint cells with it through getHintAlpha, so the hints
        // fade together with the overlay.
        hintAlpha = s;

        // Each hand is two cells wide and keeps its sprite's aspect ratio.
        float size = cellWidth * 2.0f;
        float height = size * GameImages.gameImage.sprite1224x408w200.getHeightOverWidth();

        // Only cells in this stage's handed list get a hand; row and column come from dividing the
        // index by blockSize.
        for (int i = 0; i < board.cellCount; ++i) {
            if (containsByte(level.handedCellIndexes.get(stageIndex), (byte) i)) {
                int offsetY = i / board.blockSize;
                int offsetX = i % board.blockSize;

                float left;
                float top;
                TextureRegion region;

                // delta is a sawtooth from 0 to 0.152 cell widths over 20 frames; each branch adds
                // it in the direction away from the cell so the hand appears to tap.
                float delta = pulseFrame % 20;
                delta = delta * (0.008f * cellWidth);

                // In the last two columns the hand is drawn to the left of the cell with the
                // mirrored sprite so it stays on the board. With blockSize 9, cell 44 is row 4,
                // column 8: it is mirrored and, being on the middle row at the right edge, drawn
                // above the cell.
                boolean reflect = offsetX >= board.blockSize - 2;
                // The hand goes below the cell unless the cell is near the bottom or at the middle right edge.
                boolean placeBelow = (offsetY != (board.blockSize / 2) || offsetX <= board.blockSize - 3)
                        && offsetY < board.blockSize - 2;

                if (reflect) {
                    // Mirrored hand spans two columns to the left of the cell, nudged 6% of a cell
                    // toward it.
                    left = boardLeft + (offsetX - 2) * cellWidth + cellWidth * 0.06f - delta;

                    // Below: the hand's top sits just above the cell's bottom edge. Above: its
                    // bottom sits just below the cell's top edge, since top is raised by the full
                    // hand height.
                    if (placeBelow) {
                        top = boardTop - (offsetY + 1) * cellHeight + cellHeight * 0.06f - delta;
                        region = GameImages.gameImage.sprite1424x670wNeg200;
                    } else {
                        top = boardTop - offsetY * cellHeight - cellHeight * 0.06f + height + delta;
                        region = GameImages.gameImage.sprite1424x540wNeg200;
                    }
                } else {
                    // Unmirrored hand starts at the cell's right edge, nudged 6% of a cell back
                    // over it.
                    left = boardLeft + (offsetX + 1) * cellWidth - cellWidth * 0.06f + delta;

                    if (placeBelow) {
                        top = boardTop - (offsetY + 1) * cellHeight + cellHeight * 0.06f - delta;
                        region = GameImages.gameImage.sprite1224x670w200;
                    } else {
                        top = boardTop - offsetY * cellHeight - cellHeight * 0.06f + height + delta;
                        region = GameImages.gameImage.sprite1224x540w200;
                    }
                }

                GlRenderHelper.drawTextureBounds(gl, left, top, left + size, top - height,
                        GameImages.gameImage.getTextureId(), region, 1, 1, 1, s);
            }
        }

        // Picks at most one control to point at, in a fixed priority order from pencil down to the
        // diagonal marker. The pointer faces right in portrait, except that the pencil and
        // num-lock markers always use the left-facing sprite.
        boolean mirrorX = portrait;
        TouchableSprite activeMarker = null;

        if (level.buttonPencilVisible.get(stageIndex)) {
            mirrorX = false;
            activeMarker = leftMarker;
        } else if (level.buttonNumLockVisible.get(stageIndex)) {
            mirrorX = false;
            activeMarker = rightMarker;
        } else if (level.checkedNumbers.get(stageIndex)) {
            activeMarker = cornerMarker;
        } else if (level.buttonAutoPencilmarkVisible.get(stageIndex)) {
            activeMarker = upMarker;
        } else if (level.checkedIndexes.get(stageIndex)) {
            activeMarker = downMarker;
        } else if (level.assignIndexes.get(stageIndex)) {
            activeMarker = diagonalMarker;
        }

        // The pointer only pulses when the stage lets the player use the pencil, num-lock or
        // marker controls.
        boolean options = level.buttonPencilAbleFlags.get(stageIndex)
                || level.buttonNumLockAbleFlags.get(stageIndex)
                || level.buttonMarkerAbleFlags.get(stageIndex);

        if (activeMarker != null) {
            // Centre of the control, moved one control width to the side the pointer comes from.
            float offsetX = activeMarker.getLeft() + activeMarker.getRight();
            offsetX /= 2.0f;

            float width = activeMarker.getWidth();

            if (mirrorX) {
                offsetX += width;
            } else {
                offsetX -= width;
            }

            float offsetY = activeMarker.getTop() + activeMarker.getBottom();
            offsetY /= 2.0f;
            TextureRegion markerImage = mirrorX ? GameImages.gameImage.sprite1224x408w200 : GameImages.gameImage.sprite1424x408wNeg200;
            // Despite its name, markerX holds the pointer height: two cell widths times the
            // sprite's height-to-width ratio, used to centre the pointer vertically on the
            // control.
            float markerX = cellWidth * 2.0f;
            markerX *= GameImages.gameImage.sprite1224x408w200.getHeightOverWidth();

            float delta = 0f;

            if (options) {
                delta = pulseFrame % 20;
                delta = delta * (cellWidth * 0.008f);
            }

            float left = offsetX - (size / 2);
            left += mirrorX ? delta : -delta;
            float top = offsetY + (markerX / 2f);
            // The pointer is drawn at full opacity and does not take part in the help fade.
            GlRenderHelper.drawTextureBounds(gl, left, top, left + size, top - markerX, GameImages.gameImage.getTextureId(), markerImage, 1, 1, 1, 1);
        }

        // Advanced once per drawn frame, so the pulse speed follows the frame rate.
        ++pulseFrame;
        // The frame is nine-sliced from the animated left/top/right/bottom: corners are
        // cornerToTextGap square (40% of the next button's width), edges stretch between them, and
        // the centre fills the rest.
        float frameWidth = nextButton.width * 0.2f;
        float cornerToTextGap = frameWidth * 2.0f;
        GlRenderHelper.drawTextureBounds(gl, left, top, left + cornerToTextGap, top - cornerToTextGap, GameImages.gameImage.getTextureId(), GameImages.gameImage.sprite1428x0w60, 1, 1, 1, s);
        GlRenderHelper.drawTextureBounds(gl, left + cornerToTextGap, top, right - cornerToTextGap, top - cornerToTextGap, GameImages.gameImage.getTextureId(), GameImages.gameImage.sprite1488x0w20, 1, 1, 1, s);
        GlRenderHelper.drawTextureBounds(gl, right - cornerToTextGap, top, right, top - cornerToTextGap, GameImages.gameImage.getTextureId(), GameImages.gameImage.sprite1508x0w60, 1, 1, 1, s);
        GlRenderHelper.drawTextureBounds(gl, left, top - cornerToTextGap, left + cornerToTextGap, bottom + cornerToTextGap, GameImages.gameImage.getTextureId(), GameImages.gameImage.sprite1428x60w60, 1, 1, 1, s);
        GlRenderHelper.drawTextureBounds(gl, left + cornerToTextGap, top - cornerToTextGap, right - cornerToTextGap, bottom + cornerToTextGap, GameImages.gameImage.getTextureId(), GameImages.gameImage.sprite1488x60w20, 1, 1, 1, s);
        GlRenderHelper.drawTextureBounds(gl, right - cornerToTextGap, top - cornerToTextGap, right, bottom + cornerToTextGap, GameImages.gameImage.getTextureId(), GameImages.gameImage.sprite1508x60w60, 1, 1, 1, s);
        GlRenderHelper.drawTextureBounds(gl, left, bottom + cornerToTextGap, left + cornerToTextGap, bottom, GameImages.gameImage.getTextureId(), GameImages.gameImage.sprite1428x80w60, 1, 1, 1, s);
        GlRenderHelper.drawTextureBounds(gl, left + cornerToTextGap, bottom + cornerToTextGap, right - cornerToTextGap, bottom, GameImages.gameImage.getTextureId(), GameImages.gameImage.sprite1488x80w20, 1, 1, 1, s);
        GlRenderHelper.drawTextureBounds(gl, right - cornerToTextGap, bottom + cornerToTextGap, right, bottom, GameImages.gameImage.getTextureId(), GameImages.gameImage.sprite1508x80w60, 1, 1, 1, s);

        // Text is only drawn once the frame has stopped moving, inset 1.25 frame widths and
        // wrapped to the frame width minus both insets.
        float textAsOffset = frameWidth * 1.25f;

        if (!animating) {
            float textX = LayoutDirection.ltrLayout ? right - textAsOffset : left + textAsOffset;
            float textY = top - textAsOffset;
            float availableWidth = (right - left) - 2 * textAsOffset;
            final GlRenderHelper.TextAlign align = LayoutDirection.ltrLayout ? GlRenderHelper.TextAlign.RIGHT : GlRenderHelper.TextAlign.LEFT;
            progressText.width = availableWidth;
            progressText.drawTextWrapped(gl, textX, textY, 0, align, GlRenderHelper.VerticalAlign.TOP,
                    0.40625f, 0.359375f, 0.19921875f, s);
        }

        // The help button is centred half its size in from the frame's top-right corner, so it
        // tracks the frame as it animates.
        float buttonSize = helpButton.width;
        helpButton.x = right - buttonSize / 2;
        helpButton.y = top - buttonSize / 2;
        helpButton.draw(gl, GameImages.dialogImage.getTextureId(), 0, 1, 1, 1, s);

        SpriteSheet images = GameImages.gameImage;
        skipButton.draw(gl, images.getTextureId(), 0, 1, 1, 1, s);
        titleText.drawButton(gl, skipButton, 0.03f, GlRenderHelper.TextAlign.CENTER, 1f, 1f, 1f, s);

        // The previous button only exists after the first page; it sits at the bottom right in
        // left-to-right layouts and at the bottom left otherwise, opposite the next button.
        if (stageIndex > 0) {
            if (LayoutDirection.ltrLayout) {
                previousButton.x = right - previousButton.width / 2 - frameWidth;
            } else {
                previousButton.x = left + previousButton.width / 2 + frameWidth;
            }

            previousButton.y = bottom + previousButton.height / 2 + frameWidth;

            previousButton.draw(gl, images.getTextureId(), 0, 1, 1, 1, s);
            previousLabel.drawButton(gl, previousButton, 0.03f, GlRenderHelper.TextAlign.CENTER,
                    1f, 1f,
                    1f, s);
        }

        if (LayoutDirection.ltrLayout) {
            nextButton.x = left + nextButton.width / 2 + frameWidth;
        } else {
            nextButton.x = right - nextButton.width / 2 - frameWidth;
        }

        nextButton.y = bottom + nextButton.height / 2 + frameWidth;

        // On the last page the next button is drawn with frame 2 and the done label instead of
        // frame 1 and the next label; onTouchUp's advance then hides the overlay.
        if (stageIndex != lastStageIndex) {
            nextButton.draw(gl, images.getTextureId(), 1, 1, 1, 1, s);
            nextLabel.drawButton(gl, nextButton, 0.03f, GlRenderHelper.TextAlign.CENTER,
                    1f, 1f,
                    1f, s);
        } else {
            nextButton.draw(gl, images.getTextureId(), 2, 1, 1, 1, s);
            doneLabel.drawButton(gl, nextButton, 0.03f, GlRenderHelper.TextAlign.CENTER,
                    1f, 1f,
                    1f, s);
        }

        gl.glDisable(GL10.GL_BLEND);
    }

    /**
     * One ninth of the board height, scaled by 0.8 on near-square screens and 0.9 otherwise: a 900
     * px board gives 80 or 90.
     */
    static float computeCellSize(int width, int height, float gridSize) {
        return (gridSize / 9.0f) * (TutorialData.isNearSquare(width, height) ? 0.8f : 0.9f);
    }

    static float computeIconSize(float cellSize) {
        return cellSize * overlayTexture.getWidthOverHeight();
    }

    /**
     * Inclusive hit test in a y-up space, so the top value must be greater than the bottom value.
     */
    private boolean isInside(float left, float top, float right, float bottom, float x, float y) {
        return left <= x && x <= right && bottom <= y && y <= top;
    }

    private static void log(String message) {
        CrashlyticsLogger.logWithPriority(LogLevel.INFO, "GameTutorial", message);
    }

    /**
     * Restarts the frame move from startCoord and drops the cached text rendering; synchronized
     * like update, which reads these fields.
     */
    private synchronized void reset() {
        animFrame = 0;
        animating = true;
        progressText.invalidate();
    }

    /**
     * Steps back one page and reverses what the page being left did, in priority order: an undo of
     * one is replayed by re-entering the current page's number at its first cell, larger undos are
     * redone, an auto-pencilmark is undone once, pending marks and numbers are undone by the count
     * advance entered, and otherwise the cursor is restored. On page 0 nothing changes but
     * showStage still runs.
     */
    private void goBack() {
        int prevStage = stageIndex;
        stageIndex = prevStage <= 0 ? 0 : prevStage - 1;

        if (prevStage != stageIndex) {
            transitioning = true;

            int undoTimes = level.undoTimes.get(prevStage);
            byte[] assignedPending = level.assignedPending.get(prevStage);

            if (undoTimes == 1) {
                byte[] indexes = level.assignIndex.get(stageIndex);
                gameController.inputNumber(indexes[0], level.assignedNumber.get(stageIndex));
            } else if (undoTimes > 1) {
                gameController.redo(undoTimes);
            } else if (level.doAutoPencilmark.get(prevStage)) {
                gameController.undo(1);
            } else if (assignedPending != null) {
                // Counts the same inputs advance made: one per non-null state from slot 1 on, for
                // each indexed cell. With states at slots 1 and 3 and two indexes, that is 2 * 2 =
                // 4 undos.
                int totalMeasure = 0;

                for (int i = 1; i < assignedPending.length; ++i) {
                    PendingState state = PendingState.fromIndex(assignedPending[i]);

                    if (state != null) {
                        ++totalMeasure;
                    }
                }

                byte[] indexes = level.assignIndex.get(prevStage);
                totalMeasure *= indexes.length;
                gameController.undo(totalMeasure);
            } else if (level.assignedNumber.get(prevStage) != -1000) {
                byte[] indexes = level.assignIndex.get(prevStage);
                gameController.undo(indexes.length);
            } else if (level.numKeyAbleFlags.get(prevStage)) {
                gameController.selectCell(level.checkedIndex.get(prevStage));
            } else if (level.numKeyAbleFlags.get(stageIndex)) {
                gameController.selectCell(level.checkedIndex.get(stageIndex));
            } else if (level.buttonPencilAbleFlags.get(stageIndex)) {
                gameController.setPendingMode(PendingState.NONE);
            }

            // When the page being left forced a pending mode different from the one the current
            // page forces, this switches away from it: to NONE if it forced a mode, else to the
            // current page's mode, or PENDING1 if the current page forces none.
            PendingState curPendingMode = level.forcePendingMode.get(prevStage);

            if (curPendingMode != null) {
                PendingState prevPendingMode = level.forcePendingMode.get(stageIndex);

                if (prevPendingMode == null || !prevPendingMode.equals(curPendingMode)) {
                    PendingState targetPendingMode = curPendingMode != PendingState.NONE ? PendingState.NONE :
                            prevPendingMode == null ? PendingState.PENDING1 : prevPendingMode;
                    gameController.setPendingMode(targetPendingMode);
                }
            }

            transitioning = false;
        }

        showStage();
    }

    /**
     * Ends the tutorial display and clears target so a later start animates the frame in from the
     * bottom again.
     */
    private void hideOverlay() {
        board.setOverlayVisible(false);
        setVisible(false);
        target = null;
    }

    /**
     * Moves to the next page and applies its actions, or on the last page hides the overlay and
     * logs completion. The forced pending mode is set before any numbers are entered, so
     * inputNumber uses that mode.
     */
    private void advance() {
        if (transitioning) {
            return;
        }

        if (stageIndex >= level.stageNameIds.size() - 1) {
            hideOverlay();
            log("Tutorial stageNo:" + tutorialId + " complete");
        } else {
            ++stageIndex;

            PendingState forcePendingMode = level.forcePendingMode.get(stageIndex);

            if (forcePendingMode != null) {
                gameController.setPendingMode(forcePendingMode);
            }

            int undos = level.undoTimes.get(stageIndex);
            byte[] indexes = level.assignIndex.get(stageIndex);

            // Only one kind of action runs per page: an undo count first, then auto-pencilmark,
            // then number or pending-mark input for the indexed cells.
            if (undos != 0) {
                gameController.undo(undos);
            } else if (level.doAutoPencilmark.get(stageIndex)) {
                gameController.autoPencilmark();
            } else if (indexes != null) {
                transitioning = true;

                int assignedNumber = level.assignedNumber.get(stageIndex);
                byte[] assignedPending = level.assignedPending.get(stageIndex);

                // -1000 marks that no number is set; in that case each non-null pending slot from
                // index 1 on is entered for each cell, with the slot index used as the value.
                if (assignedNumber != -1000) {
                    for (byte index : indexes) {
                        gameController.inputNumber(index, assignedNumber);
                    }
                } else if (assignedPending != null) {
                    for (byte index : indexes) {
                        for (int pendingIndex = 1; pendingIndex < assignedPending.length; ++pendingIndex) {
                            PendingState state = PendingState.fromIndex(assignedPending[pendingIndex]);

                            if (state != null) {
                                gameController.inputNumber(index, pendingIndex);
                            }
                        }
                    }
                }
            }

            transitioning = false;
            showStage();
        }
    }

    /**
     * Applies the current page's text, cursor and selected digit, then points the frame at the
     * page's target. It always ends by locking the next button to match the page's nextAble flag.
     */
    private void showStage() {
        progressText.text = getString(level.stageNameIds.get(stageIndex));
        progressText.invalidate();

        int checkedCellIndex = level.checkedIndex.get(stageIndex);

        // -1000 means the page selects no cell; currentValue then keeps the last value, which
        // computeCoordinate receives below.
        if (checkedCellIndex != -1000) {
            board.setCursor(checkedCellIndex);
            currentValue = checkedCellIndex;
        }

        int checkedNumber = level.checkedNumber.get(stageIndex);

        if (checkedNumber != -1000) {
            board.setSelectedDigit(checkedNumber);
            gameController.applyNumLock(gameController.getNumLockMode() == GameConstants.Toggle.ON);
        }

        // When copy returns false the frame starts as a zero-height strip at y = 0 with the
        // target's horizontal span, so it grows up into place; a target equal to the start starts
        // no move.
        boolean hasPreviousTarget = startCoord.copy(target);
        target = level.computeCoordinate(stageIndex, screenWidth, screenHeight, board, currentValue);

        if (!hasPreviousTarget) {
            startCoord.left = target.left;
            startCoord.right = target.right;
            startCoord.top = 0;
            startCoord.bottom = 0;
        }

        if (!target.sameAs(startCoord)) {
            reset();
        }

        // Locking next blocks onTouchUp as well, because onTouchUp checks the same nextAble flag.
        nextButton.setLocked(!level.nextAble.get(stageIndex));
    }

    /**
     * Returns false only when the point is inside an area this page enables (the board, the number
     * panel, or the pencil, num-lock or corner marker), and true everywhere else. The touch
     * handlers return this value.
     */
    private boolean shouldPassTouch(float x, float y) {
        if (!isInside(boardLeft, boardTop, boardRight, boardBottom, x, y) ||
                !level.boardAbleFlags.get(stageIndex)) {

            if (!isInside(panelLeft, panelTop, panelRight, panelBottom, x, y) ||
                    !level.numKeyAbleFlags.get(stageIndex)) {

                if (!isInside(leftMarker.getLeft(), leftMarker.getTop(), leftMarker.getRight(), leftMarker.getBottom(), x, y) ||
                        !level.buttonPencilAbleFlags.get(stageIndex)) {

                    if (!isInside(rightMarker.getLeft(), rightMarker.getTop(), rightMarker.getRight(), rightMarker.getBottom(), x, y) ||
                            !level.buttonNumLockAbleFlags.get(stageIndex)) {

                        if (!isInside(cornerMarker.getLeft(), cornerMarker.getTop(), cornerMarker.getRight(), cornerMarker.getBottom(), x, y) ||
                                !level.buttonMarkerAbleFlags.get(stageIndex)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Steps each button's press animation once per update.
     */
    private void refreshButtons() {
        helpButton.advanceAnimation();
        skipButton.advanceAnimation();
        previousButton.advanceAnimation();
        nextButton.advanceAnimation();
    }

    /**
     * Eases the frame from startCoord to target: animFrame 0 to 10 give progress animFrame / 10
     * through IN_QUAD, and at 11 the frame snaps to the target and stops. When target is null,
     * only the counter advances.
     */
    @Override
    public synchronized void update() {
        refreshButtons();

        if (animating) {
            float alpha = animFrame / 10.0f;
            alpha = Easing.IN_QUAD.ease(alpha);

            if (animFrame > 10) {
                animating = false;
                alpha = 1.0f;
            }

            if (target != null) {
                left = startCoord.left + ((target.left - startCoord.left) * alpha);
                top = startCoord.top + ((target.top - startCoord.top) * alpha);
                right = startCoord.right + ((target.right - startCoord.right) * alpha);
                bottom = startCoord.bottom + ((target.bottom - startCoord.bottom) * alpha);
            }

            ++animFrame;
        }
    }

    /**
     * Returns the color of the first of the four mark lists that holds the cell, so a cell listed
     * twice takes the earlier color; null means the cell is not marked on this page.
     */
    Integer getColorFor(int index) {
        if (containsByte(level.markedCellIndexes1.get(stageIndex), (byte) index)) {
            return Color.rgb(255, 205, 90);
        }

        if (containsByte(level.markedCellIndexes2.get(stageIndex), (byte) index)) {
            return Color.rgb(130, 255, 90);
        }

        if (containsByte(level.markedCellIndexes3.get(stageIndex), (byte) index)) {
            return Color.rgb(84, 208, 255);
        }

        if (containsByte(level.markedCellIndexes4.get(stageIndex), (byte) index)) {
            return Color.rgb(255, 146, 255);
        }

        return null;
    }

    /**
     * Only a tap on one of this stage's pointed cells moves the tutorial on. Other values, and
     * any value on a page that points at no cell, are ignored.
     */
    void selectValue(int value) {
        byte[] pointed = level.pointedCellIndexes.get(stageIndex);
        if (pointed == null) return;
        for (byte pointedIndex : pointed) {
            if (value == pointedIndex) {
                // Stored before advance so showStage can place the next frame relative to the
                // tapped cell.
                currentValue = value;
                advance();
                return;
            }
        }
    }

    /**
     * Marks the view as loading so drawing and touches are suspended, then starts the page load
     * with the caller's latch; restart must follow once loading is done.
     */
    public void startTutorial(int tutorialId, CountDownLatch countDownLatch) {
        loading = true;
        setVisible(true);

        if (level == null) {
            level = new TutorialData();
        }

        level.loadStageAsync(tutorialId, countDownLatch);
        this.tutorialId = tutorialId;
    }

    /**
     * All four buttons report to the same listener.
     */
    public void bindTextures(TouchListener listener) {
        helpButton.setListener(listener);
        skipButton.setListener(listener);
        previousButton.setListener(listener);
        nextButton.setListener(listener);
    }

    /**
     * Starts the loaded tutorial from its first page. stageIndex is set to -1 so that advance
     * lands on page 0 and runs that page's actions like any other. Must run after the pages have
     * loaded, since it reads the page count.
     */
    public void restart() {
        // Reset buttons.
        helpButton.reset();
        skipButton.reset();
        previousButton.reset();
        nextButton.reset();

        // Reset fields.
        currentValue = 0;
        stageIndex = -1;
        lastStageIndex = level.stageNameIds.size() - 1;

        // Enter the first stage.
        advance();

        // Apply the tutorial's modes.
        gameController.setNumLockMode(level.forceNumLockMode);
        // Loading is cleared only after the first page is set up, so draw never sees stageIndex
        // -1.
        board.setOverlayVisible(true);

        loading = false;
        setVisible(true);
    }

    /**
     * Read by the board to fade its hint tint along with the overlay.
     */
    float getHintAlpha() {
        return hintAlpha;
    }

    /** A tutorial is running while the overlay is shown and its pages have loaded. */
    boolean isRunning() {
        return isVisible() && !loading;
    }

    void nextStage() {
        advance();
    }

    /**
     * Ends a press on whichever button had it; if no button did, the result comes from
     * shouldPassTouch.
     */
    @Override
    public boolean onTouchCancel(float x, float y) {
        if (!loading &&
                !helpButton.cancelPress() &&
                !skipButton.cancelPress() &&
                !previousButton.cancelPress() &&
                !nextButton.cancelPress()) {
            return shouldPassTouch(x, y);
        }

        return true;
    }

    /**
     * During the help fade, any touch jumps to frame 285 so the fade starts back; later touches
     * during the fade are absorbed. Otherwise the first button that takes the press wins, and a
     * miss falls through to shouldPassTouch.
     */
    @Override
    public boolean onTouchDown(float x, float y) {
        if (!loading) {
            if (pressing && pressFrames < 285) {
                pressFrames = 285;
            } else if (!pressing &&
                    !helpButton.press(x, y) &&
                    !skipButton.press(x, y) &&
                    !previousButton.press(x, y) &&
                    !nextButton.press(x, y)) {
                return shouldPassTouch(x, y);
            }
        }

        return true;
    }

    @Override
    public boolean onTouchMove(float x, float y) {
        if (!loading &&
                !helpButton.dragOut(x, y) &&
                !skipButton.dragOut(x, y) &&
                !previousButton.dragOut(x, y) &&
                !nextButton.dragOut(x, y)) {
            return shouldPassTouch(x, y);
        }

        return true;
    }

    /**
     * Only a release that completes a button press acts: help starts the fade, skip hides the
     * overlay and logs the page, previous steps back, and next advances if the page allows it.
     */
    @Override
    public boolean onTouchUp(float x, float y) {
        if (loading) {
            return true;
        }

        if (helpButton.release(x, y)) {
            pressFrames = 0;
            pressing = true;
        } else if (skipButton.release(x, y)) {
            hideOverlay();
            log("Tutorial stageNo:" + tutorialId + " skip p." + stageIndex);
        } else if (previousButton.release(x, y)) {
            goBack();
        } else if (nextButton.release(x, y)) {
            if (level.nextAble.get(stageIndex)) {
                advance();
            }
        } else {
            return shouldPassTouch(x, y);
        }

        return true;
    }

    /**
     * Dims the screen with black at 70% of the view alpha everywhere except the board and the
     * control area, then dims any control, panel or cell the page does not expose. Pointed cells
     * get a red-tinted highlight, then drawOverlay paints the foreground. Blending enabled here is
     * disabled again at the end of drawOverlay.
     */
    @Override
    protected void draw(GL10 gl) {
        if (!loading) {
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

            // Portrait leaves the board and the highlight box clear and fills the gaps around the
            // number panel inside that box; landscape leaves the control column to the board's
            // side clear instead.
            if (portrait) {
                GlRenderHelper.fillRect(gl, 0f, boardTop, boardLeft, boardBottom, 0f, 0f, 0f, alpha * 0.7f);
                GlRenderHelper.fillRect(gl, 0f, screenHeight, screenWidth, boardTop, 0f, 0f, 0f, alpha * 0.7f);
                GlRenderHelper.fillRect(gl, boardRight, boardTop, screenWidth, boardBottom, 0f, 0f, 0f, alpha * 0.7f);
                GlRenderHelper.fillRect(gl, 0f, boardBottom, screenWidth, highlightTop, 0f, 0f, 0f, alpha * 0.7f);
                GlRenderHelper.fillRect(gl, 0f, highlightTop, highlightLeft, highlightBottom, 0f, 0f, 0f, alpha * 0.7f);
                GlRenderHelper.fillRect(gl, highlightRight, highlightTop, screenWidth, highlightBottom, 0f, 0f, 0f, alpha * 0.7f);
                GlRenderHelper.fillRect(gl, 0f, highlightBottom, screenWidth, 0f, 0f, 0f, 0f, alpha * 0.7f);
                GlRenderHelper.fillRect(gl, highlightLeft, highlightTop, panelLeft, upMarker.getTop(), 0f, 0f, 0f, alpha * 0.7f);
                GlRenderHelper.fillRect(gl, panelRight, panelTop, highlightRight, leftMarker.getTop(), 0f, 0f, 0f, alpha * 0.7f);
            } else {
                GlRenderHelper.fillRect(gl, 0f, boardTop, boardLeft, boardBottom, 0f, 0f, 0f, alpha * 0.7f);
                GlRenderHelper.fillRect(gl, 0f, screenHeight, screenWidth, boardTop, 0f, 0f, 0f, alpha * 0.7f);
                GlRenderHelper.fillRect(gl, 0f, boardBottom, screenWidth, 0f, 0f, 0f, 0f, alpha * 0.7f);
                GlRenderHelper.fillRect(gl, boardRight, highlightTop, highlightLeft, highlightBottom, 0f, 0f, 0f, alpha * 0.7f);
                GlRenderHelper.fillRect(gl, highlightRight, highlightTop, screenWidth, highlightBottom, 0f, 0f, 0f, alpha * 0.7f);
                GlRenderHelper.fillRect(gl, highlightLeft, highlightTop, upMarker.getLeft(), panelTop, 0f, 0f, 0f, alpha * 0.7f);
                GlRenderHelper.fillRect(gl, highlightLeft, panelBottom, leftMarker.getLeft(), highlightBottom, 0f, 0f, 0f, alpha * 0.7f);
            }

            if (!level.numKeyVisible.get(stageIndex)) {
                GlRenderHelper.fillRect(gl, panelLeft, panelTop, panelRight, panelBottom, 0f, 0f, 0f, alpha * 0.7f);
            }

            if (!level.buttonPencilVisible.get(stageIndex)) {
                GlRenderHelper.fillRect(gl, leftMarker.getLeft(), leftMarker.getTop(), leftMarker.getRight(), leftMarker.getBottom(), 0f, 0f, 0f, alpha * 0.7f);
            }

            if (!level.buttonNumLockVisible.get(stageIndex)) {
                GlRenderHelper.fillRect(gl, rightMarker.getLeft(), rightMarker.getTop(), rightMarker.getRight(), rightMarker.getBottom(), 0f, 0f, 0f, alpha * 0.7f);
            }

            if (!level.buttonAutoPencilmarkVisible.get(stageIndex)) {
                GlRenderHelper.fillRect(gl, upMarker.getLeft(), upMarker.getTop(), upMarker.getRight(), upMarker.getBottom(), 0f, 0f, 0f, alpha * 0.7f);
            }

            if (!level.checkedIndexes.get(stageIndex)) {
                GlRenderHelper.fillRect(gl, downMarker.getLeft(), downMarker.getTop(), downMarker.getRight(), downMarker.getBottom(), 0f, 0f, 0f, alpha * 0.7f);
            }

            if (!level.checkedNumbers.get(stageIndex)) {
                GlRenderHelper.fillRect(gl, cornerMarker.getLeft(), cornerMarker.getTop(), cornerMarker.getRight(), cornerMarker.getBottom(), 0f, 0f, 0f, alpha * 0.7f);
            }

            if (!level.assignIndexes.get(stageIndex)) {
                GlRenderHelper.fillRect(gl, diagonalMarker.getLeft(), diagonalMarker.getTop(), diagonalMarker.getRight(), diagonalMarker.getBottom(), 0f, 0f, 0f, alpha * 0.7f);
            }

            // Cells outside the naked list are dimmed one by one; a pointed cell is also drawn
            // with a red-tinted highlight.
            for (int i = 0; i < board.cellCount; ++i) {
                if (!containsByte(level.nakedCellIndexes.get(stageIndex), (byte) i)) {
                    int offsetY = i / board.blockSize;
                    int offsetX = i % board.blockSize;
                    GlRenderHelper.fillRect(gl,
                            boardLeft + offsetX * cellWidth,
                            boardTop - offsetY * cellHeight,
                            boardLeft + (offsetX + 1) * cellWidth,
                            boardTop - (offsetY + 1) * cellHeight,
                            0f, 0f, 0f, alpha * 0.7f);
                }

                if (containsByte(level.pointedCellIndexes.get(stageIndex), (byte) i)) {
                    int offsetY = i / board.blockSize;
                    int offsetX = i % board.blockSize;
                    GlRenderHelper.drawTextureBounds(gl,
                            boardLeft + offsetX * cellWidth,
                            boardTop - offsetY * cellHeight,
                            boardLeft + (offsetX + 1) * cellWidth,
                            boardTop - (offsetY + 1) * cellHeight,
                            GameImages.gameImage.getTextureId(),
                            GameImages.gameImage.sprite439x733w144,
                            1, 0, 0, 1);
                }
            }

            // Only on the first page, with a centre-type board, and once the frame has settled, an
            // illustration is drawn from the screen's left edge upward from the bottom of the
            // control area.
            if (stageIndex == 0 && level.boardTypes.get(stageIndex) == TutorialData.CellKind.CENTER && !animating) {
                TextureRegion image = CardLayout.Slot.B.rightPanel.region;
                float imageHeight;

                // In portrait the image fills the space between the control area and the frame's
                // bottom. In landscape it is capped both by the width to the frame's left and by
                // six cell heights.
                if (portrait) {
                    imageHeight = bottom - highlightBottom;
                } else {
                    imageHeight = Math.min(image.getHeightOverWidth() * left, 6.0f * cellHeight);
                }

                float imageWidth = imageHeight * image.getWidthOverHeight();
                GlRenderHelper.drawTextureBounds(gl, 0f, highlightBottom + imageHeight, imageWidth,
                        highlightBottom, GameImages.informationImage.getTextureId(), image,
                        1f, 1f, 1f, 1f);
            }

            drawOverlay(gl);
        }
    }

    /**
     * Clears target so the next showStage treats the frame as having no previous position.
     */
    @Override
    public void onDeactivate() {
        target = null;
    }

    /**
     * Drops every cached text rendering.
     */
    @Override
    protected void release() {
        progressText.invalidate();
        titleText.invalidate();
        previousLabel.invalidate();
        nextLabel.invalidate();
        doneLabel.invalidate();
    }
}

/*
 * Draws a strip of three capped-bar buttons along one edge of the screen, slides it in and out,
 * and turns touches on the buttons into press, drag-out, cancel and click callbacks. The
 * constructor works out all geometry once from the screen size. Button bounds and text positions
 * are stored as offsets that every hit test and draw call subtracts from bottomY, so the whole
 * strip moves when update() shifts topY and bottomY. refresh() and hide() start a slide, update()
 * advances it one step per call, and touches act on buttons only while no slide is running. draw()
 * also steps each button's press animation and reads lives, coins and stars from App to show
 * counters and to decide whether the left button is enabled.
 */
package app.game.menu;

import android.content.Context;
import android.graphics.Typeface;

import com.talderix.nyanberplace.R;
import com.talderix.nyanberplace.core.App;

import app.assets.Assets;
import app.game.FrameListener;
import app.gltext.Easing;
import app.gltext.GlRenderHelper;
import app.gltext.GlView;
import app.gltext.Language;
import app.gltext.LayoutDirection;
import app.gltext.TextCache;
import app.gltext.TextureRegion;
import app.gltext.TouchListener;
import app.images.GameImages;
import item.PlayerStats;

import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

public class ButtonPanel extends GlView {

    /**
     * Receives true when a touch goes down inside the strip and false when the touch leaves the
     * strip, lifts or is cancelled; it is not told which button was touched.
     */
    public interface HighlightListener {
        void setHighlighted(boolean isHighlighted);
    }

    private final Assets fontSkin;
    /**
     * Selects the font asset's typeface, an unscaled label size and a small vertical nudge of the
     * count label.
     */
    private final boolean isJapanese;
    private TouchListener buttonListener;
    private LayoutDirection.Callback selectListener;
    private HighlightListener highlightListener;

    /**
     * panelTop is the screen height and panelBottomLimit is one margin less, so at rest the strip
     * spans touch y from panelBottomLimit to panelTop and is always one margin tall.
     */
    private final float panelLeft;
    private final float panelTop;
    private final float panelRight;
    private final float panelBottomLimit;
    /**
     * These three are offsets inside the strip measured from bottomY, not screen positions;
     * bottomLine can be negative (about -9.5 in the constructor example).
     */
    private final float centerLine;
    private final float bottomLine;
    private final float topLine;

    /**
     * Each array is {left, lowOffset, right, highOffset}: x in screen units and y as offsets from
     * bottomY. hitsButton and the drawing code both rely on this order.
     */
    private final float[] leftButtonBounds;
    private final float[] rightButtonBounds;
    private final float[] centerButtonBounds;
    /**
     * buttonSize, defaultButtonSize and centerBaseSize all get the same value in the constructor;
     * each button's animations use their own field as the rest size.
     */
    private final float buttonSize;
    private final float defaultButtonSize;
    private final float centerBaseSize;
    private final float labelSize;
    private final float counterSize;
    private final TextCache countLabel;

    /**
     * The strip's current edges in touch coordinates, written only by update(). Both stay 0 until
     * the first slide step runs, so containsPoint matches no point before refresh() has been
     * followed by update().
     */
    private float bottomY;
    private float topY;

    /**
     * Shared by update(), hide() and refresh() under the object's monitor; the touch handlers read
     * it without locking.
     */
    private FrameListener.FrameEvent transitionState = FrameListener.FrameEvent.NONE;
    private int transitionFrame;

    /**
     * draw() rewrites leftEnabled from the player's lives every frame, while setEnabled sets only
     * the right and center flags.
     */
    private boolean leftEnabled;
    private boolean rightEnabled;
    private boolean centerEnabled;
    private boolean leftPressed;
    private boolean rightPressed;
    private boolean centerPressed;
    /**
     * Per-button tint: 1.0 at rest and 0.7 from press until the button is released or dragged off.
     * When the button is enabled, this value is also the overlay brightness.
     */
    private float leftScale = 1.0f;
    private float rightScale = 1.0f;
    private float centerScale = 1.0f;

    /**
     * Press animations advance in draw(), one frame per draw call, not in update().
     */
    private boolean leftAnimating;
    private int leftFrame;
    private boolean rightAnimating;
    private int rightFrame;
    private boolean centerAnimating;
    private int centerFrame;

    /**
     * draw() renders with the current size. The interpolation gives endSize at progress 0 and
     * startSize at progress 1, so startSize is the size the button settles on.
     */
    private float leftCurrentSize;
    private float leftStartSize;
    private float leftEndSize;
    private float rightCurrentSize;
    private float rightStartSize;
    private float rightEndSize;
    private float centerCurrentSize;
    private float centerStartSize;
    private float centerEndSize;

    /**
     * Worked layout for a 1080x1920 portrait screen: margin 129, buttonPanelHeight about 148, slot
     * height 109.65, buttonMargin about 62.16, sideButtonWidth about 294.1. That gives left button
     * x 67.8..361.9, right 424.0..718.1 and center 780.3..1074.4, each with y offsets 9.7..119.3
     * around centerLine 64.5.
     */
    public ButtonPanel(final Context context, final Typeface typeface, final int screenWidth, final int screenHeight, final Assets fonts) {
        super(context, fonts.numberFont.texture, GameImages.mapImage);
        fontSkin = fonts;
        // English and Japanese use the font's own typeface and full label size
        switch (Language.fromCode(getString(R.string.language))) {
            case en:
            case ja:
                isJapanese = true;
                break;
            default:
                isJapanese = false;
                break;
        }
        final Typeface resolvedTypeface;
        if (isJapanese) {
            resolvedTypeface = fonts.numberFont.getTypeface(context);
        } else {
            resolvedTypeface = typeface;
        }
        final float margin = computeMargin(screenWidth, screenHeight);
        panelLeft = 0.0f;
        panelTop = (float) screenHeight;
        panelRight = (float) screenWidth;
        panelBottomLimit = panelTop - margin;

        // This is the drawn bar height: with margin 129, 96.75 * 1.5609756 * 0.98 ≈ 148. That is
        // taller than both the 109.65 slot used for hit tests and the 129 strip, so the bars reach
        // past bottomLine.
        final float buttonPanelHeight = ((margin * 60.0f) / 80.0f) * 1.5609756f * 0.98f;
        final float buttonSlotHeight = margin * 0.85f;
        final float buttonMargin = buttonPanelHeight * 0.42f;
        final float buttonWidth;
        // In portrait the three buttons share the screen width; in landscape they share panelTop,
        // which is the screen height.
        if (screenWidth < screenHeight) {
            buttonWidth = (panelRight - panelLeft) - (buttonMargin * 0.18f);
        } else {
            buttonWidth = panelTop - (buttonMargin * 0.18f);
        }
        // Centers that shared span horizontally; each button then gets a third of the span after
        // three gaps of buttonMargin are removed.
        final float sideOffset = ((panelRight - panelLeft) - buttonWidth) / 2.0f;
        final float tripleButtonMargin = sideOffset + buttonMargin;
        final float buttonGap = buttonMargin * 3.0f;
        final float sideButtonWidth = (buttonWidth - buttonGap) / 3.0f;
        centerLine = margin / 2.0f;
        bottomLine = centerLine - (buttonPanelHeight / 2.0f);
        topLine = bottomLine + buttonPanelHeight;
        // The left button starts one gap in from the span's left edge. The right and center
        // buttons follow with one gap between each, and the center button ends exactly at the
        // span's right edge.
        leftButtonBounds = new float[] {
                tripleButtonMargin,
                centerLine - (buttonSlotHeight / 2.0f),
                tripleButtonMargin + sideButtonWidth,
                (centerLine - (buttonSlotHeight / 2.0f)) + buttonSlotHeight
        };
        buttonSize = buttonPanelHeight * 0.44f;
        leftCurrentSize = buttonSize;

        final float rightButtonLeft = sideOffset + sideButtonWidth + (buttonMargin * 2.0f);
        rightButtonBounds = new float[] {
                rightButtonLeft,
                centerLine - (buttonSlotHeight / 2.0f),
                rightButtonLeft + sideButtonWidth,
                (centerLine - (buttonSlotHeight / 2.0f)) + buttonSlotHeight
        };
        rightCurrentSize = buttonSize;
        defaultButtonSize = buttonSize;

        final float centerButtonLeft = sideOffset + (sideButtonWidth * 2.0f) + buttonGap;
        centerButtonBounds = new float[] {
                centerButtonLeft,
                centerLine - (buttonSlotHeight / 2.0f),
                centerButtonLeft + sideButtonWidth,
                (centerLine - (buttonSlotHeight / 2.0f)) + buttonSlotHeight
        };
        centerCurrentSize = defaultButtonSize;
        centerBaseSize = defaultButtonSize;

        labelSize = buttonPanelHeight * 0.75f;
        // Languages other than English and Japanese use the caller's typeface at 70% of the
        // height-fitted size.
        final float labelScale = isJapanese ? 1.0f : 0.7f;
        final float resolvedLabelSize = GlRenderHelper.fitTextSizeByHeight(resolvedTypeface, labelSize) * labelScale;
        // Digit size for all counters, scaled from labelSize by the number font's offsetZ.
        counterSize = fontSkin.numberFont.offsetZ * labelSize;
        // Shown in place of the lives counter once lives reach 3. It is rendered once here with
        // the number 3 in the current locale and freed in release().
        countLabel = new TextCache(String.format(Locale.getDefault(), getString(R.string.game_count_format), Integer.valueOf(3)), resolvedLabelSize, resolvedTypeface);
    }

    /**
     * Lets callers find the strip's rest top edge without building a panel; it equals
     * panelBottomLimit, e.g. 1920 - 129 = 1791.
     */
    public static int getFrameY(final int screenWidth, final int screenHeight) {
        return screenHeight - computeMargin(screenWidth, screenHeight);
    }

    /**
     * 12% of the shorter screen side, truncated to int: 1080 gives 129.6, which becomes 129.
     */
    private static int computeMargin(final int screenWidth, final int screenHeight) {
        return (int) (Math.min(screenWidth, screenHeight) * 0.12f);
    }

    /**
     * Offsets become touch y by subtracting them from bottomY, so the high offset bounds[3] gives
     * the smaller y. All comparisons are strict, so a touch exactly on an edge misses. With
     * bottomY 1920, the left button above hits for x in (67.8, 361.9) and y in (1800.7, 1910.3).
     */
    private boolean hitsButton(final float targetX, final float targetY, final float[] buttonBounds) {
        return buttonBounds[0] < targetX && targetX < buttonBounds[2]
                && bottomY - buttonBounds[3] < targetY
                && targetY < bottomY - buttonBounds[1];
    }

    /**
     * Uses the live topY and bottomY, so during a slide the test follows the moving strip; every
     * touch handler returns this result.
     */
    private boolean containsPoint(final float targetX, final float targetY) {
        return panelLeft < targetX && targetX < panelRight
                && topY < targetY && targetY < bottomY;
    }

    /**
     * The three start methods animate a button from its present size back to its rest size and
     * restore full tint; they run on release, cancel and drag-out.
     */
    private void startCenterAnimation() {
        centerStartSize = centerBaseSize;
        centerEndSize = centerCurrentSize;
        centerScale = 1.0f;
        centerFrame = 0;
        centerAnimating = true;
    }

    private void startLeftAnimation() {
        leftStartSize = buttonSize;
        leftEndSize = leftCurrentSize;
        leftScale = 1.0f;
        leftFrame = 0;
        leftAnimating = true;
    }

    private void startRightAnimation() {
        rightStartSize = defaultButtonSize;
        rightEndSize = rightCurrentSize;
        rightScale = 1.0f;
        rightFrame = 0;
        rightAnimating = true;
    }

    /**
     * The three press methods dim the tint to 0.7 at once and shrink the icon toward 80% of rest
     * size, e.g. a left buttonSize of 65.1 settles near 52.1.
     */
    private void pressCenter() {
        centerStartSize = centerBaseSize * 0.8f;
        centerEndSize = centerCurrentSize;
        centerScale = 0.7f;
        centerFrame = 0;
        centerAnimating = true;
    }

    private void pressLeft() {
        leftStartSize = buttonSize * 0.8f;
        leftEndSize = leftCurrentSize;
        leftScale = 0.7f;
        leftFrame = 0;
        leftAnimating = true;
    }

    private void pressRight() {
        rightStartSize = defaultButtonSize * 0.8f;
        rightEndSize = rightCurrentSize;
        rightScale = 0.7f;
        rightFrame = 0;
        rightAnimating = true;
    }

    /**
     * Runs the 21-step slide (frames 0 to 20). When FRAME_OUT completes, the panel is hidden and
     * the state stays FRAME_OUT, so input stays blocked until refresh(). When FRAME_IN completes, the
     * state becomes NONE and the panel snaps to its rest position.
     */
    @Override
    public synchronized void update() {
        // At rest nothing moves, so topY and bottomY keep the last values written.
        if (transitionState == FrameListener.FrameEvent.NONE) {
            return;
        }
        final float progress;
        // transitionFrame values 0..20 map to progress 0, 0.05, ..., 1.0. The counter then reaches
        // 21, and the next call takes one of the branches below.
        if (transitionFrame <= 20) {
            progress = transitionFrame / 20.0f;
            transitionFrame++;
        } else if (transitionState == FrameListener.FrameEvent.FRAME_OUT) {
            setVisible(false);
            return;
        } else {
            // Falls through to the NONE case, so the strip snaps to its exact rest edges instead
            // of keeping the last eased position.
            transitionState = FrameListener.FrameEvent.NONE;
            progress = 0.0f;
        }

        switch (transitionState) {
            case NONE:
                topY = panelBottomLimit;
                bottomY = panelTop;
                break;
            case FRAME_OUT: {
                final float translateRate = Easing.IN_BACK.ease(progress);
                // Both edges move by the same eased fraction of the strip height (the margin, e.g.
                // 129), so the strip keeps its height; FRAME_OUT pushes it from rest toward larger
                // y.
                final float offsetY = (panelTop - panelBottomLimit) * translateRate;
                topY = offsetY + panelBottomLimit;
                bottomY = topY + (panelTop - panelBottomLimit);
                break;
            }
            case FRAME_IN: {
                final float translateRate = Easing.OUT_BACK.ease(progress);
                // Uses 1 - rate, so the slide mirrors FRAME_OUT and runs back toward the rest
                // position.
                final float offsetY = (panelTop - panelBottomLimit) * (1.0f - translateRate);
                topY = offsetY + panelBottomLimit;
                bottomY = topY + (panelTop - panelBottomLimit);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Restarts the slide-out from frame 0 even if a slide-in is still running. It is synchronized
     * with update() and refresh() because they share the transition fields.
     */
    public synchronized void hide() {
        transitionState = FrameListener.FrameEvent.FRAME_OUT;
        transitionFrame = 0;
    }

    public final void setButtonListener(final TouchListener listener) {
        buttonListener = listener;
    }

    public void setSelectListener(final LayoutDirection.Callback callback) {
        selectListener = callback;
    }

    void setHighlightListener(final HighlightListener listener) {
        highlightListener = listener;
    }

    /**
     * Sets only the right and center flags; the left flag is recomputed from lives on each draw().
     */
    public void setEnabled(final boolean isEnabled) {
        rightEnabled = isEnabled;
        centerEnabled = isEnabled;
    }

    /**
     * Releases the first pressed button found, in the order left, right, center, with the restore
     * animation and cancel(). The highlight is cleared whatever the transition state.
     */
    @Override
    public boolean onTouchCancel(final float touchX, final float touchY) {
        if (highlightListener != null) {
            highlightListener.setHighlighted(false);
        }
        // Press state changes only at rest; a cancel during a slide leaves the pressed flags as
        // they were.
        if (transitionState == FrameListener.FrameEvent.NONE) {
            if (leftEnabled && leftPressed) {
                startLeftAnimation();
                leftPressed = false;
                if (buttonListener != null) {
                    buttonListener.cancel();
                }
            } else if (rightEnabled && rightPressed) {
                startRightAnimation();
                rightPressed = false;
                if (buttonListener != null) {
                    buttonListener.cancel();
                }
            } else if (centerEnabled && centerPressed) {
                startCenterAnimation();
                centerPressed = false;
                if (buttonListener != null) {
                    buttonListener.cancel();
                }
            }
        }
        return containsPoint(touchX, touchY);
    }

    @Override
    public boolean onTouchDown(final float touchX, final float touchY) {
        if (transitionState == FrameListener.FrameEvent.NONE) {
            if (leftEnabled && hitsButton(touchX, touchY, leftButtonBounds)) {
                pressLeft();
                leftPressed = true;
                if (buttonListener != null) {
                    buttonListener.onPress();
                }
            } else if (rightEnabled && hitsButton(touchX, touchY, rightButtonBounds)) {
                pressRight();
                rightPressed = true;
                if (buttonListener != null) {
                    buttonListener.onPress();
                }
            } else if (centerEnabled && hitsButton(touchX, touchY, centerButtonBounds)) {
                pressCenter();
                centerPressed = true;
                if (buttonListener != null) {
                    buttonListener.onPress();
                }
            }
        }
        final boolean pressed = containsPoint(touchX, touchY);
        if (pressed && highlightListener != null) {
            highlightListener.setHighlighted(true);
        }
        return pressed;
    }

    @Override
    public boolean onTouchMove(final float touchX, final float touchY) {
        if (transitionState == FrameListener.FrameEvent.NONE) {
            if (leftEnabled && leftPressed && !hitsButton(touchX, touchY, leftButtonBounds)) {
                startLeftAnimation();
                leftPressed = false;
                if (buttonListener != null) {
                    buttonListener.onDragOut();
                }
            } else if (rightEnabled && rightPressed && !hitsButton(touchX, touchY, rightButtonBounds)) {
                startRightAnimation();
                rightPressed = false;
                if (buttonListener != null) {
                    buttonListener.onDragOut();
                }
            } else if (centerEnabled && centerPressed && !hitsButton(touchX, touchY, centerButtonBounds)) {
                startCenterAnimation();
                centerPressed = false;
                if (buttonListener != null) {
                    buttonListener.onDragOut();
                }
            }
        }
        final boolean stillPressed = containsPoint(touchX, touchY);
        // The highlight is cleared here only when the touch leaves the strip; re-entering the
        // strip does not set it again.
        if (!stillPressed && highlightListener != null) {
            highlightListener.setHighlighted(false);
        }
        return stillPressed;
    }

    @Override
    public boolean onTouchUp(final float clickX, final float clickY) {
        if (highlightListener != null) {
            highlightListener.setHighlighted(false);
        }
        if (transitionState == FrameListener.FrameEvent.NONE) {
            if (leftEnabled && leftPressed && hitsButton(clickX, clickY, leftButtonBounds)) {
                startLeftAnimation();
                leftPressed = false;
                if (buttonListener != null) {
                    buttonListener.onClick();
                }
                // Left, right and center report 1, 2 and 3. selectListener is called directly,
                // with no null check, so setSelectListener must be called before any click can
                // complete.
                selectListener.onChange(this, 1);
            } else if (rightEnabled && rightPressed && hitsButton(clickX, clickY, rightButtonBounds)) {
                startRightAnimation();
                rightPressed = false;
                if (buttonListener != null) {
                    buttonListener.onClick();
                }
                selectListener.onChange(this, 2);
            } else if (centerEnabled && centerPressed && hitsButton(clickX, clickY, centerButtonBounds)) {
                startCenterAnimation();
                centerPressed = false;
                if (buttonListener != null) {
                    buttonListener.onClick();
                }
                selectListener.onChange(this, 3);
            }
        }
        return containsPoint(clickX, clickY);
    }

    @Override
    protected void release() {
        // Frees the label text cached in the constructor.
        countLabel.invalidate();
    }

    @Override
    protected void draw(final GL10 gl) {
        // The blend factors ONE and ONE_MINUS_SRC_ALPHA suit premultiplied-alpha textures;
        // blending is switched off again at the end of draw().
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // The background reaches 10 units past each side and 20 past bottomY.
        GlRenderHelper.drawTextureBounds(
                gl,
                panelLeft - 10.0f,
                bottomY + 20.0f,
                panelRight + 10.0f,
                topY,
                GameImages.mapImage.getTextureId(),
                GameImages.mapImage.panelBackground,
                1.0f,
                1.0f,
                1.0f,
                1.0f);
        // Shadow band along the topY edge at 0.6 alpha, 10% of the strip height, e.g. 12.9 tall
        // for a 129 strip, spanning from topY to topY - 12.9.
        GlRenderHelper.drawTextureBounds(
                gl,
                panelLeft - 10.0f,
                topY,
                panelRight + 10.0f,
                topY - ((bottomY - topY) * 0.1f),
                GameImages.mapImage.getTextureId(),
                GameImages.mapImage.panelShadow,
                1.0f,
                1.0f,
                1.0f,
                0.6f);

        // Cap width keeps the cap image's aspect at the bar height, e.g. 74-wide caps for a
        // 148-tall bar if the ratio is 0.5, and the body stretches between the caps. The same
        // width is used for all three buttons and for the right cap.
        float barWidth = (topLine - bottomLine) * GameImages.mapImage.buttonLeftCap.getWidthOverHeight();
        drawBar(
                gl,
                leftButtonBounds[0],
                bottomLine,
                leftButtonBounds[0] + barWidth,
                topLine,
                GameImages.mapImage.getTextureId(),
                GameImages.mapImage.buttonLeftCap,
                1.0f,
                1.0f,
                1.0f,
                1.0f);
        drawBar(
                gl,
                leftButtonBounds[0] + barWidth,
                bottomLine,
                leftButtonBounds[2] - barWidth,
                topLine,
                GameImages.mapImage.getTextureId(),
                GameImages.mapImage.buttonBody,
                1.0f,
                1.0f,
                1.0f,
                1.0f);
        drawBar(
                gl,
                leftButtonBounds[2] - barWidth,
                bottomLine,
                leftButtonBounds[2],
                topLine,
                GameImages.mapImage.getTextureId(),
                GameImages.mapImage.buttonRightCap,
                1.0f,
                1.0f,
                1.0f,
                1.0f);

        barWidth = (topLine - bottomLine) * GameImages.mapImage.buttonLeftCap.getWidthOverHeight();
        drawBar(
                gl,
                rightButtonBounds[0],
                bottomLine,
                rightButtonBounds[0] + barWidth,
                topLine,
                GameImages.mapImage.getTextureId(),
                GameImages.mapImage.buttonLeftCap,
                1.0f,
                1.0f,
                1.0f,
                1.0f);
        drawBar(
                gl,
                rightButtonBounds[0] + barWidth,
                bottomLine,
                rightButtonBounds[2] - barWidth,
                topLine,
                GameImages.mapImage.getTextureId(),
                GameImages.mapImage.buttonBody,
                1.0f,
                1.0f,
                1.0f,
                1.0f);
        drawBar(
                gl,
                rightButtonBounds[2] - barWidth,
                bottomLine,
                rightButtonBounds[2],
                topLine,
                GameImages.mapImage.getTextureId(),
                GameImages.mapImage.buttonRightCap,
                1.0f,
                1.0f,
                1.0f,
                1.0f);

        barWidth = (topLine - bottomLine) * GameImages.mapImage.buttonLeftCap.getWidthOverHeight();
        drawBar(
                gl,
                centerButtonBounds[0],
                bottomLine,
                centerButtonBounds[0] + barWidth,
                topLine,
                GameImages.mapImage.getTextureId(),
                GameImages.mapImage.buttonLeftCap,
                1.0f,
                1.0f,
                1.0f,
                1.0f);
        drawBar(
                gl,
                centerButtonBounds[0] + barWidth,
                bottomLine,
                centerButtonBounds[2] - barWidth,
                topLine,
                GameImages.mapImage.getTextureId(),
                GameImages.mapImage.buttonBody,
                1.0f,
                1.0f,
                1.0f,
                1.0f);
        drawBar(
                gl,
                centerButtonBounds[2] - barWidth,
                bottomLine,
                centerButtonBounds[2],
                topLine,
                GameImages.mapImage.getTextureId(),
                GameImages.mapImage.buttonRightCap,
                1.0f,
                1.0f,
                1.0f,
                1.0f);

        // Icons are centered on each button's left edge at 1.8 times the current size and tinted
        // by the press scale. They use sizes from before this frame's animation step, so the step
        // shows on the next draw.
        drawIcon(gl, leftButtonBounds[0], centerLine, leftCurrentSize * 1.8f, leftCurrentSize * 1.8f, GameImages.mapImage.getTextureId(), GameImages.mapImage.leftButtonIcon, leftScale, leftScale, leftScale, 1.0f);
        drawIcon(gl, rightButtonBounds[0], centerLine, rightCurrentSize * 1.8f, rightCurrentSize * 1.8f, GameImages.mapImage.getTextureId(), GameImages.mapImage.rightButtonIcon, rightScale, rightScale, rightScale, 1.0f);
        drawIcon(gl, centerButtonBounds[0], centerLine, centerCurrentSize * 1.8f, centerCurrentSize * 1.8f, GameImages.mapImage.getTextureId(), GameImages.mapImage.centerButtonIcon, centerScale, centerScale, centerScale, 1.0f);

        // Frames 0..23 follow BUTTON_PUSH over frame/23; frame 24 forces progress 1, so the size
        // lands exactly on startSize and the animation stops after 25 draw calls.
        if (leftAnimating) {
            final float progress;
            if (leftFrame > 23) {
                leftAnimating = false;
                progress = 1.0f;
            } else {
                progress = Easing.BUTTON_PUSH.ease(leftFrame / 23.0f);
            }
            // Each block uses the same interpolation: progress 0 gives endSize and progress 1
            // gives startSize.
            leftCurrentSize = ((leftStartSize - leftEndSize) * progress) + leftEndSize;
            leftFrame++;
        }
        if (rightAnimating) {
            final float progress;
            if (rightFrame > 23) {
                rightAnimating = false;
                progress = 1.0f;
            } else {
                progress = Easing.BUTTON_PUSH.ease(rightFrame / 23.0f);
            }
            rightCurrentSize = ((rightStartSize - rightEndSize) * progress) + rightEndSize;
            rightFrame++;
        }
        if (centerAnimating) {
            final float progress;
            if (centerFrame > 23) {
                centerAnimating = false;
                progress = 1.0f;
            } else {
                progress = Easing.BUTTON_PUSH.ease(centerFrame / 23.0f);
            }
            centerCurrentSize = ((centerStartSize - centerEndSize) * progress) + centerEndSize;
            centerFrame++;
        }

        // Stats are read fresh from App on every draw.
        final App app = App.getInstanceOrThrow();
        final PlayerStats playerStats = app.getPropertyData().getStaminaInfo();
        final int lineDrawCount = playerStats.lives;
        final long rentalRemainingMsec = playerStats.remainingMsec;
        // The left button is enabled only when no lives remain. This frame's value drives the
        // dimming below and the next touches.
        leftEnabled = lineDrawCount <= 0;

        final int examDrawCount = App.getInstanceOrThrow().getPropertyData().getCoins();
        final int examEventCount = App.getInstanceOrThrow().getPropertyData().getStars();
        // From 3 lives up, the prebuilt count label replaces the numbers. Below 3, the lives count
        // and the remaining time are drawn, the time right-aligned near the button's right edge.
        if (lineDrawCount >= 3) {
            drawLabel(
                    gl,
                    countLabel,
                    leftButtonBounds[0] + buttonSize,
                    centerLine + (isJapanese ? counterSize * -0.18f : 0.0f),
                    0.03f,
                    GlRenderHelper.TextAlign.LEFT,
                    1.0f,
                    1.0f,
                    1.0f);
        } else {
            drawCounter(gl, leftButtonBounds[0] + (buttonSize * 1.16f), centerLine, lineDrawCount, GlRenderHelper.NumberAlign.LEFT, 1.0f, 1.0f, 1.0f);
            drawRightCounter(gl, leftButtonBounds[2] - (buttonSize * 0.65f), centerLine + (counterSize * 0.1f), rentalRemainingMsec, GlRenderHelper.NumberAlign.RIGHT, 1.0f, 1.0f, 1.0f);
        }
        // Coins and stars are right-aligned 0.7 button sizes in from the right edges of the right
        // and center buttons.
        drawCounter(gl, rightButtonBounds[2] - (defaultButtonSize * 0.7f), centerLine, examDrawCount, GlRenderHelper.NumberAlign.RIGHT, 1.0f, 1.0f, 1.0f);
        drawCounter(gl, centerButtonBounds[2] - (centerBaseSize * 0.7f), centerLine, examEventCount, GlRenderHelper.NumberAlign.RIGHT, 1.0f, 1.0f, 1.0f);

        // Disabled buttons get a fixed 0.4 tint; enabled ones reuse the press tint of 1.0 or 0.7.
        final float leftDimRate = leftEnabled ? leftScale : 0.4f;
        final float rightDimRate = rightEnabled ? rightScale : 0.4f;
        final float centerDimRate = centerEnabled ? centerScale : 0.4f;

        // Passing size/2 offsets to the centered drawIcon puts the overlay's left edge on the
        // button's left edge and its top edge at the centerLine level, with the overlay extending
        // one size below that.
        drawIcon(
                gl,
                leftButtonBounds[0] + (leftCurrentSize / 2.0f),
                centerLine + (leftCurrentSize / 2.0f),
                leftCurrentSize,
                leftCurrentSize,
                GameImages.mapImage.getTextureId(),
                GameImages.mapImage.buttonOverlay,
                leftDimRate,
                leftDimRate,
                leftDimRate,
                1.0f);
        drawIcon(
                gl,
                rightButtonBounds[0] + (rightCurrentSize / 2.0f),
                centerLine + (rightCurrentSize / 2.0f),
                rightCurrentSize,
                rightCurrentSize,
                GameImages.mapImage.getTextureId(),
                GameImages.mapImage.buttonOverlay,
                rightDimRate,
                rightDimRate,
                rightDimRate,
                1.0f);
        drawIcon(
                gl,
                centerButtonBounds[0] + (centerCurrentSize / 2.0f),
                centerLine + (centerCurrentSize / 2.0f),
                centerCurrentSize,
                centerCurrentSize,
                GameImages.mapImage.getTextureId(),
                GameImages.mapImage.buttonOverlay,
                centerDimRate,
                centerDimRate,
                centerDimRate,
                1.0f);

        gl.glDisable(GL10.GL_BLEND);
    }

    private void drawCounter(final GL10 gl, final float drawX, final float drawY, final int number, final GlRenderHelper.NumberAlign align, final float red, final float green, final float blue) {
        // Converts the offset to drawing y. The grey copy drawn first is shifted by 3% of
        // labelSize (about 3.3 for labelSize 111): right and toward lower y.
        final float targetY = bottomY - drawY;
        final float shadowOffset = labelSize * 0.03f;
        // drop shadow first, then the number itself
        GlRenderHelper.drawIntNumber(gl, drawX + shadowOffset, targetY - shadowOffset, counterSize, counterSize, fontSkin.numberFont, number, -0.42f, false, align, false, 0.3f, 0.3f, 0.3f, 1.0f);
        GlRenderHelper.drawIntNumber(gl, drawX, targetY, counterSize, counterSize, fontSkin.numberFont, number, -0.42f, false, align, false, red, green, blue, 1.0f);
    }

    private void drawLabel(final GL10 gl, final TextCache label, final float drawX, final float drawY, final float widthScale, final GlRenderHelper.TextAlign align, final float red, final float green, final float blue) {
        label.drawTextSimple(gl, drawX, bottomY - drawY, widthScale, align, red, green, blue, 1.0f);
    }

    /**
     * Draws the region centered on drawX and on the drawing y bottomY - drawY: its top edge is
     * half a height above that and its bottom one full height below the top.
     */
    private void drawIcon(final GL10 gl, final float drawX, final float drawY, final float iconWidth, final float iconHeight, final int textureId, final TextureRegion region, final float red, final float green, final float blue, final float alpha) {
        final float left = drawX - (iconWidth / 2.0f);
        final float top = bottomY - drawY + (iconHeight / 2.0f);
        GlRenderHelper.drawTextureBounds(
                gl,
                left,
                top,
                left + iconWidth,
                top - iconHeight,
                textureId,
                region,
                red,
                green,
                blue,
                alpha);
    }

    private void drawBar(final GL10 gl, final float leftX, final float topPadding, final float rightX, final float bottomPadding, final int textureId, final TextureRegion region, final float red, final float green, final float blue, final float alpha) {
        // The local topY and bottomY shadow the fields. This first line still reads the field
        // bottomY because the local is declared afterwards, so reordering or renaming these lines
        // changes the result. The rectangle is bottomPadding - topPadding tall: bottomLine -9.5
        // and topLine 138.5 give a 148-high bar whose top is 9.5 above bottomY.
        final float topY = bottomY - topPadding;
        final float bottomY = topY - (bottomPadding - topPadding);
        GlRenderHelper.drawTextureBounds(gl, leftX, topY, rightX, bottomY, textureId, region, red, green, blue, alpha);
    }

    private void drawRightCounter(final GL10 gl, final float drawX, final float drawY, final long remainingMsec, final GlRenderHelper.NumberAlign align, final float red, final float green, final float blue) {
        // The time text is 72.7% of the counter size; remainingMsec is passed unchanged for
        // drawTimeText to format.
        GlRenderHelper.drawTimeText(gl, drawX, bottomY - drawY, counterSize * 0.727f, counterSize * 0.727f, fontSkin.numberFont, remainingMsec, -0.42f, false, align, red, green, blue, 1.0f);
    }

    @Override
    public synchronized void refresh() {
        transitionState = FrameListener.FrameEvent.FRAME_IN;
        transitionFrame = 0;
        setVisible(true);
    }
}

/*
 * Draws one tool pad: a three-slice background strip from the game atlas, a square item icon sized
 * from the pad's bounds, an optional progress pie with a level overlay, and a count badge read
 * from the item store. refresh and startFrameOut start a 21-step slide that update advances with
 * back-easing. The slide moves the pad between its resting span and a position whose top sits at y
 * 0, and the pad hides itself when a slide-out ends. Setters change the icon, the tint, the
 * enabled look and the infinite badge. onProgress sets the pie sweep that draw reads.
 */
package app.tutorial;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES10;

import javax.microedition.khronos.opengles.GL10;

import app.assets.Assets;
import app.game.FrameListener.FrameEvent;
import app.gltext.BitmapRes;
import app.gltext.Easing;
import app.gltext.GlRenderHelper;
import app.gltext.TextureRegion;
import app.gltext.TouchableSprite;
import app.images.GameImages;
import item.ItemKind;

public class DialPad extends TouchableSprite implements GridBoardView.ProgressListener {

    /**
     * Slides take stepCounter from 0 through 20, which is 21 eased steps with parameter
     * stepCounter / 20.
     */
    private static final float FRAME_COUNTER = 20;
    /**
     * As draw uses them, innerLeft to outerRight is the horizontal span and outerLeft (bottom) to
     * innerRight (top) is the vertical span, with y increasing upward.
     */
    private final float innerLeft;
    private final float innerRight;
    private final float outerLeft;
    private final float outerRight;

    /**
     * leftX, rightX and halfWidth place the square icon, and setDialItem recomputes them. arcStart
     * and arcEnd are the current top and bottom of the sliding strip, written by update. tickStep
     * is the sink distance for a pressed pad.
     */
    private float leftX;
    private float rightX;
    private float halfWidth;
    private float arcStart;
    private float arcEnd;
    private float tickStep;
    private boolean showMarkerAlt;

    /**
     * colorR, colorG and colorB tint the icon and badge. alphaR, alphaG and alphaB tint the
     * background strip and are 0.4 when the pad is disabled.
     */
    private float colorR = 1f;
    private float colorG = 1f;
    private float colorB = 1f;
    private boolean enabled = true;
    private float alphaR = 1f;
    private float alphaG = 1f;
    private float alphaB = 1f;
    private boolean highlighted;
    private float spin;
    private DialMode dialMode = DialMode.NUMERIC;

    /**
     * True unless the constructor's item has the NOT_ITEM marker. Only pads with an item draw the
     * count badge.
     */
    private final boolean hasItem;
    private final Assets config;

    private FrameEvent frameState = FrameEvent.NONE;
    private int stepCounter;
    private DialColor dialColor;
    private DialItem dialItem;

    DialPad(Context context, float leftW, float rightW, float rightE, float leftE, DialItem dialItem, Assets config) {
        // setDialItem needs all four bounds, so it runs only after they are assigned.
        super(context, leftW, rightW, rightE, leftE, new BitmapRes[]{DialItem.getColor(dialItem), config.numberFont.texture, GameImages.gameImage});

        this.config = config;
        innerLeft = leftW;
        innerRight = rightW;
        outerRight = rightE;
        outerLeft = leftE;
        setDialItem(dialItem);
        hasItem = DialItem.getMarker(dialItem) != DialMarker.NOT_ITEM;
    }

    @Override
    public synchronized void update() {
        float param;
        // With no slide running, arcStart and arcEnd keep their last values.
        if (frameState == FrameEvent.NONE) {
            return;
        }
        // When a slide-out finishes, the pad is hidden and frameState stays FRAME_OUT, so later
        // updates keep hiding it until refresh starts a slide-in. When a slide-in finishes,
        // frameState becomes NONE and the NONE case snaps the strip to rest.
        if (stepCounter <= FRAME_COUNTER) {
            param = stepCounter / FRAME_COUNTER;
            stepCounter++;
        } else if (frameState == FrameEvent.FRAME_OUT) {
            setVisible(false);
            return;
        } else {
            frameState = FrameEvent.NONE;
            param = 0;
        }
        // Slide the pad between its resting position and off-screen with an overshoot easing
        switch (frameState) {
            case FRAME_IN: {
                float eased = Easing.OUT_BACK.ease(param);
                // With height h = innerRight − outerLeft, eased 0 gives bottom −h and top 0, and
                // eased 1 gives the resting span. For example, outerLeft 100 and innerRight 300
                // give h = 200, and eased 0.5 puts the bottom at −50 and the top at 150.
                arcEnd = (-outerLeft - (innerRight - outerLeft)) * (1f - eased) + outerLeft;
                arcStart = arcEnd + (innerRight - outerLeft);
                break;
            }
            case FRAME_OUT: {
                float eased = Easing.IN_BACK.ease(param);
                // The same line run in reverse: eased 0 is the resting span, and eased 1 leaves
                // the top at y 0 with the pad below it.
                arcEnd = (-outerLeft - (innerRight - outerLeft)) * eased + outerLeft;
                arcStart = arcEnd + (innerRight - outerLeft);
                break;
            }
            case NONE:
                arcStart = innerRight;
                arcEnd = outerLeft;
                break;
            default:
                break;
        }
    }

    /**
     * Shares the lock with update and refresh, so frameState and stepCounter are always reset
     * together.
     */
    public synchronized void startFrameOut() {
        frameState = FrameEvent.FRAME_OUT;
        stepCounter = 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Only the strip tint is stored here. draw separately replaces the icon and badge tint with
     * 0.4 grey whenever the pad is disabled.
     */
    public void setEnabled(boolean enabledPad) {
        enabled = enabledPad;
        if (enabled) {
            alphaR = 1f;
            alphaG = 1f;
            alphaB = 1f;
            return;
        }
        alphaR = 0.4f;
        alphaG = 0.4f;
        alphaB = 0.4f;
    }

    public void setDialColor(DialColor color) {
        dialColor = color;
    }

    public void setDialItem(DialItem item) {
        dialItem = item;
        // halfWidth is half the smaller of the pad's width and height, times the item's size, so
        // the icon stays square. For example, width 200, height 160 and size 0.8 give halfWidth 64
        // and tickStep 4.
        float totalWidth = outerRight - innerLeft;
        float midSection = innerRight - outerLeft;
        float midPoint = innerLeft + totalWidth / 2f;
        if (totalWidth < midSection) {
            halfWidth = (totalWidth * DialItem.getSize(item)) / 2f;
        } else {
            halfWidth = (midSection * DialItem.getSize(item)) / 2f;
        }
        leftX = midPoint - halfWidth;
        rightX = midPoint + halfWidth;
        tickStep = midSection / 40f;
    }

    /**
     * INFINITY is kept by draw. NUMERIC may be turned into PLUS on any frame where the item count
     * is zero or less.
     */
    public void setInfinite(boolean infinite) {
        if (infinite) {
            dialMode = DialMode.INFINITY;
            return;
        }
        dialMode = DialMode.NUMERIC;
    }

    public void setTone(DialTone tone) {
        colorR = DialTone.getRedF(tone);
        colorG = DialTone.getGreenF(tone);
        colorB = DialTone.getBlueF(tone);
        // The tinted flag decides what a pressed pad without an item looks like. Tinted tones keep
        // their own color, while WHITE switches to the DialColor floats.
        showMarkerAlt = DialTone.isTinted(tone);
    }

    /**
     * Sets only the color and leaves showMarkerAlt from the last setTone unchanged.
     */
    public void setColorRgb(int rgb) {
        colorR = Color.red(rgb) / 255f;
        colorG = Color.green(rgb) / 255f;
        colorB = Color.blue(rgb) / 255f;
    }

    public void setHighlighted(boolean highlightPad) {
        highlighted = highlightPad;
    }

    @Override
    public void onProgress(float progress) {
        // Converts a 0–1 progress into radians. draw sweeps the pie over 2π − spin, so progress 0
        // draws a full disc and 0.25 leaves 3π/2.
        spin = progress * 6.2831855f;
    }

    @Override
    protected void draw(GL10 gl) {
        float alpha;
        int colorRow;
        gl.glEnable(GLES10.GL_BLEND);
        gl.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
        // Every DialColor has greenI 0, so the unpressed row is 0 and the pressed row is 204 of
        // the 2048 atlas.
        int colorCol = DialColor.getGreenI(dialColor);
        float top = arcStart;
        float bottom = arcEnd;
        float mid = (top + bottom) / 2f;
        float red = enabled ? colorR : 0.4f;
        float green = enabled ? colorG : 0.4f;
        float blue = enabled ? colorB : 0.4f;
        // Pressed pads use the lower texture row and sink by one tick
        if (isPressed() || highlighted) {
            colorRow = 204 + DialColor.getGreenI(dialColor);
            top -= tickStep;
            bottom -= tickStep;
            mid -= tickStep;
            if (!DialItem.isMarked(dialItem)) {
                if (hasItem) {
                    red *= 0.7f;
                    green *= 0.7f;
                    blue *= 0.7f;
                } else if (!showMarkerAlt) {
                    red = DialColor.getRedF(dialColor);
                    green = DialColor.getGreenF(dialColor);
                    blue = DialColor.getAlphaB(dialColor);
                }
            }
        } else {
            colorRow = colorCol;
        }
        float midTop = mid + halfWidth;
        float midBottom = mid - halfWidth;
        // alpha is reused here as the strip's height. Each end cap is height × 50/204 wide, which
        // matches the 50-pixel caps of the 204-pixel-tall texture. For example, a 204-unit-high
        // strip gets caps 50 wide.
        alpha = arcStart - arcEnd;
        float leftMid = innerLeft + alpha * 0.24509804f;
        float rightMid = outerRight - alpha * 0.24509804f;
        // The three slices read x ranges redI to +50, +50 to +154 and +154 to +204 from the atlas.
        // Only the middle slice stretches with the pad's width.
        GlRenderHelper.drawTextureRegion(gl, innerLeft, top, leftMid, bottom, GameImages.gameImage.getTextureId(), DialColor.getRedI(dialColor), colorRow, 50, 204, 2048, alphaR, alphaG, alphaB, 1f);
        GlRenderHelper.drawTextureRegion(gl, leftMid, top, rightMid, bottom, GameImages.gameImage.getTextureId(), DialColor.getRedI(dialColor) + 50, colorRow, 104, 204, 2048, alphaR, alphaG, alphaB, 1f);
        GlRenderHelper.drawTextureRegion(gl, rightMid, top, outerRight, bottom, GameImages.gameImage.getTextureId(), DialColor.getRedI(dialColor) + 154, colorRow, 50, 204, 2048, alphaR, alphaG, alphaB, 1f);
        GlRenderHelper.drawTextureBounds(gl, leftX, midTop, rightX, midBottom, DialItem.getColor(dialItem).getTextureId(), DialItem.getTexture(dialItem), red, green, blue, 1f);
        // Both marker levels draw a translucent pie at 0.4 alpha under a level-specific overlay.
        // MARKER_OFF draws neither.
        if (DialItem.getMarker(dialItem) == DialMarker.MARKER_LEVEL1 || DialItem.getMarker(dialItem) == DialMarker.MARKER_LEVEL2) {
            GlRenderHelper.drawPieSlice(gl, (leftX + rightX) / 2f, mid, 360, halfWidth, 0f, 6.2831855f - spin, 90f, 1f, 1f, 1f, 0.4f);
            if (DialItem.getMarker(dialItem) == DialMarker.MARKER_LEVEL1) {
                GlRenderHelper.drawTextureBounds(gl, leftX, midTop, rightX, midBottom, GameImages.gameImage.getTextureId(), GameImages.gameImage.sprite1836x408w204, 1f, 1f, 1f, 1f);
            } else {
                GlRenderHelper.drawTextureBounds(gl, leftX, midTop, rightX, midBottom, GameImages.gameImage.getTextureId(), GameImages.gameImage.sprite1836x612w204, 1f, 1f, 1f, 1f);
            }
        }
        if (enabled && hasItem) {
            int value = 0;
            // Show the remaining count, or a plus sign when the item is used up
            if (dialMode != DialMode.INFINITY) {
                // NUMERIC is restored on each draw, so a PLUS shown on an earlier frame clears as
                // soon as the count turns positive again.
                dialMode = DialMode.NUMERIC;
                switch (DialItem.getMarker(dialItem)) {
                    case MARKER_LEVEL1:
                    case MARKER_LEVEL2:
                    // MARKER_OFF and both marker levels share one count from the item store.
                    case MARKER_OFF:
                        value = ItemKind.MARKER.count;
                        if (value > 0) {
                            break;
                        }
                        dialMode = DialMode.PLUS;
                        value = 0;
                        break;
                    case TECHNIQUE_HINT:
                        value = ItemKind.TECHNIQUE_HINT.count;
                        if (value > 0) {
                            break;
                        }
                        dialMode = DialMode.PLUS;
                        value = 0;
                        break;
                    case CHECK_MISTAKE:
                        value = ItemKind.CHECK_MISTAKE.count;
                        if (value > 0) {
                            break;
                        }
                        dialMode = DialMode.PLUS;
                        value = 0;
                        break;
                    case AUTO_PENCILMARK:
                        ItemKind item = ItemKind.AUTO_PENCILMARK;
                        // Until the stage's free use is taken, the auto pencilmark counts one more than its stored count,
                        // so a count of 0 still shows 1 and never the plus sign.
                        int i = item.count + ((item.used) ? 0 : 1);
                        value = i;
                        if (i > 0) {
                            break;
                        }
                        dialMode = DialMode.PLUS;
                        value = 0;
                        break;
                }
            }
            // Badge sizes scale with icon width w = 2 × halfWidth against a 204 base. For example,
            // w = 204 gives a glyph size of 54, a number center 60 left of and 60 above the icon
            // center, and a 96.6-unit backing square.
            float itemSize = (halfWidth * 2f * 54f) / 204f;
            float numX = ((leftX + rightX) / 2f) - ((halfWidth * 2f * 60f) / 204f);
            float numY = mid + ((halfWidth * 2f * 60f) / 204f);
            float margin = (halfWidth * 2f * 84f) / 204f * 1.15f;
            float halfMargin = margin / 2f;
            GlRenderHelper.drawTextureBounds(gl, numX - halfMargin, numY + halfMargin, numX - halfMargin + margin, numY + halfMargin - margin, GameImages.gameImage.getTextureId(), GameImages.gameImage.sprite1632x0w84, red, green, blue, 1f);
            switch (dialMode) {
                case NUMERIC:
                    // The number is drawn at 0.9 of the glyph size. In the PLUS and INFINITY
                    // cases, the sign fills the full glyph size instead.
                    GlRenderHelper.drawIntNumber(gl, numX, numY, itemSize * 0.9f, itemSize * 0.9f, config.numberFont, value, -0.45f, true, GlRenderHelper.NumberAlign.CENTER, false, red, green, blue, 1f);
                    break;
                case PLUS:
                    GlRenderHelper.drawTextureBounds(gl, numX - (itemSize / 2f), numY + (itemSize / 2f), numX - (itemSize / 2f) + itemSize, numY + (itemSize / 2f) - itemSize, GameImages.gameImage.getTextureId(), GameImages.gameImage.sprite1733x0w54, red, green, blue, 1f);
                    break;
                case INFINITY:
                    GlRenderHelper.drawTextureBounds(gl, numX - (itemSize / 2f), numY + (itemSize / 2f), numX - (itemSize / 2f) + itemSize, numY + (itemSize / 2f) - itemSize, GameImages.gameImage.getTextureId(), GameImages.gameImage.sprite1733x54w54, red, green, blue, 1f);
                    break;
            }
        }
        gl.glDisable(GLES10.GL_BLEND);
    }

    @Override
    public synchronized void refresh() {
        frameState = FrameEvent.FRAME_IN;
        stepCounter = 0;
        setVisible(true);
    }

    private enum DialMode {
        NUMERIC,
        PLUS,
        INFINITY
    }

    /**
     * redI is the x offset of the pad's strip in the game atlas, in steps of 204, and greenI is
     * its row. The three floats are the pressed-icon tint for pads without an item. All six colors
     * share greenI and the floats, so only redI differs.
     */
    public enum DialColor {
        BLUE(0, 0, 116 / 255f, 216 / 255f, 1f),
        GREEN(204, 0, 116 / 255f, 216 / 255f, 1f),
        ORANGE(408, 0, 116 / 255f, 216 / 255f, 1f),
        PINK(612, 0, 116 / 255f, 216 / 255f, 1f),
        RED(816, 0, 116 / 255f, 216 / 255f, 1f),
        YELLOW(1020, 0, 116 / 255f, 216 / 255f, 1f);

        private final int greenI;
        private final int redI;
        private final float greenF;
        private final float redF;
        private final float alphaB;

        DialColor(int redI, int greenI, float redF, float greenF, float alphaB) {
            this.redI = redI;
            this.greenI = greenI;
            this.redF = redF;
            this.greenF = greenF;
            this.alphaB = alphaB;
        }

        static float getAlphaB(DialColor color) {
            return color.alphaB;
        }

        static float getGreenF(DialColor color) {
            return color.greenF;
        }

        static float getRedF(DialColor color) {
            return color.redF;
        }

        static int getRedI(DialColor color) {
            return color.redI;
        }

        static int getGreenI(DialColor color) {
            return color.greenI;
        }
    }

    public enum DialMarker {
        NOT_ITEM,
        AUTO_PENCILMARK,
        CHECK_MISTAKE,
        MARKER_OFF,
        MARKER_LEVEL1,
        MARKER_LEVEL2,
        TECHNIQUE_HINT;
    }

    /**
     * Describes a pad's icon: its marker kind, the marked flag that blocks pressed recoloring, the
     * bitmap and region the icon comes from, and its size as a fraction of the pad's smaller side.
     */
    public static class DialItem {
        private final BitmapRes color;
        private final boolean marked;
        private final DialMarker marker;
        private final float size;
        private final TextureRegion texture;

        public DialItem(DialMarker marker, boolean marked, BitmapRes color, TextureRegion texture, float size) {
            this.marker = marker;
            this.marked = marked;
            this.color = color;
            this.texture = texture;
            this.size = size;
        }

        static BitmapRes getColor(DialItem dialItem) {
            return dialItem.color;
        }

        static DialMarker getMarker(DialItem dialItem) {
            return dialItem.marker;
        }

        static boolean isMarked(DialItem dialItem) {
            return dialItem.marked;
        }

        static float getSize(DialItem dialItem) {
            return dialItem.size;
        }

        static TextureRegion getTexture(DialItem dialItem) {
            return dialItem.texture;
        }
    }

    /**
     * Gives the icon's normal RGB tint. tinted feeds showMarkerAlt in the pad. TRANSPARENT and
     * WHITE share the same RGB and differ only in that flag.
     */
    public enum DialTone {
        TRANSPARENT(1f, 1f, 1f, true),
        WHITE(1f, 1f, 1f, false),
        RED(248 / 255f, 6 / 255f, 6 / 255f, true),
        GRAY(0.4f, 0.4f, 0.4f, true);
        private final float blueF;
        private final float greenF;
        private final float redF;
        private final boolean tinted;

        DialTone(float redF, float greenF, float blueF, boolean tinted) {
            this.redF = redF;
            this.greenF = greenF;
            this.blueF = blueF;
            this.tinted = tinted;
        }

        static float getBlueF(DialTone tone) {
            return tone.blueF;
        }

        static float getGreenF(DialTone tone) {
            return tone.greenF;
        }

        static boolean isTinted(DialTone tone) {
            return tone.tinted;
        }

        static float getRedF(DialTone tone) {
            return tone.redF;
        }
    }
}

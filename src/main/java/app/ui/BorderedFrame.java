/*
 * Draws dialog frames with OpenGL ES 1.x in reference units on top of GlSlidePanel, and always
 * adds dialogImage to the bitmaps the panel loads. draw() lets the superclass draw unless hidden.
 * It then turns blending on and lays a nine-tile border from the dialogImage texture, with the
 * color band chosen by FrameColor and the edges inset by the offsets, plus a nine-piece emblem if
 * showEmblem is set. The other helpers are called with a centre and a size. Each splits its box
 * into three pieces or a 3×3 grid, with end pieces sized from a texture region's aspect ratio so
 * corners keep their shape while the middle stretches. Setters only store state that the next
 * draw() reads.
 */
package app.ui;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

import app.gltext.BitmapRes;
import app.gltext.GlSlidePanel;
import app.gltext.LayoutDirection;
import app.gltext.TextureRegion;

import static app.images.GameImages.dialogImage;

public abstract class BorderedFrame extends GlSlidePanel {
    /**
     * Reference-unit size; draw() measures the far right and far upper border edges from these.
     */
    private final float width;
    private final float height;
    /**
     * Defaults match setEmblemSize(1): the emblem is shown at 200 units until a subclass changes
     * it.
     */
    private boolean showEmblem = true;
    private float emblemSize = 200;
    /**
     * Insets applied by draw() to all four sides. The low edges move up by the offset and the high
     * edges (width, height) move down by it, so an offset of 10 shrinks the border by 20 in each
     * direction.
     */
    private float offsetY2 = 0;
    private float offsetX2 = 0;
    private boolean hidden;
    private FrameColor color = FrameColor.PINK;
    /**
     * Five regions consumed left to right by drawSideStrip; drawShortStrip uses only start,
     * innerLeft and end.
     */
    public static class CornerSet {
        final TextureRegion start;
        final TextureRegion innerLeft;
        final TextureRegion center;
        final TextureRegion innerRight;
        final TextureRegion end;
        public CornerSet(TextureRegion start, TextureRegion innerLeft, TextureRegion center, TextureRegion innerRight, TextureRegion end) {
            this.start = start;
            this.innerLeft = innerLeft;
            this.center = center;
            this.innerRight = innerRight;
            this.end = end;
        }
    }

    protected BorderedFrame(Context context, int width, int height, float referenceWidth, float referenceHeight, float scale, BitmapRes... resIds) {
        super(context, width, height, referenceWidth, referenceHeight, scale, appendResId(resIds, dialogImage));
        // draw() lays the frame out in reference units, not in the screen's int width and height.
        this.width = referenceWidth;
        this.height = referenceHeight;
    }

    /**
     * Returns a new array one longer than the input, with resId in the last slot. For example {a,
     * b} becomes {a, b, dialogImage}, and an empty array becomes {dialogImage}. A null array
     * throws NullPointerException on length.
     */
    private static BitmapRes[] appendResId(BitmapRes[] bitmapRes, BitmapRes resId) {
        BitmapRes[] res = new BitmapRes[bitmapRes.length + 1];
        for (int i = 0; i < bitmapRes.length; i++) {
            res[i] = bitmapRes[i];
        }
        res[bitmapRes.length] = resId;
        return res;
    }

    /**
     * Draws a tinted three-piece bar centred on (x, y). Both caps take digit1's aspect ratio at
     * the bar height and the middle digit2 piece stretches across the rest. If width is under
     * twice the cap width, xb lands left of xa.
     */
    protected void drawHorizontalBar(GL10 gl, float x, float y, float width, float height, int textureId, float red, float green, float blue, float alpha) {
        float w2 = width / 2f;
        float x1 = x - w2;
        float x2 = x + w2;
        float y1 = y - height / 2f;
        float y2 = y1 + height;
        // Example: height 40 with digit1 at width/height 0.5 gives xlen 20. A 200-wide bar at x =
        // 100 then has caps at 0..20 and 180..200 and a middle at 20..180.
        float xlen = height * dialogImage.digit1.getWidthOverHeight();
        float xa = x1 + xlen;
        drawRegionClipped(gl, x1, y1, xa, y2, textureId, dialogImage.digit1, red, green, blue, alpha);
        float xb = x2 - xlen;
        drawRegionClipped(gl, xa, y1, xb, y2, textureId, dialogImage.digit2, red, green, blue, alpha);
        drawRegionClipped(gl, xb, y1, x2, y2, textureId, dialogImage.digit3, red, green, blue, alpha);
    }

    /**
     * Draws an untinted 3×3 box centred on (x, y). The total height is height * ratio, but the
     * corner rows use height alone, so ratio stretches only the middle B row. For example, ratio 2
     * doubles the box while the A and C rows keep their size.
     */
    void drawFramedBox(GL10 gl, float x, float y, float width, float height, float ratio, int textureId, float alpha) {
        float w2 = width / 2f;
        float x1 = x - w2;
        float x2 = x + w2;
        float frameHeight = height * ratio;
        float h2 = frameHeight / 2f;
        float y1 = y - h2;
        float y2 = y1 + frameHeight;

        // corner size follows the unscaled height
        float cornerHeight = dialogImage.digitA1.height * height / dialogImage.digit1.height;
        // Corner width keeps digitA1's aspect at the derived corner height.
        float xa = cornerHeight * dialogImage.digitA1.getWidthOverHeight();
        float x1a = x1 + xa;
        float x2a = x2 - xa;
        float ya = y1 + cornerHeight;
        // The A row runs from y1 up to ya, the B row fills ya..y2a, and the C row runs from y2a to
        // y2. Within each row the outer columns are xa wide and the middle column takes the rest
        // of the width.
        drawRegionClipped(gl, x1, y1, x1a, ya, textureId, dialogImage.digitA1, 1, 1, 1, alpha);
        drawRegionClipped(gl, x1a, y1, x2a, ya, textureId, dialogImage.digitA2, 1, 1, 1, alpha);
        drawRegionClipped(gl, x2a, y1, x2, ya, textureId, dialogImage.digitA3, 1, 1, 1, alpha);

        float y2a = y2 - cornerHeight;
        drawRegionClipped(gl, x1, ya, x1a, y2a, textureId, dialogImage.digitB1, 1, 1, 1, alpha);

        drawRegionClipped(gl, x1a, ya, x2a, y2a, textureId, dialogImage.digitB2, 1, 1, 1, alpha);
        drawRegionClipped(gl, x2a, ya, x2, y2a, textureId, dialogImage.digitB3, 1, 1, 1, alpha);

        drawRegionClipped(gl, x1, y2a, x1a, y2, textureId, dialogImage.digitC1, 1, 1, 1, alpha);
        drawRegionClipped(gl, x1a, y2a, x2a, y2, textureId, dialogImage.digitC2, 1, 1, 1, alpha);
        drawRegionClipped(gl, x2a, y2a, x2, y2, textureId, dialogImage.digitC3, 1, 1, 1, alpha);
    }

    /**
     * Same three-piece layout as drawHorizontalBar, untinted. When LayoutDirection.ltrLayout is
     * true only the centre is mirrored: x = 30 with referenceWidth 1000 becomes 970. The caps are
     * not swapped.
     */
    protected void drawTopBar(GL10 gl, float x, float y, float width, float height, int textureId, float alpha) {
        if (LayoutDirection.ltrLayout) {
            x = referenceWidth - x;
        }
        float w2 = width / 2f;
        float x1 = x - w2;
        float x2 = x + w2;
        float y1 = y - height / 2f;
        float y2 = y1 + height;
        float xlen = height * dialogImage.digit1.getWidthOverHeight();
        float xa = x1 + xlen;
        drawRegionClipped(gl, x1, y1, xa, y2, textureId, dialogImage.digit1, 1, 1, 1, alpha);
        float xb = x2 - xlen;
        drawRegionClipped(gl, xa, y1, xb, y2, textureId, dialogImage.digit2, 1, 1, 1, alpha);
        drawRegionClipped(gl, xb, y1, x2, y2, textureId, dialogImage.digit3, 1, 1, 1, alpha);
    }

    protected void setColor(FrameColor frameColor) {
        this.color = frameColor;
    }

    void setShowEmblem(boolean shownEmblem) {
        this.showEmblem = shownEmblem;
    }

    /**
     * Scales the 200-unit default: 1 gives 200 and 0.5 gives 100. The atlas source stays 200 wide,
     * so only the drawn size changes.
     */
    protected void setEmblemSize(float a) {
        this.emblemSize = 200 * a;
    }

    protected void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * index picks the atlas band that draw() reads the border tiles from. atlasX and atlasY give
     * the emblem's source corner in the same texture.
     */
    public enum FrameColor {
        PINK(0, 1010, 730),
        BEIGE(1, 770, 730),
        BLUE(2, 1016, 960),
        GRAY(3, 770, 730);

        private final int index;
        private final int atlasX;
        private final int atlasY;
        FrameColor(int i, int x, int y) {
            index = i;
            atlasX = x;
            atlasY = y;
        }

        /**
         * Static accessors used by draw(), which passes the current color in.
         */
        static int getIndex(FrameColor frameColor) {
            return frameColor.index;
        }

        static int getAtlasX(FrameColor frameColor) {
            return frameColor.atlasX;
        }
        static int getAtlasY(FrameColor frameColor) {
            return frameColor.atlasY;
        }

    }

    protected void setOffsetX(float offsetX) {
        this.offsetX2 = offsetX;
    }

    protected void setOffsetY(float offsetY) {
        this.offsetY2 = offsetY;
    }

    @Override
    protected void draw(GL10 gl) {
        // hidden only suppresses the superclass content; the border and the emblem below are still
        // drawn.
        if (!hidden) {
            super.draw(gl);
        }

        gl.glEnable(GL10.GL_BLEND);
        // GL_ONE with GL_ONE_MINUS_SRC_ALPHA is the premultiplied-alpha blend equation, so source
        // colors are added without being multiplied by their alpha again.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        int textureId = dialogImage.getTextureId();
        // Each color owns a 256-unit band in the atlas. BLUE has index 2, so its tiles start at
        // 512; the rows below add 80 and 146 inside that band.
        int index = FrameColor.getIndex(this.color) * 256;
        // Low row: y runs from 30 + offsetY2 to 110 + offsetY2, an 80-high strip matching the
        // 80-high source. Columns are 110 at the left, the stretched middle, and 110 at the right.
        // They are cut from atlas x 1792, 1902 (36 wide, stretched) and 1938.
        drawFilledRect(gl, 0 + offsetX2, 0 + 110 - 80 + offsetY2, 110 + offsetX2, 110 + offsetY2, textureId, 1792, index, 110, 80, 2048, 1, 1, 1, alpha);
        drawFilledRect(gl, 110 + offsetX2, 0 + 110 - 80 + offsetY2, width - 110 - offsetX2, 110 + offsetY2, textureId, 1902, index, 36, 80, 2048, 1, 1, 1, alpha);
        drawFilledRect(gl, width - 110 - offsetX2, 0 + 110 - 80 + offsetY2, width - offsetX2, 110 + offsetY2, textureId, 1938, index, 110, 80, 2048, 1, 1, 1, alpha);
        // Middle row: it spans 110 + offsetY2 up to height - 110 - offsetY2 and stretches the
        // 66-high source band to fill that span.
        drawFilledRect(gl, 0 + offsetX2, 0 + 110 + offsetY2, 110 + offsetX2, height - (110 + offsetY2), textureId, 1792, index + 80, 110, 66, 2048, 1, 1, 1, alpha);
        drawFilledRect(gl, 110 + offsetX2, 0 + 110 + offsetY2, width - 110 - offsetX2, height - (110 + offsetY2), textureId, 1902, index + 80, 36, 66, 2048, 1, 1, 1, alpha);
        drawFilledRect(gl, width - 110 - offsetX2, 0 + 110 + offsetY2, width - offsetX2, height - (110 + offsetY2), textureId, 1938, index + 80, 110, 66, 2048, 1, 1, 1, alpha);
        // High row: 110 tall, from height - 110 - offsetY2 to height - offsetY2, read from the
        // band's last 110 source units.
        drawFilledRect(gl, 0 + offsetX2, height - (110 + offsetY2), 110 + offsetX2, height - offsetY2, textureId, 1792, index + 146, 110, 110, 2048, 1, 1, 1, alpha);
        drawFilledRect(gl, 110 + offsetX2, height - (110 + offsetY2), width - 110 - offsetX2, height - offsetY2, textureId, 1902, index + 146, 36, 110, 2048, 1, 1, 1, alpha);
        drawFilledRect(gl, width - 110 - offsetX2, height - (110 + offsetY2), width - offsetX2, height - offsetY2, textureId, 1938, index + 146, 110, 110, 2048, 1, 1, 1, alpha);
        if (showEmblem) {
            // Emblem pieces start 83 units in from each edge, plus the offset. With zero offsets
            // and emblemSize 200, the first piece covers 83..283 on both axes.
            float insetX = offsetX2 + 30;
            float insetY = offsetY2 + 30;
            // top left
            float left = insetX + 53;
            float bottom = insetY + 53;
            float right = left + emblemSize;
            float top = bottom + emblemSize;
            drawFilledRect(gl, left, bottom, right, top, textureId, FrameColor.getAtlasX(this.color), FrameColor.getAtlasY(this.color), 200, 200, 2048, 1, 1, 1, alpha);
            // top mid
            float midLeft = left + emblemSize;
            // midRight and farRight mirror left and right about the frame width. For a 1000-wide
            // frame with the defaults they are 717 and 917, leaving 283..717 for the stretched
            // middle piece.
            float midRight = width - 53 - insetX - emblemSize;
            float farRight = width - 53 - insetX;
            float midTop = top;
            // Middle pieces read a 40-unit slice at +160 of the emblem source and stretch it over
            // the gap between the corner pieces.
            drawFilledRect(gl, midLeft, bottom, midRight, midTop, textureId, FrameColor.getAtlasX(this.color) + 160, FrameColor.getAtlasY(this.color), 40, 200, 2048, 1, 1, 1, alpha);
            // top right
            drawFilledRect(gl, midRight, bottom, farRight, top, textureId, FrameColor.getAtlasX(this.color) + 200, FrameColor.getAtlasY(this.color), -200 , 200, 2048, 1, 1, 1, alpha);
            // mid left
            float sideTop = height - top;
            // Side pieces fill the vertical gap between the low and high corner pieces. With the
            // defaults and height 600, that runs from 283 to 317.
            float sideRight = right;
            float sideBottom = bottom;
            // Pieces with a -200 width or height start their source 200 further on. They therefore
            // read the same 200-unit span from its opposite edge, so one corner image serves all
            // four corners.
            drawFilledRect(gl, left, sideBottom + emblemSize, sideRight, sideTop, textureId, FrameColor.getAtlasX(this.color), FrameColor.getAtlasY(this.color) + 160, 200, 40, 2048, 1, 1, 1, alpha);
            // mid right
            drawFilledRect(gl, midRight, bottom + emblemSize, farRight, sideTop, textureId, FrameColor.getAtlasX(this.color) + 200, FrameColor.getAtlasY(this.color) + 160, -200, 40, 2048, 1, 1, 1, alpha);
            // bottom left
            drawFilledRect(gl, left, height - (bottom + emblemSize), right, height - bottom, textureId, FrameColor.getAtlasX(this.color), FrameColor.getAtlasY(this.color) + 200, 200, -200, 2048, 1, 1, 1, alpha);
            // bottom mid
            drawFilledRect(gl, midLeft, height - (bottom + emblemSize), midRight, height - bottom, textureId, FrameColor.getAtlasX(this.color) + 160, FrameColor.getAtlasY(this.color) + 200, 40, -200, 2048, 1, 1, 1, alpha);
            // bottom right
            drawFilledRect(gl, midRight, height - (bottom + emblemSize), farRight, height - bottom, textureId, FrameColor.getAtlasX(this.color) + 200, FrameColor.getAtlasY(this.color) + 200, -200, -200, 2048, 1, 1, 1, alpha);
        }
        // Turns blending back off so later drawing does not inherit this blend state.
        gl.glDisable(GL10.GL_BLEND);
    }

    /**
     * Draws a five-piece strip. The centre piece is centred on midX2 rather than midX, so it can
     * sit anywhere along the strip while the two inner pieces stretch to meet it.
     */
    void drawSideStrip(GL10 gl, float midX, float y, float width, float height, float midX2, CornerSet cornerSet, int textureId, float alpha) {
        float w2 = width / 2f;
        float x1 = midX - w2;
        float x2 = midX + w2;
        // The strip grows only downward: y2 stays at y + height/2. For height 100, extra is about
        // 31.76, so the strip spans y - 81.76 to y + 50.
        float extra = 0.31764707f * height;
        float stripHeight = height + extra;
        float y1 = y - height / 2f - extra;
        float y2 = y1 + stripHeight;
        float xw = stripHeight * cornerSet.center.getWidthOverHeight();
        float xw1 = stripHeight * cornerSet.start.getWidthOverHeight();
        float xa = x1 + xw1;
        drawFilledRectClipped(gl, x1, y1, xa, y2, textureId, cornerSet.start, 1, 1, 1, alpha);

        // Centre piece width is the strip height times center's aspect ratio, split evenly around
        // midX2. The end pieces use start's aspect for both ends.
        float xb = midX2 - xw/2;
        drawFilledRectClipped(gl, xa, y1, xb, y2, textureId, cornerSet.innerLeft, 1, 1, 1, alpha);

        float xc = midX2 + xw/2;
        drawFilledRectClipped(gl, xb, y1, xc, y2, textureId, cornerSet.center, 1, 1, 1, alpha);

        float xd = x2 - xw1;
        drawFilledRectClipped(gl, xc, y1, xd, y2, textureId, cornerSet.innerRight, 1, 1, 1, alpha);
        drawFilledRectClipped(gl, xd, y1, x2, y2, textureId, cornerSet.end, 1, 1, 1, alpha);
    }

    /**
     * Three-piece version of drawSideStrip with the same downward extension. It uses start's
     * aspect for both end widths and innerLeft as the stretched middle.
     */
    void drawShortStrip(GL10 gl, float midX, float y, float width, float height, CornerSet cornerSet, int textureId, float alpha) {
        float w2 = width / 2f;
        float x1 = midX - w2;
        float x2 = midX + w2;
        float extra = 0.31764707f * height;
        float stripHeight = height + extra;
        float y1 = y - height / 2f - extra;
        float y2 = y1 + stripHeight;
        float xw1 = stripHeight * cornerSet.start.getWidthOverHeight();
        float xa = x1 + xw1;
        drawFilledRectClipped(gl, x1, y1, xa, y2, textureId, cornerSet.start, 1, 1, 1, alpha);
        float xb = x2 - xw1;
        drawFilledRectClipped(gl, xa, y1, xb, y2, textureId, cornerSet.innerLeft, 1, 1, 1, alpha);
        drawFilledRectClipped(gl, xb, y1, x2, y2, textureId, cornerSet.end, 1, 1, 1, alpha);
    }

    /**
     * Same grid geometry as drawFramedBox, with the ratio affecting only the middle row. The
     * pieces go through drawFilledRectClipped and take their corner size from digitA1 against
     * digit1.
     */
    protected void drawTiledFrame(GL10 gl, float x, float y, float width, float height, float alphaRatio, int textureId, float alpha) {
        float w2 = width / 2f;
        float x1 = x - w2;
        float x2 = x + w2;
        float frameHeight = height * alphaRatio;
        float h2 = frameHeight / 2f;
        float y1 = y - h2;
        float y2 = y1 + frameHeight;

        // corner size follows the unscaled height
        float cornerHeight = dialogImage.digitA1.height * height / dialogImage.digit1.height;
        float xa = cornerHeight * dialogImage.digitA1.getWidthOverHeight();
        float x1a = x1 + xa;
        float x2a = x2 - xa;
        float ya = y1 + cornerHeight;
        drawFilledRectClipped(gl, x1, y1, x1a, ya, textureId, dialogImage.digitA1, 1, 1, 1, alpha);
        drawFilledRectClipped(gl, x1a, y1, x2a, ya, textureId, dialogImage.digitA2, 1, 1, 1, alpha);
        drawFilledRectClipped(gl, x2a, y1, x2, ya, textureId, dialogImage.digitA3, 1, 1, 1, alpha);

        float y2a = y2 - cornerHeight;
        drawFilledRectClipped(gl, x1, ya, x1a, y2a, textureId, dialogImage.digitB1, 1, 1, 1, alpha);

        drawFilledRectClipped(gl, x1a, ya, x2a, y2a, textureId, dialogImage.digitB2, 1, 1, 1, alpha);
        drawFilledRectClipped(gl, x2a, ya, x2, y2a, textureId, dialogImage.digitB3, 1, 1, 1, alpha);

        drawFilledRectClipped(gl, x1, y2a, x1a, y2, textureId, dialogImage.digitC1, 1, 1, 1, alpha);
        drawFilledRectClipped(gl, x1a, y2a, x2a, y2, textureId, dialogImage.digitC2, 1, 1, 1, alpha);
        drawFilledRectClipped(gl, x2a, y2a, x2, y2, textureId, dialogImage.digitC3, 1, 1, 1, alpha);
    }

    /**
     * Three-piece bar like drawHorizontalBar, untinted and drawn with drawFilledRectClipped. Cap
     * widths come from digit1's aspect at the given height.
     */
    protected void drawTopStrip(GL10 gl, float x, float y, float width, float height, int textureId, float alpha) {
        float w2 = width / 2f;
        float x1 = x - w2;
        float x2 = x + w2;
        float y1 = y - height / 2f;
        float y2 = y1 + height;
        float xlen = height * dialogImage.digit1.getWidthOverHeight();
        float xa = x1 + xlen;
        drawFilledRectClipped(gl, x1, y1, xa, y2, textureId, dialogImage.digit1, 1, 1, 1, alpha);
        float xb = x2 - xlen;
        drawFilledRectClipped(gl, xa, y1, xb, y2, textureId, dialogImage.digit2, 1, 1, 1, alpha);
        drawFilledRectClipped(gl, xb, y1, x2, y2, textureId, dialogImage.digit3, 1, 1, 1, alpha);
    }

    /**
     * Grid like drawTiledFrame built from thinBar and squareSmall pieces. The corner height is
     * scaled from thinBar1 against panelSide1.
     */
    protected void drawAltTiledFrame(GL10 gl, float x, float y, float width, float height, float alphaRatio, int textureId, float alpha) {
        float w2 = width / 2f;
        float x1 = x - w2;
        float x2 = x + w2;
        float frameHeight = height * alphaRatio;
        float h2 = frameHeight / 2f;
        float y1 = y - h2;
        float y2 = y1 + frameHeight;

        // corner size follows the unscaled height
        float cornerHeight = dialogImage.thinBar1.height * height / dialogImage.panelSide1.height;
        // Corner column width keeps thinBar1's aspect at the derived corner height.
        float xa = cornerHeight * dialogImage.thinBar1.getWidthOverHeight();
        float x1a = x1 + xa;
        float x2a = x2 - xa;
        float ya = y1 + cornerHeight;
        drawFilledRectClipped(gl, x1, y1, x1a, ya, textureId, dialogImage.thinBar1, 1, 1, 1, alpha);
        drawFilledRectClipped(gl, x1a, y1, x2a, ya, textureId, dialogImage.thinBar2, 1, 1, 1, alpha);
        drawFilledRectClipped(gl, x2a, y1, x2, ya, textureId, dialogImage.thinBar3, 1, 1, 1, alpha);

        float y2a = y2 - cornerHeight;
        drawFilledRectClipped(gl, x1, ya, x1a, y2a, textureId, dialogImage.squareSmall1, 1, 1, 1, alpha);

        drawFilledRectClipped(gl, x1a, ya, x2a, y2a, textureId, dialogImage.squareSmall2, 1, 1, 1, alpha);
        drawFilledRectClipped(gl, x2a, ya, x2, y2a, textureId, dialogImage.squareSmall3, 1, 1, 1, alpha);

        drawFilledRectClipped(gl, x1, y2a, x1a, y2, textureId, dialogImage.thinBar4, 1, 1, 1, alpha);
        drawFilledRectClipped(gl, x1a, y2a, x2a, y2, textureId, dialogImage.thinBar5, 1, 1, 1, alpha);
        drawFilledRectClipped(gl, x2a, y2a, x2, y2, textureId, dialogImage.thinBar6, 1, 1, 1, alpha);
    }

    /**
     * Three-piece bar from panelSide1..3. Both cap widths use panelSide1's aspect ratio at the
     * given height.
     */
    protected void drawBottomStrip(GL10 gl, float x, float y, float width, float height, int textureId, float alpha) {
        float w2 = width / 2f;
        float x1 = x - w2;
        float x2 = x + w2;
        float y1 = y - height / 2f;
        float y2 = y1 + height;
        float xlen = height * dialogImage.panelSide1.getWidthOverHeight();
        float xa = x1 + xlen;
        drawFilledRectClipped(gl, x1, y1, xa, y2, textureId, dialogImage.panelSide1, 1, 1, 1, alpha);
        float xb = x2 - xlen;
        drawFilledRectClipped(gl, xa, y1, xb, y2, textureId, dialogImage.panelSide2, 1, 1, 1, alpha);
        drawFilledRectClipped(gl, xb, y1, x2, y2, textureId, dialogImage.panelSide3, 1, 1, 1, alpha);
    }

    /**
     * Same grid geometry as drawFramedBox, using the digitE, digitF and digitG regions. Corner
     * height is scaled from digitE1 against digit1.
     */
    protected void drawBorderGrid(GL10 gl, float x, float y, float width, float height, float ratio, int textureId, float alpha) {
        float w2 = width / 2f;
        float x1 = x - w2;
        float x2 = x + w2;
        float frameHeight = height * ratio;
        float h2 = frameHeight / 2f;
        float y1 = y - h2;
        float y2 = y1 + frameHeight;

        // corner size follows the unscaled height
        float cornerHeight = dialogImage.digitE1.height * height / dialogImage.digit1.height;
        float xa = cornerHeight * dialogImage.digitE1.getWidthOverHeight();
        float x1a = x1 + xa;
        float x2a = x2 - xa;
        float ya = y1 + cornerHeight;
        drawRegionClipped(gl, x1, y1, x1a, ya, textureId, dialogImage.digitE1, 1, 1, 1, alpha);
        drawRegionClipped(gl, x1a, y1, x2a, ya, textureId, dialogImage.digitE2, 1, 1, 1, alpha);
        drawRegionClipped(gl, x2a, y1, x2, ya, textureId, dialogImage.digitE3, 1, 1, 1, alpha);

        float y2a = y2 - cornerHeight;
        drawRegionClipped(gl, x1, ya, x1a, y2a, textureId, dialogImage.digitF1, 1, 1, 1, alpha);

        drawRegionClipped(gl, x1a, ya, x2a, y2a, textureId, dialogImage.digitF2, 1, 1, 1, alpha);
        drawRegionClipped(gl, x2a, ya, x2, y2a, textureId, dialogImage.digitF3, 1, 1, 1, alpha);

        drawRegionClipped(gl, x1, y2a, x1a, y2, textureId, dialogImage.digitG1, 1, 1, 1, alpha);
        drawRegionClipped(gl, x1a, y2a, x2a, y2, textureId, dialogImage.digitG2, 1, 1, 1, alpha);
        drawRegionClipped(gl, x2a, y2a, x2, y2, textureId, dialogImage.digitG3, 1, 1, 1, alpha);
    }
}

/*
 * Draws textured quads, text, digit-strip numbers and flat shapes through the OpenGL ES 1.x
 * fixed-function pipeline, and builds the textures that text drawing needs. Text is rasterised
 * with the Android Canvas into a bitmap, copied into a power-of-two square, uploaded as a texture,
 * and then drawn as a sub-region whose texel size is normalised by that square's side. Numbers are
 * laid out right to left, one slot per glyph, from cells of a DigitSet texture grid, and each
 * slot's width is scaled by the set's 13-entry factor array. Every drawing call funnels into
 * drawTextureRegion, which chooses between the draw-texture extension and drawRotatedTexture.
 * Scratch arrays, direct float buffers, the text paint, the canvas and one TextureInfo are static
 * and reused by every call, so each result is valid only until the next call that reuses the same
 * object.
 */
package app.gltext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.ETC1Util;
import android.opengl.GLUtils;
import android.text.TextPaint;

import com.talderix.firebase.CrashlyticsLogger;

import com.talderix.nyanberplace.core.Pref;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public abstract class GlRenderHelper {
    /**
     * Scratch vertex arrays keyed by array length; every request for the same length returns the
     * same array, so its contents only last until the next draw that asks for that length.
     */
    private static final Map quadVertexCache = new HashMap();
    /**
     * Scratch per-vertex colour arrays keyed by length, shared in the same way as the vertex
     * arrays.
     */
    private static final Map colorArrayCache = new HashMap();
    /**
     * Scratch texture-coordinate arrays keyed by length.
     */
    private static final Map texCoordArrayCache = new HashMap();
    /**
     * Four ints reused by the draw-texture path: region x, region bottom edge (y + height), width
     * and negated height.
     */
    private static final int[] textureParams = new int[4];
    /**
     * Direct FloatBuffers keyed by the length of the array they mirror; getVertexBuffer refills an
     * existing one rather than allocating a new one each frame.
     */
    private static final Map vertexBufferCache = new HashMap();
    /**
     * Direct colour buffers keyed by array length, refilled in place like the vertex buffers.
     */
    private static final Map colorBufferCache = new HashMap();
    /**
     * Direct texture-coordinate buffers keyed by array length.
     */
    private static final Map texCoordBufferCache = new HashMap();
    /**
     * Per-glyph width factors, not colours: entries 0 to 9 are digits, 10 the decimal point, 11
     * the comma and 12 the colon. Each glyph slot is scale * (1 + interval) times its factor, so
     * with these values a point takes half a digit's width.
     */
    private static final float[] defaultColors = new float[]{1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.5F, 0.6F, 0.6F};
    /**
     * Scratch digit-index arrays keyed by slot count, shared by the three number-drawing methods.
     */
    private static final Map digitIndexCache = new HashMap();
    /**
     * Scratch slot-width arrays keyed by slot count; the layout pass fills them and the drawing
     * pass reads them back.
     */
    private static final Map digitWidthCache = new HashMap();
    /**
     * Multiplier applied to r, g and b for the drop shadow of cached text, so a shadow is drawn at
     * 30% of the text colour with the same alpha.
     */
    private static float shadowOffset = 0.3F;
    /**
     * Shared paint used by every bitmap-rendering method and by getFontHeight; each caller sets
     * size and typeface first, so earlier settings never carry over in a way that matters.
     */
    private static final TextPaint textPaint = new TextPaint();
    /**
     * Shared canvas that is retargeted with setBitmap each time a text or square bitmap is drawn.
     */
    private static final Canvas canvas = new Canvas();
    /**
     * Reused source and destination rectangles for copyToSquareBitmap.
     */
    private static final Rect srcRect = new Rect();
    private static final Rect dstRect = new Rect();
    // texture id -> {width, height, line height, padded width}
    static final Map textureCache = new ConcurrentHashMap();
    /**
     * The only TextureInfo returned by createTextTexture and createWrappedTextTexture; each call
     * overwrites its fields, so callers must copy what they need before the next call.
     */
    private static final GlRenderHelper.TextureInfo glyphTexture = new GlRenderHelper.TextureInfo();

    static {
        // Anti-aliasing is set once here because every rendering method reuses this paint.
        textPaint.setAntiAlias(true);
    }


    /**
     * Converts a centre point and full size into edges; top is y + height/2, so the y axis points
     * up here. Example: centre (10, 10), size 4 by 2 gives left 8, top 11, right 12, bottom 9.
     */
    public static void drawCenteredTexture(GL10 gl, float xRatio, float yRatio, float widthRatio, float heightRatio, int textureId, TextureRegion texRegion, float r, float g, float b, float a) {
        float width = widthRatio / 2.0F;
        float height = heightRatio / 2.0F;
        drawTextureRegion(gl, xRatio - width, yRatio + height, xRatio + width, yRatio - height, textureId, texRegion.x, texRegion.y, texRegion.width, texRegion.height, texRegion.textureSize, r, g, b, a);
    }

    /**
     * Draws the pixel region (x, y, width, height) of a square texture of side textureSize into
     * the rectangle from left/bottom to right/top, tinted with the colour premultiplied by alpha.
     */
    public static void drawTextureRegion(GL10 gl, float left, float top, float right, float bottom, int textureId, int x, int y, int width, int height, int textureSize, float r, float g, float b, float a) {
        float w = right - left;
        float h = top - bottom;
        // A zero or negative width or height draws nothing; this also screens out rectangles
        // passed with top and bottom reversed.
        if (!(w <= 0.0F) && !(h <= 0.0F)) {
            // On the flagged devices the region is drawn as an unrotated textured quad, with pixel
            // coordinates divided by the texture side. Example: x = 64 in a 256 texture becomes
            // 0.25.
            if (GLRenderingView.isMaliGxxVdp || !GLRenderingView.drawTextureSupported2) {
                float inverseTexSize = (float) textureSize;
                drawRotatedTexture(gl, left + w / 2.0F, bottom + h / 2.0F, w, h, 0.0F, textureId, (float) x / inverseTexSize, (float) y / inverseTexSize, (float) width / inverseTexSize, (float) height / inverseTexSize, r, g, b, a);
            } else {
                // Draw-texture path: the bound texture is drawn straight into window coordinates
                // using the region stored in textureParams.
                gl.glEnable(GL10.GL_TEXTURE_2D);
                gl.glActiveTexture(GL10.GL_TEXTURE0);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
                // On this device flag the colour array is switched off for the draw and switched
                // on again afterwards, so the client-state setting is left as it was found.
                if (GLRenderingView.isMali400Vdp) {
                    gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
                }

                // Colours are premultiplied by alpha, so blending elsewhere has to expect
                // premultiplied values.
                gl.glColor4f(r * a, g * a, b * a, a);
                textureParams[0] = x;
                // The region begins at its bottom row with a negative height, so bitmap rows are
                // read in the opposite vertical order.
                textureParams[1] = y + height;
                textureParams[2] = width;
                textureParams[3] = -height;
                ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, 35741, textureParams, 0);
                ((GL11Ext) gl).glDrawTexfOES(left, bottom, 0.0F, w, h);
                if (GLRenderingView.isMali400Vdp) {
                    // On the same device flag the region's corners are also written, in texel
                    // units, into the shared texture-coordinate buffer, and the texture-coordinate
                    // pointer is set to it before the colour array is switched back on.
                    float[] texCoordArray = getTexCoordArray(8);
                    texCoordArray[0] = (float) x;
                    texCoordArray[1] = (float) (y + height);
                    texCoordArray[2] = (float) (x + width);
                    texCoordArray[3] = texCoordArray[1];
                    texCoordArray[4] = texCoordArray[0];
                    texCoordArray[5] = (float) y;
                    texCoordArray[6] = texCoordArray[2];
                    texCoordArray[7] = texCoordArray[5];
                    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, getTexCoordBuffer(texCoordArray));
                    gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
                }

                // Texturing is switched off after the draw, so the next untextured draw does not
                // pick up this texture.
                gl.glDisable(GL10.GL_TEXTURE_2D);
            }
        }

    }

    /**
     * Same as drawTextureRegion, with the pixel region and texture size taken from the
     * TextureRegion's integer fields.
     */
    public static void drawTextureBounds(GL10 gl, float left, float top, float right, float bottom, int textureId, TextureRegion texRegion, float r, float g, float b, float a) {
        drawTextureRegion(gl, left, top, right, bottom, textureId, texRegion.x, texRegion.y, texRegion.width, texRegion.height, texRegion.textureSize, r, g, b, a);
    }

    /**
     * Draws a duration as minutes:seconds with digit-set glyphs; xa is the left, centre or right
     * edge depending on align, and y is the vertical centre.
     */
    public static void drawTimeText(GL10 gl, float xa, float y, float scale, float height, GlRenderHelper.DigitSet digitSet, long timeMs, float interval, boolean colorForDigit, GlRenderHelper.NumberAlign align, float r, float g, float b, float a) {
        // Negative durations are drawn as zero.
        if (timeMs < 0L) {
            timeMs = 0L;
        }

        long timeSec = timeMs / 1000L;
        float[] r_ = colorForDigit ? DigitSet.getColorValues(digitSet) : defaultColors;
        // Packs minutes and seconds into one decimal number. Example: 125000 ms is 125 s, which is
        // 2 min 5 s, giving 2 * 100 + 5 = 205.
        long value = timeSec / 60L * 100L + timeSec % 60L;
        // One extra slot for the colon. Minutes have no upper bound, so 12 min 34 s (1234) needs 5
        // slots.
        int length = String.valueOf(value).length() + 1;
        // At least four slots, so 205 is drawn as "2:05" and 5 s as "0:05"; missing digits come
        // from value having already reached 0.
        if (length < 4) {
            length = 4;
        }

        float width = scale * (1.0F + interval);
        int[] index = getDigitIndexArray(length);
        float[] x = getDigitWidthArray(length);
        float result = 0.0F;

        // Slots are filled from the right: slots 0 and 1 are the seconds digits, slot 2 is the
        // colon, and later slots are minute digits. Each slot records its width, and the widths
        // are also summed.
        for (int q = 0; q < length; ++q) {
            float xx;
            if (q == 2) {
                xx = r_[12] * width;
            } else {
                index[q] = (int) (value % 10L);
                xx = r_[index[q]] * width;
                value /= 10L;
            }

            x[q] = xx;
            result += xx;
        }

        // CENTER halves the total and falls through into LEFT, so xa becomes the right edge in
        // both cases. Drawing then walks leftward from that edge. With RIGHT, xa is already the
        // right edge.
        switch (align) {
            case CENTER:
                result /= 2.0F;
            case LEFT:
                xa += result;
                break;
            case RIGHT:
                break;
            default:
                xa = 0.0F;
        }

        // Each glyph is centred half its slot width to the left of the running edge, and then the
        // edge moves left by the full slot width.
        for (int q = 0; q < length; ++q) {
            float xx = x[q];
            if (q == 2) {
                drawColon(gl, xa - xx / 2.0F, y, scale, height, digitSet, r, g, b, a);
            } else {
                drawDigit(gl, xa - xx / 2.0F, y, scale, height, digitSet, index[q], r, g, b, a);
            }

            xa -= xx;
        }

    }

    /**
     * Returns the cached array for this length or creates and caches one; the contents are
     * whatever the previous user of that length left in it.
     */
    private static float[] getColorArray(int arraySize) {
        Map cache = colorArrayCache;
        if (cache.containsKey(arraySize)) {
            return (float[]) cache.get(arraySize);
        }
        float[] colors = new float[arraySize];
        cache.put(arraySize, colors);
        return colors;
    }

    /**
     * Cached per length like getColorArray; the draw-texture and rotated paths both overwrite all
     * 8 entries before use.
     */
    private static float[] getTexCoordArray(int arraySize) {
        Map cache = texCoordArrayCache;
        if (cache.containsKey(arraySize)) {
            return (float[]) cache.get(arraySize);
        }
        float[] texCoords = new float[arraySize];
        cache.put(arraySize, texCoords);
        return texCoords;
    }

    /**
     * Cached per length; a number whose slot count matches an earlier one reuses and overwrites
     * that array.
     */
    private static int[] getDigitIndexArray(int arraySize) {
        Map cache = digitIndexCache;
        if (cache.containsKey(arraySize)) {
            return (int[]) cache.get(arraySize);
        }
        int[] indices = new int[arraySize];
        cache.put(arraySize, indices);
        return indices;
    }

    /**
     * Cached per length, paired with getDigitIndexArray of the same length in each number method.
     */
    private static float[] getDigitWidthArray(int arraySize) {
        Map cache = digitWidthCache;
        if (cache.containsKey(arraySize)) {
            return (float[]) cache.get(arraySize);
        }
        float[] widths = new float[arraySize];
        cache.put(arraySize, widths);
        return widths;
    }

    /**
     * Returns null for empty text or a font size below 1. Otherwise renders the text once, uploads
     * it, and returns the shared glyphTexture.
     */
    static GlRenderHelper.TextureInfo createTextTexture(GL10 gl, String text, float fontSize, Typeface typeface) {
        if (text.length() >= 1 && !(fontSize < 1.0F)) {
            Bitmap bitmap = renderTextBitmap(text, typeface, -1, fontSize);
            GlRenderHelper.TextureInfo textureInfo = glyphTexture;
            // The width and height are those of the unpadded text bitmap, while paddedWidth is the
            // side of the square texture. The draw methods need both: the first is the region to
            // draw and the second is the normaliser.
            textureInfo.width = bitmap.getWidth();
            textureInfo.height = bitmap.getHeight();
            textureInfo.lineHeight = textureInfo.height;
            // The copy is made before either bitmap is recycled; loadBitmapTexture recycles the
            // square copy and the original is recycled just below.
            Bitmap squareBitmap = toSquareBitmap(bitmap);
            textureInfo.paddedWidth = squareBitmap.getWidth();
            textureInfo.textureId = loadBitmapTexture(gl, squareBitmap);
            bitmap.recycle();
            return textureInfo;
        } else {
            return null;
        }
    }

    /**
     * Like createTextTexture but wraps the text to width with the given line spacing; it also
     * returns null when width is below 1.
     */
    static GlRenderHelper.TextureInfo createWrappedTextTexture(GL10 gl, String text, float fontSize, Typeface typeface, Language language, GlRenderHelper.LineAlign lineAlign, float width, float lineSpacing) {
        if (text.length() >= 1 && !(fontSize < 1.0F) && !(width < 1.0F)) {
            Bitmap bitmap = renderWrappedTextBitmap(text, typeface, -1, fontSize, language, lineAlign, width, lineSpacing);
            GlRenderHelper.TextureInfo textureInfo = glyphTexture;
            textureInfo.width = bitmap.getWidth();
            textureInfo.height = bitmap.getHeight();
            // For wrapped text the line height is a single font line, not the bitmap height,
            // because the bitmap holds several lines.
            textureInfo.lineHeight = getFontHeight(typeface, fontSize);
            Bitmap squareBitmap = toSquareBitmap(bitmap);
            textureInfo.paddedWidth = squareBitmap.getWidth();
            textureInfo.textureId = loadBitmapTexture(gl, squareBitmap);
            bitmap.recycle();
            return textureInfo;
        } else {
            return null;
        }
    }

    /**
     * Cached per length; used for 6-float line vertices, 8-float quads and segments * 6 floats for
     * pie slices.
     */
    private static float[] getQuadVertexArray(int arraySize) {
        Map cache = quadVertexCache;
        if (cache.containsKey(arraySize)) {
            return (float[]) cache.get(arraySize);
        }
        float[] vertices = new float[arraySize];
        cache.put(arraySize, vertices);
        return vertices;
    }

    /**
     * Reuses the direct buffer cached for this length: clear resets position and limit, the array
     * is copied in, and position is rewound to 0 so GL reads from the start.
     */
    private static FloatBuffer getColorBuffer(float[] colorArray) {
        FloatBuffer floatBuffer = null;
        Map cache = colorBufferCache;
        if (cache.containsKey(colorArray.length)) {
            floatBuffer = (FloatBuffer) cache.get(colorArray.length);
        }

        if (floatBuffer != null) {
            ((Buffer) floatBuffer).clear();
            floatBuffer.put(colorArray);
            ((Buffer) floatBuffer).position(0);
            return floatBuffer;
        }
        // The first request for a length allocates the buffer and caches it under that length.
        FloatBuffer colorBuffer = toFloatBuffer(colorArray);
        cache.put(colorArray.length, colorBuffer);
        return colorBuffer;
    }

    /**
     * GL pointer calls need a direct buffer in native byte order; each float takes 4 bytes, so 8
     * floats allocate 32 bytes.
     */
    private static FloatBuffer toFloatBuffer(float[] floatArray) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(floatArray.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(floatArray);
        ((Buffer) floatBuffer).position(0);
        return floatBuffer;
    }

    /**
     * Same refill-or-allocate scheme as getColorBuffer, with its own cache.
     */
    private static FloatBuffer getTexCoordBuffer(float[] texCoordArray) {
        FloatBuffer floatBuffer = null;
        Map cache = texCoordBufferCache;
        if (cache.containsKey(texCoordArray.length)) {
            floatBuffer = (FloatBuffer) cache.get(texCoordArray.length);
        }

        if (floatBuffer != null) {
            ((Buffer) floatBuffer).clear();
            floatBuffer.put(texCoordArray);
            ((Buffer) floatBuffer).position(0);
            return floatBuffer;
        }
        FloatBuffer texCoordBuffer = toFloatBuffer(texCoordArray);
        cache.put(texCoordArray.length, texCoordBuffer);
        return texCoordBuffer;
    }

    /**
     * Same refill-or-allocate scheme; drawLine, fillRect and drawPieSlice all share it, so each
     * draw overwrites the previous draw's vertices of the same length.
     */
    private static FloatBuffer getVertexBuffer(float[] vertexArray) {
        FloatBuffer floatBuffer = null;
        Map cache = vertexBufferCache;
        if (cache.containsKey(vertexArray.length)) {
            floatBuffer = (FloatBuffer) cache.get(vertexArray.length);
        }

        if (floatBuffer != null) {
            ((Buffer) floatBuffer).clear();
            floatBuffer.put(vertexArray);
            ((Buffer) floatBuffer).position(0);
            return floatBuffer;
        }
        FloatBuffer vertexBuffer = toFloatBuffer(vertexArray);
        cache.put(vertexArray.length, vertexBuffer);
        return vertexBuffer;
    }

    /**
     * Smallest power of two not below input, starting at 1. Examples: 300 gives 512, 512 gives
     * 512, and 0 or 1 gives 1.
     */
    private static int nearestPowerOfTwo(int input) {
        int value;
        for (value = 1; value < input; value <<= 1) {
        }

        // Sizes above 2048 are logged but still returned and used.
        if (value > 2048) {
            CrashlyticsLogger.d("UGL.nearestSquare outSize:" + value);
        }

        return value;
    }

    /**
     * Raises number to a non-negative integer power by repeated multiplication; a power of 0 or
     * below returns 1.
     */
    private static double power(double number, int power) {
        double result = 1.0F;

        for (int p = 0; p < power; ++p) {
            result *= number;
        }

        return result;
    }

    /**
     * Generates one texture name, uploads the bitmap as level 0 of the bound texture, and sets
     * linear filtering and edge clamping. It then unbinds and returns the new name.
     */
    static int loadBitmapTexture(GL10 gl, Bitmap bitmap) {
        int[] textures = new int[1];
        gl.glGenTextures(1, textures, 0);
        int textureId = textures[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        GLUtils.texImage2D(3553, 0, bitmap, 0);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        // The bitmap is recycled here, so callers must not touch it after this call.
        bitmap.recycle();
        return textureId;
    }

    /**
     * Same setup as loadBitmapTexture, but the image comes from an ETC1 stream read through
     * ETC1Util, and the stream is not closed here.
     */
    static int loadEtc1Texture(GL10 gl, InputStream pkmStream) throws IOException {
        int[] textures = new int[1];
        gl.glGenTextures(1, textures, 0);
        int textureId = textures[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        ETC1Util.loadTexture(3553, 0, 0, 6407, 33635, pkmStream);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        return textureId;
    }

    /**
     * Returns the shared array itself, so a caller that writes to it changes the widths for every
     * DigitSet that uses the default.
     */
    static float[] getDefaultColors() {
        return defaultColors;
    }

    /**
     * Grows the size from 1 until the font's line height (-top + bottom) exceeds targetHeight,
     * then returns the previous size. Example: if size 20 gives 23.0 and size 19 gives 21.8
     * against a target of 22, the result is 19. If size 1 is already too tall, the result is 0.
     */
    public static float fitTextSizeByHeight(Typeface typeface, float targetHeight) {
        int initialSize = 0;
        Paint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTypeface(typeface);

        Paint.FontMetrics fontMetrics;
        do {
            ++initialSize;
            paint.setTextSize((float) initialSize);
            fontMetrics = paint.getFontMetrics();
        } while (!(-fontMetrics.top + fontMetrics.bottom > targetHeight));

        return (float) (initialSize - 1);
    }

    /**
     * Largest integer size at which every newline-separated line fits targetWidth, taking the
     * minimum over all lines. An empty line never exceeds the width, so it is skipped.
     */
    public static int fitTextSizeByWidth(String text, Typeface typeface, float targetWidth) {
        int currentSize = 0;
        Paint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTypeface(typeface);
        // The text is split on TextWrapper.NEWLINE, which String.split treats as a regular
        // expression.
        String[] lines = text.split(TextWrapper.NEWLINE);
        String[] sizes = lines;
        int smallestSize = lines.length;

        // Visits each line; the loop bound holds the number of lines.
        for (int linesLength = 0; linesLength < smallestSize; ++linesLength) {
            String line = sizes[linesLength];
            if (line.length() == 0) {
                continue;
            }
            int lineSize = 0;

            // The first size whose measured width exceeds targetWidth; the loop assumes the width
            // grows with size, or it would not end.
            do {
                ++lineSize;
                paint.setTextSize((float) lineSize);
            } while (!(paint.measureText(line) > targetWidth));

            // currentSize 0 means no line has been measured yet, so the first non-empty line sets
            // it.
            if (currentSize == 0 || lineSize < currentSize) {
                currentSize = lineSize;
            }
        }

        // One below the smallest overflowing size. If every line is empty, currentSize stays 0 and
        // the result is -1.
        return currentSize - 1;
    }

    /**
     * Grows the size from 1 until the single-line text is either taller than maxHeight or wider
     * than maxWidth, and returns one less. This gives 0 when size 1 already overflows.
     */
    public static int fitTextSizeToBox(String text, Typeface typeface, float maxWidth, float maxHeight) {
        Paint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTypeface(typeface);
        int textSize = 0;
        boolean stop;
        do {
            ++textSize;
            paint.setTextSize((float) textSize);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float textWidth = paint.measureText(text);
            stop = -fontMetrics.top + fontMetrics.bottom > maxHeight || textWidth > maxWidth;
        } while (!stop);

        return textSize - 1;
    }

    /**
     * Height in pixels of the text once wrapped to maxWidth; returns 0 for empty text, a font size
     * below 1 or a width below 1.
     */
    static float measureTextHeight(String text, float fontSize, Typeface typeface, Language language, float maxWidth, float lineHeightScale) {
        if (text.length() < 1 || fontSize < 1.0F || maxWidth < 1.0F) {
            return 0.0F;
        }

        // A new paint is used here, so the shared textPaint's settings are left untouched.
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(fontSize);
        textPaint.setTypeface(typeface);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float lineHeight = -fontMetrics.top + fontMetrics.bottom;
        String[] lines = TextWrapper.wrap(language, text, textPaint, maxWidth).toString().split(TextWrapper.NEWLINE);
        // With more than one line, each line's height is scaled. Every line is scaled, including
        // the last, whereas renderWrappedTextBitmap keeps a full font height for the last line
        // when spacing is below 1.
        if (lines.length > 1) {
            lineHeight *= lineHeightScale;
        }

        // Truncated to an integer after adding 1. Example: line height 20, scale 1.2 and 3 lines
        // give 24 * 3 + 1 = 73.
        return (int) (1.0F + lineHeight * (float) lines.length);
    }

    /**
     * Font line height truncated to an int; it changes the shared paint's size and typeface as a
     * side effect.
     */
    private static int getFontHeight(Typeface typeface, float fontSize) {
        Paint paint = textPaint;
        paint.setTextSize(fontSize);
        paint.setTypeface(typeface);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return (int) (-fontMetrics.top + fontMetrics.bottom);
    }

    private static Bitmap toSquareBitmap(Bitmap original) {
        return copyToSquareBitmap(original, 0, 0);
    }

    /**
     * Copies the bitmap into a new square bitmap whose side is the power of two covering the
     * larger of width + offsetX and height + offsetY; the original is placed at (offsetX,
     * offsetY). Example: 130 by 40 with zero offset gives a 256 square with the text in its
     * top-left corner.
     */
    private static Bitmap copyToSquareBitmap(Bitmap original, int offsetX, int offsetY) {
        int originalWidth = original.getWidth();
        int originalHeight = original.getHeight();
        int targetWidth = originalWidth + offsetX;
        int targetHeight = originalHeight + offsetY;
        Rect srcBounds = srcRect;
        srcBounds.set(0, 0, originalWidth, originalHeight);
        Rect dstBounds = dstRect;
        dstBounds.set(offsetX, offsetY, targetWidth, targetHeight);
        int largestDimension = targetWidth >= targetHeight ? targetWidth : targetHeight;
        int squareSize = nearestPowerOfTwo(largestDimension);
        Bitmap squareBitmap = Bitmap.createBitmap(squareSize, squareSize, Bitmap.Config.ARGB_8888);
        // Retargets the shared canvas; any later drawing through it goes to a different bitmap.
        canvas.setBitmap(squareBitmap);
        canvas.drawBitmap(original, srcBounds, dstBounds, null);
        return squareBitmap;
    }

    /**
     * Renders one line of text into a bitmap just large enough for it, with a 5-pixel margin on
     * each side horizontally and 1 extra pixel each way.
     */
    private static Bitmap renderTextBitmap(String text, Typeface typeface, int color, float fontSize) {
        TextPaint textPaint = GlRenderHelper.textPaint;
        textPaint.setTextSize(fontSize);
        textPaint.setTypeface(typeface);
        textPaint.setColor(color);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float textWidth = textPaint.measureText(text) + 1.0F;
        float textHeight = -fontMetrics.top + fontMetrics.bottom + 1.0F;
        // Measured width + 1, plus 10 for the two 5-pixel margins; the float sizes are truncated
        // to ints.
        Bitmap bitmap = Bitmap.createBitmap((int) (textWidth + 10.0F), (int) textHeight, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        // The baseline sits at -top so the tallest glyph starts at row 0; x = 5 is the left
        // margin.
        canvas.drawText(text, 5.0F, -fontMetrics.top, textPaint);
        return bitmap;
    }

    /**
     * Wraps the text to maxWidth and draws each line, aligned within the widest line, into one
     * bitmap with the same 5-pixel left margin as renderTextBitmap.
     */
    private static Bitmap renderWrappedTextBitmap(String text, Typeface typeface, int color, float fontSize, Language language, GlRenderHelper.LineAlign lineAlign, float maxWidth, float lineSpacing) {
        TextPaint textPaint = GlRenderHelper.textPaint;
        textPaint.setTextSize(fontSize);
        textPaint.setTypeface(typeface);
        textPaint.setColor(color);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float fontHeight = -fontMetrics.top + fontMetrics.bottom;
        // TextWrapper inserts the separators, and splitting on them gives one entry per output
        // line.
        String[] lines = TextWrapper.wrap(language, text, textPaint, maxWidth).toString().split(TextWrapper.NEWLINE);
        float lineHeight = fontHeight;
        // Spacing only applies between lines; a single line keeps the plain font height.
        if (lines.length > 1) {
            lineHeight = fontHeight * lineSpacing;
        }

        float[] widths = new float[lines.length];
        float maxLineWidth = 0.0F;

        // Measured with the shared paint, which is the same object as the local textPaint, so the
        // size and typeface just set apply.
        for (int i = 0; i < lines.length; ++i) {
            float w = GlRenderHelper.textPaint.measureText(lines[i]);
            widths[i] = w;
            if (w > maxLineWidth) {
                maxLineWidth = w;
            }
        }

        float bitmapHeight = (float) lines.length * lineHeight;
        float totalHeight;
        // With spacing below 1 the last line still gets its full font height, so its descenders
        // fit. Example: font height 20, spacing 0.8 and 3 lines give 2 * 16 + 20 + 1 = 53 instead
        // of 3 * 16 + 1 = 49.
        if (lineSpacing < 1.0F) {
            totalHeight = (float) (lines.length - 1) * lineHeight + fontHeight + 1.0F;
        } else {
            totalHeight = bitmapHeight + 1.0F;
        }

        // Width is the widest line plus the 10 pixels of margin and 1 spare pixel.
        Bitmap bitmap = Bitmap.createBitmap((int) (10.0F + maxLineWidth + 1.0F), (int) totalHeight, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);

        for (int i = 0; i < lines.length; ++i) {
            float lineWidth = 5.0F;
            switch (lineAlign) {
                case CENTER:
                    float widthDiff = maxLineWidth - widths[i];
                    lineWidth = 5.0F + widthDiff / 2.0F;
                    break;
                case RIGHT:
                    float rightDiff = maxLineWidth - widths[i];
                    lineWidth = 5.0F + rightDiff;
                case LEFT:
            }

            float line = (float) i;
            // Line i's baseline is the first baseline (-top) plus i line heights.
            canvas.drawText(lines[i], lineWidth, -fontMetrics.top + line * lineHeight, textPaint);
        }

        return bitmap;
    }

    /**
     * Unbinds before deleting the name. GL ignores texture name 0, so callers can pass 0 when no
     * texture exists yet.
     */
    static void deleteTexture(GL10 gl, int textureId) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        gl.glDeleteTextures(1, new int[]{textureId}, 0);
    }

    /**
     * Draws a single segment from (x1, y1) to (x2, y2) at z = 0 with the given line width; the
     * colour is premultiplied and the colour array is disabled so the flat colour applies.
     */
    public static void drawLine(GL10 gl, float x1, float y1, float x2, float y2, float lineWidth, float r, float g, float b, float a) {
        float[] vertexArray = getQuadVertexArray(6);
        vertexArray[0] = x1;
        vertexArray[1] = y1;
        vertexArray[2] = 0.0F;
        vertexArray[3] = x2;
        vertexArray[4] = y2;
        vertexArray[5] = 0.0F;
        FloatBuffer vertexBuffer = getVertexBuffer(vertexArray);
        gl.glLineWidth(lineWidth);
        gl.glColor4f(r * a, g * a, b * a, a);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        // Two vertices as a line strip form exactly one segment.
        gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, 2);
    }

    /**
     * Digits sit in a grid four cells wide in the skin texture. Example: index 7 is column 3, row
     * 1, so the region starts at (3 * size, size). Digits 8 and 9 fill the first two cells of row
     * 2.
     */
    public static void drawDigit(GL10 gl, float xRatio, float yRatio, float widthRatio, float heightRatio, GlRenderHelper.DigitSet digitSet, int index, float r, float g, float b, float alpha) {
        int size = DigitSet.getCellSize(digitSet);
        final int textureSize = digitSet.texture.getSize();
        int x = index % 4;
        int y = index / 4;
        x *= size;
        y *= size;
        float width = widthRatio / 2.0F;
        float height = heightRatio / 2.0F;
        drawTextureRegion(gl, xRatio - width, yRatio + height, xRatio + width, yRatio - height, digitSet.texture.getTextureId(), x, y, size, size, textureSize, r, g, b, alpha);
    }

    /**
     * Draws a non-negative float with decimalLength fractional digits, right to left: fraction
     * digits, then the point, then integer digits with commas. The value is scaled by
     * 10^decimalLength from its shortest decimal form and digits are taken from it by
     * truncation.
     */
    static void drawDecimalNumber(GL10 gl, float xa, float y, float scale, float height, GlRenderHelper.DigitSet digitSet, float value, int decimalLength, float interval, boolean colorForDigit, GlRenderHelper.NumberAlign align, boolean useComma, float r, float g, float b, float alpha) {
        // Negative values are drawn as zero.
        if (value < 0.0F) {
            value = 0.0F;
        }

        float[] colorValues = colorForDigit ? DigitSet.getColorValues(digitSet) : defaultColors;
        // Integer digits come from the value truncated to long; 0.5 still gives one integer digit,
        // so it is drawn as "0.5…".
        int integerLength = String.valueOf((long) value).length();
        // One comma between each group of 3 integer digits. For example, 4 integer digits gives 1
        // comma.
        int commaCount = useComma ? (integerLength - 1) / 3 : 0;
        // A point slot exists only when there are fraction digits.
        int pointCount = decimalLength > 0 ? 1 : 0;
        // Example: 1234.5 with 2 fraction digits and commas gives 4 + 2 + 1 + 1 = 8 slots.
        int totalLength = integerLength + decimalLength + commaCount + pointCount;
        // Scaling the shortest decimal string avoids binary error. For example, 0.29f scaled by
        // 100 becomes exactly 29, whereas multiplying the float as a double gives 28.99999… and a
        // last digit of 8. NaN and infinity cannot be parsed by BigDecimal, so they use plain
        // multiplication.
        double scaledValue = Float.isNaN(value) || Float.isInfinite(value) ? (double) value * power(10.0F, decimalLength) : new BigDecimal(Float.toString(value)).movePointRight(decimalLength).doubleValue();
        float width = scale * (1.0F + interval);
        int[] index = getDigitIndexArray(totalLength);
        float[] x = getDigitWidthArray(totalLength);
        float result = 0.0F;

        // Fills slots from the right. Slot decimalLength is the point, and a comma falls on every
        // fourth slot counted from the first integer digit. Example: 1234.5 with 2 decimals fills
        // 0, 5, point, 4, 3, 2, comma, 1, which reads "1,234.50".
        for (int q = 0; q < totalLength; ++q) {
            float xx;
            if (q == decimalLength && q != 0) {
                xx = colorValues[10] * width;
            } else if (useComma && q > decimalLength + pointCount && (q - decimalLength - pointCount) % 4 == 3) {
                xx = colorValues[11] * width;
            } else {
                // The scaled value stays a double, so dividing by 10 leaves a fraction that the
                // int cast and modulo drop when the next digit is taken.
                index[q] = (int) (scaledValue % 10.0D);
                xx = colorValues[index[q]] * width;
                scaledValue /= 10.0D;
            }

            x[q] = xx;
            result += xx;
        }

        // Same edge handling as drawTimeText: LEFT and CENTER turn xa into the right edge before
        // drawing walks left.
        switch (align) {
            case CENTER:
                result /= 2.0F;
            case LEFT:
                xa += result;
                break;
            case RIGHT:
                break;
            default:
                xa = 0.0F;
        }

        // The second pass repeats the slot tests from the layout pass, so the two conditions must
        // stay identical or glyphs and widths fall out of step.
        for (int q = 0; q < totalLength; ++q) {
            float xx = x[q];
            if (q == decimalLength && q != 0) {
                drawPoint(gl, xa - xx / 2.0F, y, scale, height, digitSet, r, g, b, alpha);
            } else if (useComma && q > decimalLength + pointCount && (q - decimalLength - pointCount) % 4 == 3) {
                drawComma(gl, xa - xx / 2.0F, y, scale, height, digitSet, r, g, b, alpha);
            } else {
                drawDigit(gl, xa - xx / 2.0F, y, scale, height, digitSet, index[q], r, g, b, alpha);
            }

            xa -= xx;
        }

    }

    /**
     * Draws a non-negative int right to left, with an optional comma after every three digits.
     */
    public static void drawIntNumber(GL10 gl, float xa, float y, float scale, float height, GlRenderHelper.DigitSet digitSet, int value, float interval, boolean colorForDigit, GlRenderHelper.NumberAlign align, boolean useComma, float r, float g, float b, float alpha) {
        if (value < 0) {
            value = 0;
        }

        float[] r_ = colorForDigit ? DigitSet.getColorValues(digitSet) : defaultColors;
        // Zero still has one digit, so 0 draws a single "0".
        int length = String.valueOf((long) value).length();
        // Example: 1234567 has 7 digits and (7 - 1) / 3 = 2 commas, so it fills 9 slots.
        int commaCount = useComma ? (length - 1) / 3 : 0;
        int length2 = length + commaCount;
        float width = scale * (1.0F + interval);
        int[] index = getDigitIndexArray(length2);
        float[] x = getDigitWidthArray(length2);
        float result = 0.0F;

        for (int q = 0; q < length2; ++q) {
            float xx;
            // Every fourth slot from the right (3, 7, …) is a comma. With 1234567 the slots read
            // 7, 6, 5, comma, 4, 3, 2, comma, 1.
            if (useComma && q % 4 == 3) {
                xx = r_[11] * width;
            } else {
                index[q] = value % 10;
                xx = r_[index[q]] * width;
                value /= 10;
            }

            x[q] = xx;
            result += xx;
        }

        // Same edge handling as the other number methods, so xa is the right edge while drawing.
        switch (align) {
            case CENTER:
                result /= 2.0F;
            case LEFT:
                xa += result;
                break;
            case RIGHT:
                break;
            default:
                xa = 0.0F;
        }

        for (int q = 0; q < length2; ++q) {
            float xx = x[q];
            if (useComma && q % 4 == 3) {
                drawComma(gl, xa - xx / 2.0F, y, scale, height, digitSet, r, g, b, alpha);
            } else {
                drawDigit(gl, xa - xx / 2.0F, y, scale, height, digitSet, index[q], r, g, b, alpha);
            }

            xa -= xx;
        }

    }

    /**
     * The colon is the first cell of grid row 3 in the digit texture.
     */
    private static void drawColon(GL10 gl, float xRatio, float yRatio, float widthRatio, float heightRatio, GlRenderHelper.DigitSet digitSet, float r, float g, float b, float alpha) {
        int size = DigitSet.getCellSize(digitSet);
        final int textureSize = digitSet.texture.getSize();
        float width = widthRatio / 2.0F;
        float height = heightRatio / 2.0F;
        drawTextureRegion(gl, xRatio - width, yRatio + height, xRatio + width, yRatio - height, digitSet.texture.getTextureId(), 0, size * 3, size, size, textureSize, r, g, b, alpha);
    }

    /**
     * The comma is the cell at column 3, row 2, right after the point.
     */
    private static void drawComma(GL10 gl, float xRatio, float yRatio, float widthRatio, float heightRatio, GlRenderHelper.DigitSet digitSet, float r, float g, float b, float alpha) {
        int size = DigitSet.getCellSize(digitSet);
        final int textureSize = digitSet.texture.getSize();
        float width = widthRatio / 2.0F;
        float height = heightRatio / 2.0F;
        drawTextureRegion(gl, xRatio - width, yRatio + height, xRatio + width, yRatio - height, digitSet.texture.getTextureId(), size * 3, size * 2, size, size, textureSize, r, g, b, alpha);
    }

    /**
     * The point is the cell at column 2, row 2, right after digits 8 and 9.
     */
    private static void drawPoint(GL10 gl, float xRatio, float yRatio, float widthRatio, float heightRatio, GlRenderHelper.DigitSet digitSet, float r, float g, float b, float alpha) {
        int size = DigitSet.getCellSize(digitSet);
        final int textureSize = digitSet.texture.getSize();
        float width = widthRatio / 2.0F;
        float height = heightRatio / 2.0F;
        drawTextureRegion(gl, xRatio - width, yRatio + height, xRatio + width, yRatio - height, digitSet.texture.getTextureId(), size * 2, size * 2, size, size, textureSize, r, g, b, alpha);
    }

    /**
     * Filled rectangle as a 2D triangle strip ordered bottom-left, bottom-right, top-left,
     * top-right, drawn with the premultiplied flat colour.
     */
    public static void fillRect(GL10 gl, float left, float top, float right, float bottom, float r, float g, float b, float a) {
        float[] vertexArray = getQuadVertexArray(8);
        vertexArray[0] = left;
        vertexArray[1] = bottom;
        vertexArray[2] = right;
        vertexArray[3] = bottom;
        vertexArray[4] = left;
        vertexArray[5] = top;
        vertexArray[6] = right;
        vertexArray[7] = top;
        FloatBuffer vertexBuffer = getVertexBuffer(vertexArray);
        gl.glColor4f(r * a, g * a, b * a, a);
        // The colour array is disabled so a per-vertex colour left enabled by an earlier draw does
        // not override glColor4f.
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Rectangle with one RGBA colour per corner, interpolated across it; each colour array needs
     * at least 4 entries, and the colours are used as given, without multiplying by alpha.
     */
    public static void fillGradientRect(GL10 gl, float left, float top, float right, float bottom, float[] topLeftColor, float[] topRightColor, float[] bottomLeftColor, float[] bottomRightColor) {
        float[] vertexArray = getQuadVertexArray(8);
        vertexArray[0] = left;
        vertexArray[1] = top;
        vertexArray[2] = right;
        vertexArray[3] = top;
        vertexArray[4] = left;
        vertexArray[5] = bottom;
        vertexArray[6] = right;
        vertexArray[7] = bottom;
        float[] colorArray = getColorArray(16);
        // Colours are listed in vertex order: top-left, top-right, bottom-left, bottom-right.
        colorArray[0] = topLeftColor[0];
        colorArray[1] = topLeftColor[1];
        colorArray[2] = topLeftColor[2];
        colorArray[3] = topLeftColor[3];
        colorArray[4] = topRightColor[0];
        colorArray[5] = topRightColor[1];
        colorArray[6] = topRightColor[2];
        colorArray[7] = topRightColor[3];
        colorArray[8] = bottomLeftColor[0];
        colorArray[9] = bottomLeftColor[1];
        colorArray[10] = bottomLeftColor[2];
        colorArray[11] = bottomLeftColor[3];
        colorArray[12] = bottomRightColor[0];
        colorArray[13] = bottomRightColor[1];
        colorArray[14] = bottomRightColor[2];
        colorArray[15] = bottomRightColor[3];
        FloatBuffer vertexBuffer = getVertexBuffer(vertexArray);
        FloatBuffer colorBuffer = getColorBuffer(colorArray);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
        // The colour array is left enabled; fillRect and drawLine disable it again themselves.
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Fills a fan of triangles around (x, y). The full circle is split into segments equal parts,
     * and only the parts lying wholly between minAngle and maxAngle (radians, before rotation) are
     * drawn. rotation is in degrees about the z axis.
     */
    public static void drawPieSlice(GL10 gl, float x, float y, int segments, float radius, float minAngle, float maxAngle, float rotation, float r, float g, float b, float a) {
        gl.glPushMatrix();
        gl.glTranslatef(x, y, 0.0F);
        gl.glRotatef(rotation, 0.0F, 0.0F, 1.0F);
        // Three vertices per segment, stored as 2 floats each, so the array holds segments * 6
        // floats.
        int striationCount = segments * 3;
        float[] striations = getQuadVertexArray(segments * 2 * 3);

        int index;
        for (int i = 0; i < segments; ++i) {
            float s = 6.2831855F / (float) segments;
            float a1 = s * (float) i;
            float a2 = s * (float) (i + 1);
            index = i * 6;
            // A segment is kept only if both its edges lie within the range. Example: 4 segments
            // with range 0 to 3.2 keep [0, 1.57] and [1.57, 3.14] and drop the rest, giving a half
            // disc.
            if (minAngle <= a1 && a2 <= maxAngle) {
                striations[index] = 0.0F + 0.0F;
                striations[index + 1] = 0.0F + 0.0F;
                striations[index + 2] = 0.0F + (float) Math.cos(a1) * radius;
                striations[index + 3] = 0.0F + (float) Math.sin(a1) * radius;
                striations[index + 4] = 0.0F + (float) Math.cos(a2) * radius;
                striations[index + 5] = 0.0F + (float) Math.sin(a2) * radius;
            } else {
                // Excluded segments become zero-area triangles at the centre, so the draw count
                // stays segments * 3 whatever the range.
                striations[index] = 0.0F;
                striations[index + 1] = 0.0F;
                index = index + 2;
                striations[index] = 0.0F;
                striations[index + 1] = 0.0F;
                index += 2;
                striations[index] = 0.0F;
                striations[index + 1] = 0.0F;
            }
        }

        FloatBuffer inRowBuffer = getVertexBuffer(striations);
        gl.glColor4f(r * a, g * a, b * a, a);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, inRowBuffer);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, striationCount);
        // The pop undoes the translate and rotate, so the caller's matrix is unchanged.
        gl.glPopMatrix();
    }

    /**
     * Draws single-line text from a texture kept between frames and returns the texture name to
     * pass back next time, or 0 for empty text or a font size below 1. textureCache maps each name
     * to {width, height, line height, padded width}.
     */
    protected static int drawCachedText(GL10 gl, float x, float y, float xScale, float yScale, boolean forceRedraw, int cachedTextureId, String text, float fontSize, Typeface typeface, float shadowDepth, GlRenderHelper.TextAlign textAlign, float r, float g, float b, float a) {
        int width;
        int height;
        int paddedWidth;
        int lineHeight;
        if (text.length() < 1 || fontSize < 1.0F) {
            return 0;
        } else if (forceRedraw) {
            int[] dimensions = new int[4];
            Bitmap bitmap = renderTextBitmap(text, typeface, -1, fontSize);
            width = dimensions[0] = bitmap.getWidth();
            lineHeight = bitmap.getHeight();
            dimensions[1] = lineHeight;
            dimensions[2] = lineHeight;
            Bitmap squareBitmap = toSquareBitmap(bitmap);
            paddedWidth = dimensions[3] = squareBitmap.getWidth();
            deleteTexture(gl, cachedTextureId);
            Map cache = textureCache;
            // The old entry is removed before the new one is stored because GL may hand the same
            // name back.
            cache.remove(cachedTextureId);
            int textureId = loadBitmapTexture(gl, squareBitmap);
            bitmap.recycle();
            cache.put(textureId, dimensions);
            cachedTextureId = textureId;
            height = lineHeight;
        } else {
            int[] dimensions = (int[]) textureCache.get(cachedTextureId);
            // A name with no recorded dimensions is treated like a forced redraw, so passing 0 on
            // the first frame builds the texture.
            if (dimensions == null) {
                return drawCachedText(gl, x, y, xScale, yScale, true, cachedTextureId, text, fontSize, typeface, shadowDepth, textAlign, r, g, b, a);
            }

            width = dimensions[0];
            height = dimensions[1];
            lineHeight = dimensions[2];
            paddedWidth = dimensions[3];
        }

        float scaledWidth = (float) width * xScale;
        float scaledHeight = (float) height * yScale;
        // x is the left edge for LEFT, the centre for CENTER and the right edge for RIGHT; CENTER
        // falls into LEFT's break after shifting by half the width.
        switch (textAlign) {
            case CENTER:
                x -= scaledWidth / 2.0F;
            case LEFT:
                break;
            case RIGHT:
                x -= scaledWidth;
                break;
            default:
                x = 0.0F;
        }

        // y is the vertical centre of the scaled quad.
        float top = y + scaledHeight / 2.0F;
        float right = x + scaledWidth;
        float bottom = top - scaledHeight;
        float shadowOffsetX;
        float shadowOffsetY;
        // The shadow is offset right and down by lineHeight * shadowDepth in unscaled bitmap
        // pixels, darkened by shadowOffset, and drawn first so the text covers it.
        if (shadowDepth != 0.0F) {
            shadowOffsetX = (float) lineHeight * shadowDepth;
            shadowOffsetY = (float) lineHeight * shadowDepth;
            drawTextureRegion(gl, x + shadowOffsetX, top - shadowOffsetY, right + shadowOffsetX, bottom - shadowOffsetY, cachedTextureId, 0, 0, width, height, paddedWidth, r * shadowOffset, g * shadowOffset, b * shadowOffset, a);
        }

        // The region is the whole unpadded text area, and the padded square side is what
        // normalises it.
        drawTextureRegion(gl, x, top, right, bottom, cachedTextureId, 0, 0, width, height, paddedWidth, r, g, b, a);
        return cachedTextureId;
    }

    /**
     * Wrapped counterpart of drawCachedText: xScale is passed on as the wrap width and yScale as
     * the line spacing, and the text is drawn at its bitmap's pixel size.
     */
    protected static int drawCachedWrappedText(GL10 gl, float x, float y, float xScale, float yScale, boolean forceRedraw, int cachedTextureId, String text, float fontSize, Typeface typeface, Language language, float shadowDepth, GlRenderHelper.TextAlign horizontalAlign, GlRenderHelper.VerticalAlign verticalAlign, GlRenderHelper.LineAlign lineAlign, float r, float g, float b, float a) {
        int heightFromFont;
        int width;
        int paddedWidth;
        int lineHeight;
        // Returns 0 when the wrap width (xScale) is below 1, as well as for empty text or a small
        // font.
        if (text.length() < 1 || fontSize < 1.0F || xScale < 1.0F) {
            return 0;
        } else {
            if (forceRedraw) {
                int[] dimensions = new int[4];
                Bitmap bitmap = renderWrappedTextBitmap(text, typeface, -1, fontSize, language, lineAlign, xScale, yScale);
                width = dimensions[0] = bitmap.getWidth();
                heightFromFont = dimensions[1] = bitmap.getHeight();
                Bitmap squareBitmap = toSquareBitmap(bitmap);
                paddedWidth = squareBitmap.getWidth();
                deleteTexture(gl, cachedTextureId);
                Map cache = textureCache;
                cache.remove(cachedTextureId);
                int textureId = loadBitmapTexture(gl, squareBitmap);
                bitmap.recycle();
                cachedTextureId = textureId;
                // The stored line height is one font line, used below to size the shadow offset.
                lineHeight = dimensions[2] = getFontHeight(typeface, fontSize);
                dimensions[3] = paddedWidth;
                cache.put(textureId, dimensions);
            } else {
                int[] dimensions = (int[]) textureCache.get(cachedTextureId);
                if (dimensions == null) {
                    // No dimensions recorded for this name: it is rebuilt through the forced path
                    // with the same arguments.
                    return drawCachedWrappedText(gl, x, y, xScale, yScale, true, cachedTextureId, text, fontSize, typeface, language, shadowDepth, horizontalAlign, verticalAlign, lineAlign, r, g, b, a);
                }

                width = dimensions[0];
                heightFromFont = dimensions[1];
                lineHeight = dimensions[2];
                paddedWidth = dimensions[3];
            }

            // The quad is the bitmap size with no scaling, because xScale and yScale were used for
            // wrapping instead.
            float scaledWidth = (float) width;
            float scaledHeight = (float) heightFromFont;
            switch (horizontalAlign) {
                case CENTER:
                    x -= scaledWidth / 2.0F;
                case LEFT:
                    break;
                case RIGHT:
                    x -= scaledWidth;
                    break;
                default:
                    x = 0.0F;
            }

            float right = x + scaledWidth;
            // y ends up as the top edge: TOP keeps it, CENTER raises it by half the height, and
            // BOTTOM raises it by the full height, so the given y is then the bottom edge.
            switch (verticalAlign) {
                case CENTER:
                    y += scaledHeight / 2.0F;
                case TOP:
                    break;
                case BOTTOM:
                    y += scaledHeight;
                    break;
                default:
                    y = 0.0F;
            }

            float bottom = y - scaledHeight;
            float shadowOffsetX;
            float shadowOffsetY;
            // The shadow uses the same offset and darkening as drawCachedText.
            if (shadowDepth != 0.0F) {
                shadowOffsetX = (float) lineHeight * shadowDepth;
                shadowOffsetY = (float) lineHeight * shadowDepth;
                drawTextureRegion(gl, x + shadowOffsetX, y - shadowOffsetY, right + shadowOffsetX, bottom - shadowOffsetY, cachedTextureId, 0, 0, width, heightFromFont, paddedWidth, r * shadowOffset, g * shadowOffset, b * shadowOffset, a);
            }

            drawTextureRegion(gl, x, y, right, bottom, cachedTextureId, 0, 0, width, heightFromFont, paddedWidth, r, g, b, a);
            return cachedTextureId;
        }
    }

    /**
     * Draws a textured quad centred at (xa, ya), scale wide and height tall. x, y, width and
     * heightRatio are normalised texture coordinates from 0 to 1; zero or negative sizes draw
     * nothing.
     */
    public static void drawRotatedTexture(GL10 gl, float xa, float ya, float scale, float height, float rotation, int textureId, float x, float y, float width, float heightRatio, float r, float g, float b, float alpha) {
        if (!(scale <= 0.0F) && !(height <= 0.0F)) {
            gl.glPushMatrix();
            gl.glTranslatef(xa, ya, 0.0F);
            // The angle is negated before glRotatef.
            gl.glRotatef(-1.0F * rotation, 0.0F, 0.0F, 1.0F);
            float[] vertexArray = getQuadVertexArray(8);
            // Vertices run bottom-left, bottom-right, top-left, top-right around the origin, which
            // the earlier translate moves to (xa, ya).
            vertexArray[0] = -0.5F * scale;
            vertexArray[1] = -0.5F * height;
            vertexArray[2] = 0.5F * scale;
            vertexArray[3] = vertexArray[1];
            vertexArray[4] = vertexArray[0];
            vertexArray[5] = 0.5F * height;
            vertexArray[6] = vertexArray[2];
            vertexArray[7] = vertexArray[5];
            // All four vertices get the same premultiplied colour; passing it as an array lets the
            // colour array stay enabled for this draw.
            float[] colorArray = getColorArray(16);
            float rr = r * alpha;
            float gg = g * alpha;
            float bb = b * alpha;
            colorArray[0] = rr;
            colorArray[4] = rr;
            colorArray[8] = rr;
            colorArray[12] = rr;
            colorArray[1] = gg;
            colorArray[5] = gg;
            colorArray[9] = gg;
            colorArray[13] = gg;
            colorArray[2] = bb;
            colorArray[6] = bb;
            colorArray[10] = bb;
            colorArray[14] = bb;
            colorArray[3] = alpha;
            colorArray[7] = alpha;
            colorArray[11] = alpha;
            colorArray[15] = alpha;
            float[] texCoordArray = getTexCoordArray(8);
            // Bottom vertices take the region's far v and top vertices take y. A bitmap's first
            // row is uploaded at t = 0, so this keeps the image upright.
            texCoordArray[0] = x;
            texCoordArray[1] = y + heightRatio;
            texCoordArray[2] = x + width;
            texCoordArray[3] = texCoordArray[1];
            texCoordArray[4] = x;
            texCoordArray[5] = y;
            texCoordArray[6] = texCoordArray[2];
            texCoordArray[7] = y;
            FloatBuffer vertexBuffer = getVertexBuffer(vertexArray);
            FloatBuffer colorBuffer = getColorBuffer(colorArray);
            FloatBuffer texCoordBuffer = getTexCoordBuffer(texCoordArray);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
            gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
            // Texture coordinates and texturing are switched off afterwards; the vertex and colour
            // arrays are left enabled.
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glPopMatrix();
        }

    }

    /**
     * Uses the region's normalised u, v, uWidth and vHeight, unlike drawTextureBounds, which uses
     * its pixel fields.
     */
    public static void drawRotatedTextureRegion(GL10 gl, float x, float y, float widthRatio, float heightRatio, float rotation, int textureId, TextureRegion texRegion, float r, float g, float b, float a) {
        drawRotatedTexture(gl, x, y, widthRatio, heightRatio, rotation, textureId, texRegion.u, texRegion.v, texRegion.uWidth, texRegion.vHeight, r, g, b, a);
    }

    /**
     * (left, top) is taken as the centre of the quad, and width and height are split equally
     * around it.
     */
    public static void drawCenteredTextureRegion(GL10 gl, float left, float top, float width, float height, int textureId, int x, int y, int regionWidth, int regionHeight, int textureSize, float r, float g, float b, float a) {
        float xRatio = width / 2.0F;
        float yRatio = height / 2.0F;
        drawTextureRegion(gl, left - xRatio, top + yRatio, left + xRatio, top - yRatio, textureId, x, y, regionWidth, regionHeight, textureSize, r, g, b, a);
    }

    /**
     * Horizontal alignment of each line within a wrapped text bitmap, relative to its widest line.
     */
    public enum LineAlign {
        LEFT,
        CENTER,
        RIGHT
    }

    /**
     * A digit glyph texture with its grid cell size and the 13 slot width factors described at
     * defaultColors.
     */
    public static class DigitSet {
        public final Skin texture;
        public final float offsetX;
        public final float offsetY;
        public final float offsetZ;
        private final int cellSize;
        private final float[] colorValues;
        private final String typefaceName;

        public DigitSet(Skin texture, float offsetX, float offsetY, float offsetZ, int cellSize, float[] colorValues, String typefaceName) {
            this.texture = texture;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.offsetZ = offsetZ;
            this.cellSize = cellSize;
            // A null factor array falls back to the shared default array, not a copy.
            this.colorValues = colorValues == null ? GlRenderHelper.getDefaultColors() : colorValues;
            this.typefaceName = typefaceName;
        }

        /**
         * Static accessors used by the number-drawing methods to read the private cell size and
         * factors.
         */
        static int getCellSize(DigitSet digitSet) {
            return digitSet.cellSize;
        }

        static float[] getColorValues(DigitSet digitSet) {
            return digitSet.colorValues;
        }

        /**
         * Without a typeface name the platform's default typeface is used.
         */
        public Typeface getTypeface(Context context) {
            return this.typefaceName != null ? Pref.getTypeface(context, this.typefaceName) : Typeface.DEFAULT;
        }
    }

    /**
     * Horizontal anchor for cached text: which edge, or the centre, the given x refers to.
     */
    public static enum TextAlign {
        LEFT,
        CENTER,
        RIGHT;

        private TextAlign() {
        }
    }

    /**
     * Which part of wrapped text the given y refers to; drawCachedWrappedText converts it to the
     * top edge.
     */
    public enum VerticalAlign {
        TOP,
        CENTER,
        BOTTOM
    }

    /**
     * Result of createTextTexture and createWrappedTextTexture. width and height describe the
     * unpadded text, paddedWidth the side of the square texture, and lineHeight one font line.
     */
    public static final class TextureInfo {
        public int textureId;
        int width;
        int height;
        int paddedWidth;
        public int lineHeight;
    }

    /**
     * Which point of a drawn number the given xa refers to; the number methods convert every case
     * to the right edge before drawing.
     */
    public enum NumberAlign {
        LEFT,
        CENTER,
        RIGHT
    }
}

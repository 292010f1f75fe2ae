/*
 * Checks thousands grouping in drawn numbers by recording which glyph cells reach the GL calls.
 * GlyphRecorder keeps the last crop rectangle it was given and, on each draw-texture call, turns
 * that crop into a cell of a four-column sheet of 128-pixel cells. It stores the character under
 * the call's x. setUp forces the draw-texture path, loads the number sheet and builds the digit
 * set, and each draw uses a fresh recorder so a result holds one number's glyphs only.
 */
package app.gltext;

import static org.junit.Assert.assertEquals;

import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import gl.StubGL10;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NumberDrawTest {

    /** Reads back the glyph cells drawn through draw_texture, left to right. */
    private static class GlyphRecorder extends StubGL10 {
        /**
         * Glyphs in sheet order, four cells per row: 0-3 on row 0, 4-7 on row 1, 8, 9, '.' and ','
         * on row 2, ':' on row 3.
         */
        private static final String CELLS = "0123456789.,:";
        private final TreeMap<Float, Character> glyphs = new TreeMap<>();
        private int[] crop;

        @Override public void glTexParameteriv(int target, int pname, int[] params, int offset) {
            // Cloned so that later reuse of the caller's array cannot change the crop recorded for
            // the next draw.
            crop = params.clone();
        }

        @Override public void glDrawTexfOES(float x, float y, float z, float width, float height) {
            int cellX = crop[0] / 128;
            // The row comes from the crop's y plus its height; for a crop whose x is 128 and whose
            // y plus height is 256, cellX is 1 and cellY is 2, so index 2*4+1 = 9 gives ','.
            int cellY = (crop[1] + crop[3]) / 128;
            // Keyed by x in a sorted map, so text() reads glyphs left to right in whatever order
            // they were drawn; a second glyph at the same x replaces the first.
            glyphs.put(x, CELLS.charAt(cellY * 4 + cellX));
        }

        String text() {
            StringBuilder sb = new StringBuilder();
            for (char c : glyphs.values()) {
                sb.append(c);
            }
            return sb.toString();
        }
    }

    private GlRenderHelper.DigitSet digits;

    @Before public void setUp() {
        // The recorder only sees glyphs drawn through glDrawTexfOES, so draw-texture support is
        // switched on and both GPU quirk flags are switched off.
        GLRenderingView.drawTextureSupported2 = true;
        GLRenderingView.isMaliGxxVdp = false;
        GLRenderingView.isMali400Vdp = false;
        Skin sheet = new Skin(new AssetStreamSource(), BitmapRes.FileType.NORMAL, "img/number.png", 512);
        digits = new GlRenderHelper.DigitSet(sheet, 0, 0, 1, 128, null, null);
    }

    private String drawInt(int value) {
        GlyphRecorder gl = new GlyphRecorder();
        GlRenderHelper.drawIntNumber(gl, 1000, 100, 20, 20, digits, value, 0, false, GlRenderHelper.NumberAlign.RIGHT, true, 1, 1, 1, 1);
        return gl.text();
    }

    @Test public void integersGetACommaBetweenEachGroupOfThreeDigits() {
        // Seven digits split into 1, 234 and 567, giving two commas; 999 has only three digits, so
        // no comma appears.
        assertEquals("1,234,567", drawInt(1234567));
        assertEquals("123,456", drawInt(123456));
        assertEquals("1,234", drawInt(1234));
        assertEquals("999", drawInt(999));
    }

    @Test public void decimalsGroupTheirIntegerPartByThreeDigits() {
        GlyphRecorder gl = new GlyphRecorder();
        // 1234567.5 is exact as a float (twice it is 2469135, below 2^24), so with one fraction
        // digit the drawn tail is exactly .5.
        GlRenderHelper.drawDecimalNumber(gl, 1000, 100, 20, 20, digits, 1234567.5f, 1, 0, false, GlRenderHelper.NumberAlign.RIGHT, true, 1, 1, 1, 1);
        assertEquals("1,234,567.5", gl.text());
    }
}

/*
 * Checks TextWrapper line breaking for Latin and CJK text. The 20-pixel paint measures the limit
 * from a prefix of each string, so only a known part fits on the first line. Latin breaks at the
 * space before the word that overflows. CJK keeps a full stop or closing mark with the text before
 * it and moves an opening mark to the next line.
 */
package app.gltext;

import static org.junit.Assert.assertEquals;

import android.text.Layout;
import android.text.TextPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TextWrapperTest {

    private final TextPaint paint = new TextPaint();

    {
        // Set in an instance initializer, so the size is in place before widthOf measures
        // anything.
        paint.setTextSize(20);
    }

    private float widthOf(String text) {
        return Layout.getDesiredWidth(text, paint);
    }

    @Test public void latinTextBreaksAtTheSpaceBeforeTheWordThatOverflows() {
        // The width fits "aaa bbb" exactly; " ccc" overflows, so the line breaks there and the
        // space is not carried onto the new line.
        String wrapped = TextWrapper.wrap(Language.en, "aaa bbb ccc", paint, widthOf("aaa bbb")).toString();
        assertEquals("aaa bbb\nccc", wrapped);
    }

    @Test public void cjkKeepsASentenceEndOnTheLineItCloses() {
        // The width fits only あいう, yet 。 is kept on that line, so the line runs past the limit by
        // that mark.
        String wrapped = TextWrapper.wrap(Language.ja, "あいう。えお", paint, widthOf("あいう")).toString();
        assertEquals("あいう。\nえお", wrapped);
    }

    @Test public void cjkNeverStartsALineWithAClosingMark() {
        String wrapped = TextWrapper.wrap(Language.ja, "あいう」え", paint, widthOf("あいう")).toString();
        // The width fits three characters, but 」 may not start a line, so う moves down with it: あい
        // on the first line, う」え on the second.
        assertEquals("あい\nう」え", wrapped);
    }

    @Test public void cjkNeverEndsALineWithAnOpeningMark() {
        // The rule holds for zh_CN too: the width fits あい「, but 「 may not end a line, so it moves
        // down.
        String wrapped = TextWrapper.wrap(Language.zh_CN, "あい「うえ", paint, widthOf("あい「")).toString();
        assertEquals("あい\n「うえ", wrapped);
    }
}

package app.assets;

import app.gltext.BitmapRes;
import app.gltext.GlRenderHelper.DigitSet;
import app.gltext.Skin;
import app.images.GameImages;

/**
 * The theme the panels are built with: the digit sheets of the board (given, user and note
 * digits) and the number font of counters, timers and badges.
 */
public final class Assets {
    public final DigitSet givenDigitImage;
    public final DigitSet userDigitImage;
    public final DigitSet noteDigitImage;
    public final DigitSet numberFont;

    /**
     * Fields may share one DigitSet; the standard theme passes the same set for all four roles.
     */
    public Assets(DigitSet givenDigitImage, DigitSet userDigitImage, DigitSet noteDigitImage, DigitSet numberFont) {
        this.givenDigitImage = givenDigitImage;
        this.userDigitImage = userDigitImage;
        this.noteDigitImage = noteDigitImage;
        this.numberFont = numberFont;
    }

    /**
     * The standard theme: every set is cut from the 512-pixel digit sheet img/number.png (128-pixel
     * cells) and draws its text with the font typefaceName (null for the system font).
     */
    public Assets(String typefaceName) {
        // With 128-pixel cells, the 512-pixel sheet is a grid four cells across and four down.
        this(new DigitSet(SHEET, 0, 0, 1, 128, null, typefaceName));
    }

    private Assets(DigitSet digits) {
        this(digits, digits, digits, digits);
    }

    /**
     * Static, so every standard theme shares this one Skin.
     */
    private static final Skin SHEET = new Skin(GameImages.primaryLoader, BitmapRes.FileType.NORMAL, GameImages.imageDirectory + "number.png", 512);
}

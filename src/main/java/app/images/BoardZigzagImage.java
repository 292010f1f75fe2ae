package app.images;

import app.gltext.BitmapRes;
import app.gltext.TextureRegion;

/**
 * The cage borders of a jigsaw board (board_zigzag.png, 512): a 4x4 grid of 128-pixel pieces, one
 * per combination of the four cell edges that carry a border line.
 */
public class BoardZigzagImage extends BitmapRes {

    public BoardZigzagImage(BitmapRes.StreamSource streamSource, BitmapRes.FileType fileType, String fileName) {
        super(streamSource, fileType, fileName);
    }

    /**
     * The constant's ordinal is its edge mask: left 1, top 2, right 4, bottom 8. Piece n sits in
     * column n % 4 and row n / 4 of the sheet.
     */
    public enum Variant {
        NONE, LEFT, TOP, LEFT_TOP,
        RIGHT, LEFT_RIGHT, TOP_RIGHT, LEFT_TOP_RIGHT,
        BOTTOM, LEFT_BOTTOM, TOP_BOTTOM, LEFT_TOP_BOTTOM,
        RIGHT_BOTTOM, LEFT_RIGHT_BOTTOM, TOP_RIGHT_BOTTOM, ALL;

        /**
         * Example: TOP_RIGHT has ordinal 6, so x = 6 % 4 * 128 = 256 and y = 6 / 4 * 128 = 128.
         */
        public final TextureRegion region = new TextureRegion(ordinal() % 4 * 128, ordinal() / 4 * 128, 128, 128, 512);

        /**
         * Picks the piece for a cell of region self: an edge gets a border where the neighbour
         * on that side belongs to another region.
         */
        public static TextureRegion select(byte self, byte left, byte top, byte right, byte bottom) {
            // Example: only the left and bottom neighbours differ, so mask = 1 | 8 = 9, which is
            // LEFT_BOTTOM at column 1, row 2.
            int mask = 0;
            if (left != self) {
                mask |= 1;
            }
            if (top != self) {
                mask |= 2;
            }
            if (right != self) {
                mask |= 4;
            }
            if (bottom != self) {
                mask |= 8;
            }
            // The mask is always 0..15, so it indexes one of the 16 constants; their order must
            // keep matching the bits.
            return values()[mask].region;
        }
    }
}

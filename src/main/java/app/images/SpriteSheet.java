/*
 * Holds the regions of one sprite sheet as public final TextureRegion fields, each built per
 * instance from x, y, width, height and a texture size of 2048. Some regions cover the same pixel
 * span twice, once with a positive and once with a negative width or height. The lower part of the
 * sheet is a grid of 128-by-96 cells, seven rows of sixteen, while the rows and columns above hold
 * squares and odd-sized pieces packed edge to edge.
 */
package app.images;

import app.gltext.BitmapRes;
import app.gltext.TextureRegion;

public class SpriteSheet extends BitmapRes {


   /**
    * Row at y 586 of 146-pixel squares, stepping 146 in x. The next rows sit at 732 and 878, since
    * 586 + 146 = 732 and 732 + 146 = 878.
    */
   public final TextureRegion sprite0x586w146 = new TextureRegion( 0, 586, 146, 146, 2048);
   public final TextureRegion sprite146x586w146 = new TextureRegion( 146, 586, 146, 146, 2048);
   /**
    * A negative width with x at the right end of a span: 146 − 146 = 0, so this covers x 0 to 146,
    * the same span as sprite0x586w146. The next field likewise covers 146 to 292, like
    * sprite146x586w146. How the sign is used is left to TextureRegion.
    */
   public final TextureRegion sprite146x586wNeg146 = new TextureRegion( 146, 586, -146, 146, 2048);
   public final TextureRegion sprite292x586wNeg146 = new TextureRegion( 292, 586, -146, 146, 2048);
   public final TextureRegion sprite292x586w146 = new TextureRegion( 292, 586, 146, 146, 2048);
   /**
    * Columns continue the 146 step: 292 + 146 = 438, 438 + 146 = 584, 584 + 146 = 730.
    */
   public final TextureRegion sprite438x586w146 = new TextureRegion( 438, 586, 146, 146, 2048);
   public final TextureRegion sprite584x586w146 = new TextureRegion( 584, 586, 146, 146, 2048);
   public final TextureRegion sprite730x586w146 = new TextureRegion( 730, 586, 146, 146, 2048);
   /**
    * The last cell of the row, 876 + 146 = 1022, ends two pixels short of 1024.
    */
   public final TextureRegion sprite876x586w146 = new TextureRegion( 876, 586, 146, 146, 2048);
   /**
    * Second row of 146 squares at y 732, with three full cells at x 0, 146 and 292 before three
    * inset ones.
    */
   public final TextureRegion sprite0x732w146 = new TextureRegion( 0, 732, 146, 146, 2048);
   public final TextureRegion sprite146x732w146 = new TextureRegion( 146, 732, 146, 146, 2048);
   public final TextureRegion sprite292x732w146 = new TextureRegion( 292, 732, 146, 146, 2048);
   /**
    * Each inset region sits one pixel inside a 146 cell: 438 + 1 = 439 and 732 + 1 = 733. Its size
    * of 146 − 2 = 144 leaves the far edge one pixel short too, so 439 + 144 = 583 against the cell
    * end at 584.
    */
   public final TextureRegion sprite439x733w144 = new TextureRegion( 439, 733, 144, 144, 2048);
   public final TextureRegion sprite585x733w144 = new TextureRegion( 585, 733, 144, 144, 2048);
   public final TextureRegion sprite731x733w144 = new TextureRegion( 731, 733, 144, 144, 2048);
   /**
    * A single 146 square at y 878; 878 + 146 = 1024, where the 128-pixel squares start.
    */
   public final TextureRegion sprite0x878w146 = new TextureRegion( 0, 878, 146, 146, 2048);
   /**
    * Three 128 squares at y 1024, laid side by side from x 0 to 256 + 128 = 384.
    */
   public final TextureRegion sprite0x1024w128 = new TextureRegion( 0, 1024, 128, 128, 2048);
   public final TextureRegion sprite128x1024w128 = new TextureRegion( 128, 1024, 128, 128, 2048);
   public final TextureRegion sprite256x1024w128 = new TextureRegion( 256, 1024, 128, 128, 2048);
   /**
    * Small pieces in the column from x 1632: an 84 square at the top, a 100 square below it at y
    * 103, and two 54 squares stacked at x 1733 covering y 0 to 54 and 54 to 108.
    */
   public final TextureRegion sprite1632x0w84 = new TextureRegion( 1632, 0, 84, 84, 2048);
   public final TextureRegion sprite1633x103w100 = new TextureRegion( 1633, 103, 100, 100, 2048);
   public final TextureRegion sprite1733x0w54 = new TextureRegion( 1733, 0, 54, 54, 2048);
   public final TextureRegion sprite1733x54w54 = new TextureRegion( 1733, 54, 54, 54, 2048);
   /**
    * A column of 204 squares at x 1632, starting at y 204 and stepping 204, so the last spans 816
    * to 1020. Since 1632 + 204 = 1836, the next column begins there.
    */
   public final TextureRegion sprite1632x204w204 = new TextureRegion( 1632, 204, 204, 204, 2048);
   public final TextureRegion sprite1632x408w204 = new TextureRegion( 1632, 408, 204, 204, 2048);
   public final TextureRegion sprite1632x612w204 = new TextureRegion( 1632, 612, 204, 204, 2048);
   public final TextureRegion sprite1632x816w204 = new TextureRegion( 1632, 816, 204, 204, 2048);
   /**
    * 186 squares inset by 9 inside 204 cells of the column at 1836: 1836 + 9 = 1845, 0 + 9 = 9,
    * 204 + 9 = 213, and 204 − 2 × 9 = 186.
    */
   public final TextureRegion sprite1845x9w186 = new TextureRegion( 1845, 9, 186, 186, 2048);
   public final TextureRegion sprite1845x213w186 = new TextureRegion( 1845, 213, 186, 186, 2048);
   /**
    * Full 204 squares at x 1836 for the cells at y 408 and 612, below the two inset ones.
    */
   public final TextureRegion sprite1836x408w204 = new TextureRegion( 1836, 408, 204, 204, 2048);
   public final TextureRegion sprite1836x612w204 = new TextureRegion( 1836, 612, 204, 204, 2048);
   /**
    * Two 100-wide spans, each given twice. 1836 with width 100 covers 1836 to 1936, and 1936 with
    * width −100 reaches back over the same pixels; likewise, 1936 with 100 and 2036 with −100 both
    * span 1936 to 2036.
    */
   public final TextureRegion sprite1836x816w100 = new TextureRegion( 1836, 816, 100, 100, 2048);
   public final TextureRegion sprite1936x816wNeg100 = new TextureRegion( 1936, 816, -100, 100, 2048);
   public final TextureRegion sprite1936x816w100 = new TextureRegion( 1936, 816, 100, 100, 2048);
   public final TextureRegion sprite2036x816wNeg100 = new TextureRegion( 2036, 816, -100, 100, 2048);
   /**
    * A 26-by-40 piece whose right edge, 2022 + 26 = 2048, meets the edge of the texture.
    */
   public final TextureRegion sprite2022x918w26 = new TextureRegion( 2022, 918, 26, 40, 2048);
   /**
    * Three 62 squares side by side at y 918, at x 1836, 1898 and 1960; the last ends at 2022,
    * where sprite2022x918w26 begins.
    */
   public final TextureRegion sprite1836x918w62 = new TextureRegion( 1836, 918, 62, 62, 2048);
   public final TextureRegion sprite1898x918w62 = new TextureRegion( 1898, 918, 62, 62, 2048);
   public final TextureRegion sprite1960x918w62 = new TextureRegion( 1960, 918, 62, 62, 2048);
   /**
    * This field and the next cover x 1224 to 1424 at y 408, one with width 200 from 1224 and one
    * with −200 from 1424. The four fields after them give the area from y 540 to 670 in every sign
    * combination, where a height of −130 from y 670 reaches back to 540.
    */
   public final TextureRegion sprite1224x408w200 = new TextureRegion( 1224, 408, 200, 130, 2048);
   public final TextureRegion sprite1424x408wNeg200 = new TextureRegion( 1424, 408, -200, 130, 2048);
   public final TextureRegion sprite1224x540w200 = new TextureRegion( 1224, 540, 200, 130, 2048);
   public final TextureRegion sprite1224x670w200 = new TextureRegion( 1224, 670, 200, -130, 2048);
   public final TextureRegion sprite1424x540wNeg200 = new TextureRegion( 1424, 540, -200, 130, 2048);
   public final TextureRegion sprite1424x670wNeg200 = new TextureRegion( 1424, 670, -200, -130, 2048);
   /**
    * A 140 square at (1428, 0), followed by nine pieces that split the same square on each axis
    * into 60, 20 and 60. Their x starts are 1428, 1488 and 1508, and their y starts are 0, 60 and
    * 80, since 60 + 20 + 60 = 140.
    */
   public final TextureRegion sprite1428x0w140 = new TextureRegion( 1428, 0, 140, 140, 2048);
   public final TextureRegion sprite1428x0w60 = new TextureRegion( 1428, 0, 60, 60, 2048);
   public final TextureRegion sprite1488x0w20 = new TextureRegion( 1488, 0, 20, 60, 2048);
   public final TextureRegion sprite1508x0w60 = new TextureRegion( 1508, 0, 60, 60, 2048);
   /**
    * Middle band of the split: height 20 at y 60, with widths of 60, 20 and 60 as in the band
    * above.
    */
   public final TextureRegion sprite1428x60w60 = new TextureRegion( 1428, 60, 60, 20, 2048);
   public final TextureRegion sprite1488x60w20 = new TextureRegion( 1488, 60, 20, 20, 2048);
   public final TextureRegion sprite1508x60w60 = new TextureRegion( 1508, 60, 60, 20, 2048);
   /**
    * Bottom band of the split at y 80, 60 high, ending at 80 + 60 = 140 like the whole square.
    */
   public final TextureRegion sprite1428x80w60 = new TextureRegion( 1428, 80, 60, 60, 2048);
   public final TextureRegion sprite1488x80w20 = new TextureRegion( 1488, 80, 20, 60, 2048);
   public final TextureRegion sprite1508x80w60 = new TextureRegion( 1508, 80, 60, 60, 2048);
   /**
    * Two 270-by-100 strips at x 1224, stacked at y 204 and 304 and ending at 404, just above the
    * 200-by-130 pieces at 408.
    */
   public final TextureRegion sprite1224x204w270 = new TextureRegion( 1224, 204, 270, 100, 2048);
   public final TextureRegion sprite1224x304w270 = new TextureRegion( 1224, 304, 270, 100, 2048);
   /**
    * Bottom row of the 128-by-96 grid: sixteen cells at y 1952, with x stepping by 128 from 0 to
    * 1920. Since 1952 + 96 = 2048, the row ends at the bottom edge of the texture.
    */
   public final TextureRegion sprite0x1952w128 = new TextureRegion( 0, 1952, 128, 96, 2048);
   /**
    * A cell in column c has x = 128 × c, so this second cell is column 1.
    */
   public final TextureRegion sprite128x1952w128 = new TextureRegion( 128, 1952, 128, 96, 2048);
   public final TextureRegion sprite256x1952w128 = new TextureRegion( 256, 1952, 128, 96, 2048);
   public final TextureRegion sprite384x1952w128 = new TextureRegion( 384, 1952, 128, 96, 2048);
   public final TextureRegion sprite512x1952w128 = new TextureRegion( 512, 1952, 128, 96, 2048);
   public final TextureRegion sprite640x1952w128 = new TextureRegion( 640, 1952, 128, 96, 2048);
   public final TextureRegion sprite768x1952w128 = new TextureRegion( 768, 1952, 128, 96, 2048);
   public final TextureRegion sprite896x1952w128 = new TextureRegion( 896, 1952, 128, 96, 2048);
   /**
    * x 1024 is 8 × 128, the ninth cell and the midpoint of the row.
    */
   public final TextureRegion sprite1024x1952w128 = new TextureRegion( 1024, 1952, 128, 96, 2048);
   public final TextureRegion sprite1152x1952w128 = new TextureRegion( 1152, 1952, 128, 96, 2048);
   public final TextureRegion sprite1280x1952w128 = new TextureRegion( 1280, 1952, 128, 96, 2048);
   /**
    * 1408 / 128 = 11, the twelfth cell.
    */
   public final TextureRegion sprite1408x1952w128 = new TextureRegion( 1408, 1952, 128, 96, 2048);
   public final TextureRegion sprite1536x1952w128 = new TextureRegion( 1536, 1952, 128, 96, 2048);
   public final TextureRegion sprite1664x1952w128 = new TextureRegion( 1664, 1952, 128, 96, 2048);
   public final TextureRegion sprite1792x1952w128 = new TextureRegion( 1792, 1952, 128, 96, 2048);
   /**
    * Last column: 1920 + 128 = 2048, the right edge; every grid row ends the same way.
    */
   public final TextureRegion sprite1920x1952w128 = new TextureRegion( 1920, 1952, 128, 96, 2048);
   /**
    * Next row up, at 1856 = 1952 − 96; rows are declared from the bottom up, each 96 above the
    * previous one.
    */
   public final TextureRegion sprite0x1856w128 = new TextureRegion( 0, 1856, 128, 96, 2048);
   public final TextureRegion sprite128x1856w128 = new TextureRegion( 128, 1856, 128, 96, 2048);
   public final TextureRegion sprite256x1856w128 = new TextureRegion( 256, 1856, 128, 96, 2048);
   public final TextureRegion sprite384x1856w128 = new TextureRegion( 384, 1856, 128, 96, 2048);
   public final TextureRegion sprite512x1856w128 = new TextureRegion( 512, 1856, 128, 96, 2048);
   public final TextureRegion sprite640x1856w128 = new TextureRegion( 640, 1856, 128, 96, 2048);
   public final TextureRegion sprite768x1856w128 = new TextureRegion( 768, 1856, 128, 96, 2048);
   public final TextureRegion sprite896x1856w128 = new TextureRegion( 896, 1856, 128, 96, 2048);
   /**
    * Ninth cell of the 1856 row, again at x 1024.
    */
   public final TextureRegion sprite1024x1856w128 = new TextureRegion( 1024, 1856, 128, 96, 2048);
   public final TextureRegion sprite1152x1856w128 = new TextureRegion( 1152, 1856, 128, 96, 2048);
   public final TextureRegion sprite1280x1856w128 = new TextureRegion( 1280, 1856, 128, 96, 2048);
   public final TextureRegion sprite1408x1856w128 = new TextureRegion( 1408, 1856, 128, 96, 2048);
   public final TextureRegion sprite1536x1856w128 = new TextureRegion( 1536, 1856, 128, 96, 2048);
   public final TextureRegion sprite1664x1856w128 = new TextureRegion( 1664, 1856, 128, 96, 2048);
   public final TextureRegion sprite1792x1856w128 = new TextureRegion( 1792, 1856, 128, 96, 2048);
   public final TextureRegion sprite1920x1856w128 = new TextureRegion( 1920, 1856, 128, 96, 2048);
   /**
    * Row at y 1760 = 1856 − 96, with the same sixteen x positions as the rows below.
    */
   public final TextureRegion sprite0x1760w128 = new TextureRegion( 0, 1760, 128, 96, 2048);
   public final TextureRegion sprite128x1760w128 = new TextureRegion( 128, 1760, 128, 96, 2048);
   public final TextureRegion sprite256x1760w128 = new TextureRegion( 256, 1760, 128, 96, 2048);
   public final TextureRegion sprite384x1760w128 = new TextureRegion( 384, 1760, 128, 96, 2048);
   public final TextureRegion sprite512x1760w128 = new TextureRegion( 512, 1760, 128, 96, 2048);
   public final TextureRegion sprite640x1760w128 = new TextureRegion( 640, 1760, 128, 96, 2048);
   public final TextureRegion sprite768x1760w128 = new TextureRegion( 768, 1760, 128, 96, 2048);
   public final TextureRegion sprite896x1760w128 = new TextureRegion( 896, 1760, 128, 96, 2048);
   public final TextureRegion sprite1024x1760w128 = new TextureRegion( 1024, 1760, 128, 96, 2048);
   public final TextureRegion sprite1152x1760w128 = new TextureRegion( 1152, 1760, 128, 96, 2048);
   public final TextureRegion sprite1280x1760w128 = new TextureRegion( 1280, 1760, 128, 96, 2048);
   public final TextureRegion sprite1408x1760w128 = new TextureRegion( 1408, 1760, 128, 96, 2048);
   public final TextureRegion sprite1536x1760w128 = new TextureRegion( 1536, 1760, 128, 96, 2048);
   public final TextureRegion sprite1664x1760w128 = new TextureRegion( 1664, 1760, 128, 96, 2048);
   public final TextureRegion sprite1792x1760w128 = new TextureRegion( 1792, 1760, 128, 96, 2048);
   public final TextureRegion sprite1920x1760w128 = new TextureRegion( 1920, 1760, 128, 96, 2048);
   /**
    * Row at y 1664 = 1760 − 96.
    */
   public final TextureRegion sprite0x1664w128 = new TextureRegion( 0, 1664, 128, 96, 2048);
   public final TextureRegion sprite128x1664w128 = new TextureRegion( 128, 1664, 128, 96, 2048);
   public final TextureRegion sprite256x1664w128 = new TextureRegion( 256, 1664, 128, 96, 2048);
   public final TextureRegion sprite384x1664w128 = new TextureRegion( 384, 1664, 128, 96, 2048);
   public final TextureRegion sprite512x1664w128 = new TextureRegion( 512, 1664, 128, 96, 2048);
   public final TextureRegion sprite640x1664w128 = new TextureRegion( 640, 1664, 128, 96, 2048);
   public final TextureRegion sprite768x1664w128 = new TextureRegion( 768, 1664, 128, 96, 2048);
   public final TextureRegion sprite896x1664w128 = new TextureRegion( 896, 1664, 128, 96, 2048);
   public final TextureRegion sprite1024x1664w128 = new TextureRegion( 1024, 1664, 128, 96, 2048);
   public final TextureRegion sprite1152x1664w128 = new TextureRegion( 1152, 1664, 128, 96, 2048);
   public final TextureRegion sprite1280x1664w128 = new TextureRegion( 1280, 1664, 128, 96, 2048);
   public final TextureRegion sprite1408x1664w128 = new TextureRegion( 1408, 1664, 128, 96, 2048);
   public final TextureRegion sprite1536x1664w128 = new TextureRegion( 1536, 1664, 128, 96, 2048);
   public final TextureRegion sprite1664x1664w128 = new TextureRegion( 1664, 1664, 128, 96, 2048);
   public final TextureRegion sprite1792x1664w128 = new TextureRegion( 1792, 1664, 128, 96, 2048);
   public final TextureRegion sprite1920x1664w128 = new TextureRegion( 1920, 1664, 128, 96, 2048);
   /**
    * Row at y 1568 = 1664 − 96.
    */
   public final TextureRegion sprite0x1568w128 = new TextureRegion( 0, 1568, 128, 96, 2048);
   public final TextureRegion sprite128x1568w128 = new TextureRegion( 128, 1568, 128, 96, 2048);
   public final TextureRegion sprite256x1568w128 = new TextureRegion( 256, 1568, 128, 96, 2048);
   public final TextureRegion sprite384x1568w128 = new TextureRegion( 384, 1568, 128, 96, 2048);
   public final TextureRegion sprite512x1568w128 = new TextureRegion( 512, 1568, 128, 96, 2048);
   public final TextureRegion sprite640x1568w128 = new TextureRegion( 640, 1568, 128, 96, 2048);
   public final TextureRegion sprite768x1568w128 = new TextureRegion( 768, 1568, 128, 96, 2048);
   public final TextureRegion sprite896x1568w128 = new TextureRegion( 896, 1568, 128, 96, 2048);
   public final TextureRegion sprite1024x1568w128 = new TextureRegion( 1024, 1568, 128, 96, 2048);
   public final TextureRegion sprite1152x1568w128 = new TextureRegion( 1152, 1568, 128, 96, 2048);
   public final TextureRegion sprite1280x1568w128 = new TextureRegion( 1280, 1568, 128, 96, 2048);
   public final TextureRegion sprite1408x1568w128 = new TextureRegion( 1408, 1568, 128, 96, 2048);
   public final TextureRegion sprite1536x1568w128 = new TextureRegion( 1536, 1568, 128, 96, 2048);
   public final TextureRegion sprite1664x1568w128 = new TextureRegion( 1664, 1568, 128, 96, 2048);
   public final TextureRegion sprite1792x1568w128 = new TextureRegion( 1792, 1568, 128, 96, 2048);
   public final TextureRegion sprite1920x1568w128 = new TextureRegion( 1920, 1568, 128, 96, 2048);
   /**
    * Row at y 1472. A row's index from the top of the grid is (y − 1376) / 96, so this is row 1.
    */
   public final TextureRegion sprite0x1472w128 = new TextureRegion( 0, 1472, 128, 96, 2048);
   public final TextureRegion sprite128x1472w128 = new TextureRegion( 128, 1472, 128, 96, 2048);
   public final TextureRegion sprite256x1472w128 = new TextureRegion( 256, 1472, 128, 96, 2048);
   public final TextureRegion sprite384x1472w128 = new TextureRegion( 384, 1472, 128, 96, 2048);
   public final TextureRegion sprite512x1472w128 = new TextureRegion( 512, 1472, 128, 96, 2048);
   public final TextureRegion sprite640x1472w128 = new TextureRegion( 640, 1472, 128, 96, 2048);
   public final TextureRegion sprite768x1472w128 = new TextureRegion( 768, 1472, 128, 96, 2048);
   public final TextureRegion sprite896x1472w128 = new TextureRegion( 896, 1472, 128, 96, 2048);
   public final TextureRegion sprite1024x1472w128 = new TextureRegion( 1024, 1472, 128, 96, 2048);
   public final TextureRegion sprite1152x1472w128 = new TextureRegion( 1152, 1472, 128, 96, 2048);
   public final TextureRegion sprite1280x1472w128 = new TextureRegion( 1280, 1472, 128, 96, 2048);
   public final TextureRegion sprite1408x1472w128 = new TextureRegion( 1408, 1472, 128, 96, 2048);
   public final TextureRegion sprite1536x1472w128 = new TextureRegion( 1536, 1472, 128, 96, 2048);
   public final TextureRegion sprite1664x1472w128 = new TextureRegion( 1664, 1472, 128, 96, 2048);
   public final TextureRegion sprite1792x1472w128 = new TextureRegion( 1792, 1472, 128, 96, 2048);
   public final TextureRegion sprite1920x1472w128 = new TextureRegion( 1920, 1472, 128, 96, 2048);
   /**
    * Top row of the grid at y 1376, so the seven rows cover 1376 to 2048, which is 7 × 96 = 672
    * pixels, and the grid holds 7 × 16 = 112 regions.
    */
   public final TextureRegion sprite0x1376w128 = new TextureRegion( 0, 1376, 128, 96, 2048);
   public final TextureRegion sprite128x1376w128 = new TextureRegion( 128, 1376, 128, 96, 2048);
   public final TextureRegion sprite256x1376w128 = new TextureRegion( 256, 1376, 128, 96, 2048);
   public final TextureRegion sprite384x1376w128 = new TextureRegion( 384, 1376, 128, 96, 2048);
   public final TextureRegion sprite512x1376w128 = new TextureRegion( 512, 1376, 128, 96, 2048);
   public final TextureRegion sprite640x1376w128 = new TextureRegion( 640, 1376, 128, 96, 2048);
   public final TextureRegion sprite768x1376w128 = new TextureRegion( 768, 1376, 128, 96, 2048);
   public final TextureRegion sprite896x1376w128 = new TextureRegion( 896, 1376, 128, 96, 2048);
   public final TextureRegion sprite1024x1376w128 = new TextureRegion( 1024, 1376, 128, 96, 2048);
   public final TextureRegion sprite1152x1376w128 = new TextureRegion( 1152, 1376, 128, 96, 2048);
   public final TextureRegion sprite1280x1376w128 = new TextureRegion( 1280, 1376, 128, 96, 2048);
   public final TextureRegion sprite1408x1376w128 = new TextureRegion( 1408, 1376, 128, 96, 2048);
   public final TextureRegion sprite1536x1376w128 = new TextureRegion( 1536, 1376, 128, 96, 2048);
   public final TextureRegion sprite1664x1376w128 = new TextureRegion( 1664, 1376, 128, 96, 2048);
   public final TextureRegion sprite1792x1376w128 = new TextureRegion( 1792, 1376, 128, 96, 2048);
   /**
    * The top-right cell spans x 1920 to 2048 and y 1376 to 1472.
    */
   public final TextureRegion sprite1920x1376w128 = new TextureRegion( 1920, 1376, 128, 96, 2048);


    /**
     * Package-private, so only code in app.images creates a SpriteSheet. Each instance builds its
     * own set of the regions above and passes the stream source, file type and name on to
     * BitmapRes.
     */
    SpriteSheet(BitmapRes.StreamSource streamSource, BitmapRes.FileType fileType, String fileName) {
        super(streamSource, fileType, fileName);
    }
}

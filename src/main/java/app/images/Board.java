/*
 * A BitmapRes holding a single 960-by-960 region at (0, 0) of a texture whose size is given as
 * 1024.
 */
package app.images;

import app.gltext.BitmapRes;
import app.gltext.TextureRegion;

public class Board extends BitmapRes {

   public final TextureRegion boardRegion = new TextureRegion( 0, 0, 960, 960, 1024);

    public Board(BitmapRes.StreamSource streamSource, BitmapRes.FileType fileType, String fileName) {
        super(streamSource, fileType, fileName);
    }
}

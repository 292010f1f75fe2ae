/*
 * A BitmapRes exposing one region, 960 by 960 pixels at (0, 0), in a texture whose size is given
 * as 1024.
 */
package app.images;

import app.gltext.BitmapRes;
import app.gltext.TextureRegion;

public class Background extends BitmapRes {

   public final TextureRegion backgroundRegion = new TextureRegion( 0, 0, 960, 960, 1024);

    public Background(BitmapRes.StreamSource streamSource, BitmapRes.FileType fileType, String fileName) {
        super(streamSource, fileType, fileName);
    }
}

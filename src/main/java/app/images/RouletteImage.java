package app.images;

import app.gltext.BitmapRes;
import app.gltext.TextureRegion;

/**
 * The roulette atlas (roulette.png, 1024): the wheel, its pointer, its hub and the shadow below.
 */
public class RouletteImage extends BitmapRes {

    /**
     * The wheel fills the sheet's top-left quarter; the shadow lies below it from y 512.
     */
    public final TextureRegion wheel = new TextureRegion(0, 0, 512, 512, 1024);
    public final TextureRegion pointer = new TextureRegion(512, 0, 128, 128, 1024);
    /**
     * The hub is not square: 132 wide by 176 tall.
     */
    public final TextureRegion hub = new TextureRegion(640, 0, 132, 176, 1024);
    public final TextureRegion shadow = new TextureRegion(0, 512, 446, 96, 1024);

    public RouletteImage(BitmapRes.StreamSource streamSource, BitmapRes.FileType fileType, String fileName) {
        super(streamSource, fileType, fileName);
    }
}

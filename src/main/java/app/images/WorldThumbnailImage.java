package app.images;

import app.gltext.BitmapRes;
import app.gltext.TextureRegion;

/**
 * The world thumbnails (world_tmb.png, 1024): one 2:1 picture per world set, a placeholder for
 * worlds without one and the frame drawn around a thumbnail.
 */
public class WorldThumbnailImage extends BitmapRes {

    /**
     * Each picture is 512x256; the three worlds and the placeholder fill the top half two by two,
     * and the frame starts the lower half at y 512.
     */
    public final TextureRegion world001 = new TextureRegion(0, 0, 512, 256, 1024);
    public final TextureRegion world002 = new TextureRegion(512, 0, 512, 256, 1024);
    public final TextureRegion world003 = new TextureRegion(0, 256, 512, 256, 1024);
    public final TextureRegion placeholder = new TextureRegion(512, 256, 512, 256, 1024);
    public final TextureRegion frame = new TextureRegion(0, 512, 512, 256, 1024);

    public WorldThumbnailImage(BitmapRes.StreamSource streamSource, BitmapRes.FileType fileType, String fileName) {
        super(streamSource, fileType, fileName);
    }
}

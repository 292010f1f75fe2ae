package app.images;

import app.gltext.BitmapRes;
import app.gltext.TextureRegion;

/**
 * The map screen's atlas (map.png, 1024): the bottom button panel with its backdrop and shadow,
 * the three-part button, the three button icons and the stage and theme buttons.
 */
public class MapImage extends BitmapRes {

    /**
     * Arguments are x, y, width and height in pixels, then the 1024 sheet size. The shadow sits
     * right of the panel at x 512.
     */
    public final TextureRegion panelBackground = new TextureRegion(0, 0, 512, 256, 1024);
    public final TextureRegion panelShadow = new TextureRegion(512, 0, 512, 32, 1024);
    /**
     * Left cap, body and right cap lie side by side at x 0, 64 and 128 on the row at y 256, each
     * 64x128.
     */
    public final TextureRegion buttonLeftCap = new TextureRegion(0, 256, 64, 128, 1024);
    public final TextureRegion buttonBody = new TextureRegion(64, 256, 64, 128, 1024);
    public final TextureRegion buttonRightCap = new TextureRegion(128, 256, 64, 128, 1024);
    public final TextureRegion buttonOverlay = new TextureRegion(192, 256, 256, 128, 1024);
    public final TextureRegion leftButtonIcon = new TextureRegion(0, 384, 128, 128, 1024);
    public final TextureRegion centerButtonIcon = new TextureRegion(128, 384, 128, 128, 1024);
    public final TextureRegion rightButtonIcon = new TextureRegion(256, 384, 128, 128, 1024);
    /**
     * The stage (160) and theme (240) buttons start at y 384 next to the icons; the theme button
     * ends at x 784, y 624.
     */
    public final TextureRegion stageButton = new TextureRegion(384, 384, 160, 160, 1024);
    public final TextureRegion themeButton = new TextureRegion(544, 384, 240, 240, 1024);

    public MapImage(BitmapRes.StreamSource streamSource, BitmapRes.FileType fileType, String fileName) {
        super(streamSource, fileType, fileName);
    }
}

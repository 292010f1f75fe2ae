/*
 * Names fixed rectangles of the particle sheet once per ParticlesImage, for effects to draw. Four
 * equal spark regions are grouped in Sparks so that each use can take a different one.
 */
package app.images;

import java.util.Random;

import app.gltext.BitmapRes;
import app.gltext.TextureRegion;

/**
 * The particle atlas (particles.png, 1024): sparkles, glow, ring, confetti banners and a set of
 * sparks of which the effects pick one at random.
 */
public class ParticlesImage extends BitmapRes {

    /**
     * The top row holds 128-pixel squares at x 0 to 384, and the sparks continue that row from x
     * 512 in 64-pixel steps.
     */
    public final TextureRegion sparkle = new TextureRegion(0, 0, 128, 128, 1024);
    public final TextureRegion glow = new TextureRegion(128, 0, 128, 128, 1024);
    public final TextureRegion ring = new TextureRegion(256, 0, 128, 128, 1024);
    public final TextureRegion icon1 = new TextureRegion(384, 0, 128, 128, 1024);
    public final TextureRegion wideBanner1 = new TextureRegion(0, 128, 256, 64, 1024);
    public final TextureRegion wideBanner3 = new TextureRegion(0, 192, 256, 64, 1024);
    public final TextureRegion wideBanner4 = new TextureRegion(0, 256, 256, 64, 1024);
    public final TextureRegion midPanel2 = new TextureRegion(256, 128, 128, 64, 1024);
    public final TextureRegion sprite438x586w146 = new TextureRegion(438, 586, 146, 146, 1024);
    /**
     * The order of the regions does not matter, since any one is picked with equal chance.
     */
    public final Sparks sparks = new Sparks(
            new TextureRegion(512, 0, 64, 64, 1024),
            new TextureRegion(576, 0, 64, 64, 1024),
            new TextureRegion(640, 0, 64, 64, 1024),
            new TextureRegion(704, 0, 64, 64, 1024));

    public ParticlesImage(BitmapRes.StreamSource streamSource, BitmapRes.FileType fileType, String fileName) {
        super(streamSource, fileType, fileName);
    }

    /**
     * Regions of the same kind; an effect takes any one of them.
     */
    public static final class Sparks {
        private final TextureRegion[] regions;
        private final Random random = new Random();

        Sparks(TextureRegion... regions) {
            this.regions = regions;
        }

        /**
         * nextInt(length) yields 0 to length-1 uniformly, so with the four regions given here each
         * comes up one time in four.
         */
        public TextureRegion pickRandom() {
            return regions[random.nextInt(regions.length)];
        }
    }
}

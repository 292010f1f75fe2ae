/*
 * Shows a sliding panel of up to three levels, each with a button, a row background, its unlock
 * score, its star score and a stack of icons. unlockLevels reads the saved star total, enables
 * each level whose unlockScore plus that total reaches selectedId, stacks the enabled buttons from
 * the top and slides the panel in, while reveal slides it out. Touch handlers try the back button
 * first and then the level buttons in enum order. On release they report the level id, or -1 for
 * back, through the listener, so setListener must be called before any touch-up or back press
 * arrives.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;

import app.assets.Assets;
import app.effects.Effects;
import app.gltext.AnimatedButton;
import app.gltext.Easing;
import app.gltext.GlRenderHelper;
import app.gltext.GlSlidePanel;
import app.gltext.LayoutDirection;
import app.gltext.Particle;
import app.gltext.TextCache;
import app.gltext.TextureRegion;
import app.images.GameImages;
import app.images.SpriteAtlas;
import app.util.AppUtils;

import com.talderix.nyanberplace.R;

import com.talderix.nyanberplace.core.App;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class LevelSelectScreen extends BoundedFrame {

    /**
     * Enum constants are single shared instances, so their buttons are shared by every
     * LevelSelectScreen; constructing another screen replaces the buttons of the earlier one.
     */
    public enum Level {

        A(11, 10, 5),
        B(12, 20, 9),
        C(13, 50, 22);


        public final int unlockScore;
        public final int starScore;
        final int id;

        private AnimatedButton button;

        Level(int id, int unlockScore, int starScore) {
            this.id = id;
            this.unlockScore = unlockScore;
            this.starScore = starScore;
        }

        static void setButton(Level level, AnimatedButton button) {
            level.button = button;
        }

        static AnimatedButton getButton(Level level) {
            return level.button;
        }

        /**
         * Linear search over the constants, for example fromId(12) returns B, while an id with no
         * match, such as -1, returns null.
         */
        public static Level fromId(int id) {
            for (Level level : Level.values()) {
                if (id == level.id) {
                    return level;
                }
            }
            return null;
        }
    }

    private LayoutDirection.Callback listener5;

    private final Assets assets;

    /**
     * Digit scale computed from the number font's offsetZ for a 140-unit height, used as both x
     * and y scale for every score drawn.
     */
    private final float scale;
    private final float borderWidth;

    private final TextCache title;
    private final AnimatedButton backButton;


    /**
     * Counts frames drawn while level C is enabled and paces its sparkles; unlockLevels resets it.
     */
    private int frameCounter2;

    public LevelSelectScreen(Context context, Typeface font, int viewportW, int viewportH, Assets assets) {
        // Passes a 1280 by 1800 design size, so x = 640 used below is the horizontal centre.
        super(context, viewportW, viewportH, 1280, 1800, 0.93f, GameImages.dialogImage, assets.numberFont.texture, GameImages.particlesImage);

        this.assets = assets;
        float textSize = GlRenderHelper.fitTextSizeByHeight(font, 140);
        GlRenderHelper.DigitSet digitSet = assets.numberFont;
        scale = digitSet.offsetZ * 140;
        borderWidth = 0.03f / digitSet.offsetX;


        SpriteAtlas atlas = GameImages.dialogImage;

        title = createTextSprite(getString(R.string.menu_learn_more_title), textSize, font);

        // Back button near the top-right corner of the 1280-wide design space, scaled to a height
        // of 200.
        backButton = new AnimatedButton(1180, 100, AnimatedButton.ScaleBy.HEIGHT, 200, atlas.tile3, atlas.tile7);
        backButton.dirty = LayoutDirection.ltrLayout;

        // Buttons start at (0, 0); unlockLevels gives each enabled one its real position.
        for (Level level : Level.values()) {
            Level.setButton(level, new AnimatedButton(0, 0, AnimatedButton.ScaleBy.HEIGHT, 200, GameImages.dialogImage.narrowStrip2));
            Level.getButton(level).dirty = LayoutDirection.ltrLayout;
        }


        // Starts hidden until unlockLevels slides it in.
        setHidden(true);
        setColor(FrameColor.BEIGE);
    }

    /**
     * Randomizes one sparkle near (x, y): offsets of -60 to 59, size 30 to 109, rotation step -6
     * to 5, minimum alpha 0.3 to 0.8 and a lifetime of 40 to 59 frames, placed in the shared
     * effects pool.
     */
    private void spawnSparkle(float x, float y) {
        Random random = AppUtils.random;
        float x1 = x + random.nextInt(120) - 60;
        float y1 = y + random.nextInt(120) - 60;
        float size = random.nextInt(80) + 30;
        float scale = 1 + random.nextFloat() / 100;
        float rotStep = random.nextInt(12) - 6f;
        float minAlpha = 0.3f + random.nextInt(6) / 10f;
        int lifeTime = 40 + random.nextInt(20);

        final Particle[] particles = Effects.pool.getParticles();
        final TextureRegion starRegion = GameImages.particlesImage.sparkle;

        Particle.spawnInRect(particles,
                starRegion,
                x1, y1, size,
                Easing.ZERO, Easing.ZERO,
                0, 0,
                scale, 10,
                0, rotStep,
                Easing.OUT_CUBIC, Easing.OUT_CUBIC,
                1f, 1f, 1f, minAlpha,
                0, lifeTime);

    }


    public void reveal() {
        super.startFrameOut(GlSlidePanel.Side.TOP);
    }


    public void setListener(LayoutDirection.Callback listener) {
        listener5 = listener;
    }


    /**
     * Example: with 5 stars and selectedId 20, A gives 5 + 10 = 15, below 20, so it is disabled, B
     * (25) is placed at y 580 and C (55) at y 900. offset grows only for enabled levels, so the
     * rows stack with no gaps.
     */
    public void unlockLevels(int selectedId) {

        backButton.reset();

        frameCounter2 = 0;
        // Empties the shared particle pool so sparkles from an earlier showing are not drawn.
        Effects.pool.clear();

        int sum = App.getInstanceOrThrow().getPropertyData().getStars();

        float offset = 580;
        for (Level level : Level.values()) {
            if (sum + level.unlockScore >= selectedId) {
                Level.getButton(level).setEnabled(true);

                Level.getButton(level).x = 900;
                Level.getButton(level).y = offset;
                Level.getButton(level).reset();

                offset += 320;
            } else {
                Level.getButton(level).setEnabled(false);
            }
        }

        super.startFrameIn(GlSlidePanel.Side.TOP);
    }


    /**
     * Not consumed when containsPoint is true; otherwise always consumed, even when no item
     * reacts. Releases are ignored during the slide animation, and the loop stops at the first
     * button that takes the release.
     */
    @Override
    public boolean onTouchCancel(float x, float y) {
        if (containsPoint(x, y)) {
            return false;
        }
        if (!isAnimating() && !releaseItem(backButton)) {
            for (Level level : Level.values()) {
                if (releaseItem(Level.getButton(level))) {
                    break;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onTouchDown(float x, float y) {
        if (containsPoint(x, y)) {
            return false;
        }
        // Same routing as onTouchCancel: the back button gets the first chance, then the levels in
        // order until one takes the press.
        if (!isAnimating() && !pressItem(backButton, x, y)) {
            for (Level level : Level.values()) {
                if (pressItem(Level.getButton(level), x, y)) {
                    break;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onTouchMove(float x, float y) {
        if (containsPoint(x, y)) {
            return false;
        }
        // A drag is offered to the back button, then to each level until one takes it.
        if (!isAnimating() && !dragItemOut(backButton, x, y)) {
            for (Level level : Level.values()) {
                if (dragItemOut(Level.getButton(level), x, y)) {
                    break;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onTouchUp(float x, float y) {
        if (containsPoint(x, y)) {
            return false;
        }
        // A back click reports -1; a level click reports that level's id and returns at once, so
        // at most one level is reported per release.
        if (!isAnimating()) {
            if (!clickItem(backButton, x, y)) {
                for (Level level : Level.values()) {
                    if (clickItem(Level.getButton(level), x, y)) {
                        listener5.onChange(this, level.id);
                        return true;
                    }
                }
            } else {
                listener5.onChange(this, -1);
            }
        }
        return true;
    }

    @Override
    protected void draw(GL10 gl10) {
        super.draw(gl10);
        gl10.glEnable(GL10.GL_BLEND);
        // Blends as premultiplied alpha, which the textures drawn below rely on.
        gl10.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        SpriteAtlas atlas = GameImages.dialogImage;
        drawItem(gl10, backButton, atlas.getTextureId(), 0, 1, 1, 1, 1);
        drawTextCentered(gl10, title, 640, 260, GlRenderHelper.TextAlign.CENTER, 0, 0.40625f, 0.359375f, 0.19921875f, 1);

        for (Level level : Level.values()) {
            if (Level.getButton(level).isEnabled()) {
                float yPos = Level.getButton(level).y;
                // Row background 1040 wide, centred on the panel at the button's y.
                drawTiledFrame(gl10, 640, yPos, 1040, 200, 1.5f, atlas.getTextureId(), 1);
                // Unlock score drawn at x 540 on the row; the star score is drawn relative to the
                // button below.
                drawIconMirrored(gl10, 540, yPos, scale, scale, assets.numberFont, level.unlockScore, true, GlRenderHelper.NumberAlign.CENTER, true, borderWidth, 1, 1, 1, 1);
                // Side length of the square tile drawn beside the star score, 55% of the button
                // height.
                float frameSize = 0.55f * Level.getButton(level).height;
                drawItem(gl10, Level.getButton(level), atlas.getTextureId(), 0, 1, 1, 1, 1);
                drawItemIconAt(gl10, Level.getButton(level), -20, 0, scale, scale, assets.numberFont, level.starScore, true, GlRenderHelper.NumberAlign.CENTER, true, borderWidth, 1, 1, 1, 1);

                drawItemTileRectMirrored(gl10, Level.getButton(level), 110, 0, frameSize, frameSize, atlas.getTextureId(), atlas.square9, 1f, 1f, 1f, 1f);
            }
        }

        // Each level gets a backing square whose alpha rises from 0.20 (A) through 0.35 (B) to 0.5
        // (C), and one, two or three icons.
        if (Level.getButton(Level.A).isEnabled()) {
            float yPos = Level.getButton(Level.A).y;
            drawTileRect(gl10, 280, yPos, 360, 360, atlas.getTextureId(), atlas.square4, 1, 1, 1, 0.20f);
            drawTileRect(gl10, 280, Level.getButton(Level.A).y, 174, 174, atlas.getTextureId(), atlas.icon1, 1, 1, 1, 1);
        }

        if (Level.getButton(Level.B).isEnabled()) {
            float yPos = Level.getButton(Level.B).y;
            drawTileRect(gl10, 280, yPos, 360, 360, atlas.getTextureId(), atlas.square4, 1, 1, 1, 0.35f);

            drawTileRect(gl10, 230, Level.getButton(Level.B).y, 174, 174, atlas.getTextureId(), atlas.icon1, 1, 1, 1, 1);
            drawTileRect(gl10, 330, Level.getButton(Level.B).y, 174, 174, atlas.getTextureId(), atlas.icon2, 1, 1, 1, 1);
        }

        if (Level.getButton(Level.C).isEnabled()) {
            float yPos = Level.getButton(Level.C).y;
            drawTileRect(gl10, 280, yPos, 360, 360, atlas.getTextureId(), atlas.square4, 1, 1, 1, 0.5f);
            // Three icons in a triangle: two raised by 30 and one lowered by 30, centred on x 280.
            drawTileRect(gl10, 230, Level.getButton(Level.C).y + 30, 174, 174, atlas.getTextureId(), atlas.icon1, 1, 1, 1, 1);
            drawTileRect(gl10, 280, Level.getButton(Level.C).y - 30, 174, 174, atlas.getTextureId(), atlas.icon3, 1, 1, 1, 1);
            drawTileRect(gl10, 330, Level.getButton(Level.C).y + 30, 174, 174, atlas.getTextureId(), atlas.icon2, 1, 1, 1, 1);

            // emit a sparkle every 20 frames while the top level is shown
            if (frameCounter2 % 20 == 0) {
                spawnSparkle(280, Level.getButton(Level.C).y);
            }
            // Incremented after the check, so the first frame after unlockLevels spawns a sparkle,
            // then one every 20 frames while C is drawn.
            ++frameCounter2;
        }

        // Particles are drawn last so the sparkles sit over the icons.
        drawParticlesMirrored(gl10, Effects.pool.getParticles(), GameImages.particlesImage.getTextureId(), 1);

        gl10.glDisable(GL10.GL_BLEND);
    }

    @Override
    protected void onPreUpdate() {
        // Disabled level buttons are not animated, in the same way draw skips them.
        backButton.advanceAnimation();
        for (Level level : Level.values()) {
            if (Level.getButton(level).isEnabled()) {
                Level.getButton(level).advanceAnimation();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while the panel is sliding.
        if (!isAnimating()) {
            listener5.onChange(this, -1);
        }
    }

    @Override
    protected void release() {
        // Frees the title's cached text.
        title.invalidate();
    }
}

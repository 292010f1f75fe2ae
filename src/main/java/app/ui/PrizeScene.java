/*
 * Shows a framed panel that slides in from the bottom to reveal a prize, and redraws it with
 * OpenGL ES each frame. show() takes a PrizeType and a PrizeMode. In BUY mode the title is the
 * type's formatted description, and a spinning sprite plays before the prize appears. In PRIZE
 * mode the title is the type's title, a sound plays and the prize appears at once. draw() advances
 * the shared frameCount, ends the spin, places icons per type and spawns sparkles into the shared
 * Effects particle pool. Taps and back go to listener13 as -1 or 2, and closeListener hears when
 * the slide-out ends.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import com.talderix.nyanberplace.R;
import app.effects.Effects;
import app.gltext.AnimatedButton;
import app.gltext.BitmapRes;
import app.gltext.Easing;
import app.gltext.GlRenderHelper;
import app.gltext.GlSlidePanel;
import app.gltext.Language;
import app.gltext.LayoutDirection;
import app.gltext.Particle;
import app.gltext.TextCache;
import app.gltext.TextureRegion;
import app.images.GameImages;
import app.images.SpriteAtlas;
import app.images.SpriteSheet;
import app.sound.SoundEffect;
import app.util.AppUtils;

/**
 * The panel keeps one prize at a time; show() resets the counters and the roll state, so one
 * instance can be shown repeatedly.
 */
public class PrizeScene extends BorderedFrame {

    /**
     * BUY starts with the spinning roll and shows the description; PRIZE skips the roll and shows
     * the title.
     */
    public enum PrizeMode {
        BUY, PRIZE
    }

    /**
     * Each constant carries an id for fromId(), a flag that draws a backing tile, a draw size and
     * the atlas and region of its icon. getDescription() reads the show() varargs by position, so
     * callers must pass the types each constant casts to. A wrong type throws ClassCastException,
     * and too few arguments throw ArrayIndexOutOfBoundsException.
     */
    public enum PrizeType {

        /**
         * Coin types expect one Integer count; the five differ only in draw size, region and how
         * many copies draw() places.
         */
        COIN_A(Integer.MIN_VALUE, false, 400, GameImages.dialogImage, GameImages.dialogImage.square9) {
            public String getDescription(Context context, Object ... objects) {
                int n = (Integer)objects[0];
                return context.getString(R.string.prize_coin, n);
            }
        },

        COIN_B(Integer.MIN_VALUE, false, 400, GameImages.dialogImage, GameImages.dialogImage.square9) {
            public String getDescription(Context context, Object ... objects) {
                int n = (Integer)objects[0];
                return context.getString(R.string.prize_coin, n);
            }
        },

        COIN_C(Integer.MIN_VALUE, false, 350, GameImages.dialogImage, GameImages.dialogImage.square9) {
            public String getDescription(Context context, Object ... objects) {
                int n = (Integer)objects[0];
                return context.getString(R.string.prize_coin, n);
            }
        },

        COIN_D(Integer.MIN_VALUE, false, 700, GameImages.dialogImage, GameImages.dialogImage.square10) {
            public String getDescription(Context context, Object ... objects) {
                int n = (Integer)objects[0];
                return context.getString(R.string.prize_coin, n);
            }
        },

        COIN_E(Integer.MIN_VALUE, false, 560, GameImages.dialogImage, GameImages.dialogImage.square11) {
            public String getDescription(Context context, Object ... objects) {
                int n = (Integer)objects[0];
                return context.getString(R.string.prize_coin, n);
            }
        },

        /**
         * The SALE30 and SALE50 types expect an Integer credit, a String label and an Integer
         * percent, in that order, and all share prize_sale_t1.
         */
        SALE30_AUTOPENCILMARK(Integer.MIN_VALUE, false, 380, GameImages.dialogImage, GameImages.dialogImage.square9) {
            public String getDescription(Context context, Object ... objects) {
                int credit = (Integer)objects[0];
                String label = (String)objects[1];
                int percent = (Integer)objects[2];
                return context.getString(R.string.prize_sale_t1, credit, label, percent);
            }
        },

        SALE30_CHECKMISTAKE(Integer.MIN_VALUE, false, 380, GameImages.dialogImage, GameImages.dialogImage.square9) {
            public String getDescription(Context context, Object ... objects) {
                int credit = (Integer)objects[0];
                String label = (String)objects[1];
                int percent = (Integer)objects[2];
                return context.getString(R.string.prize_sale_t1, credit, label, percent);
            }
        },

        SALE30_MARKER(Integer.MIN_VALUE, false, 380, GameImages.dialogImage, GameImages.dialogImage.square9) {
            public String getDescription(Context context, Object ... objects) {
                int credit = (Integer)objects[0];
                String label = (String)objects[1];
                int percent = (Integer)objects[2];
                return context.getString(R.string.prize_sale_t1, credit, label, percent);
            }
        },

        SALE30_TECHNIQUEHINT(Integer.MIN_VALUE, false, 380, GameImages.dialogImage, GameImages.dialogImage.square9) {
            public String getDescription(Context context, Object ... objects) {
                int credit = (Integer)objects[0];
                String label = (String)objects[1];
                int percent = (Integer)objects[2];
                return context.getString(R.string.prize_sale_t1, credit, label, percent);
            }
        },

        SALE50_AUTOPENCILMARK(Integer.MIN_VALUE, false, 380, GameImages.dialogImage, GameImages.dialogImage.square9) {
            public String getDescription(Context context, Object ... objects) {
                int credit = (Integer)objects[0];
                String label = (String)objects[1];
                int percent = (Integer)objects[2];
                return context.getString(R.string.prize_sale_t1, credit, label, percent);
            }
        },

        SALE50_CHECKMISTAKE(Integer.MIN_VALUE, false, 380, GameImages.dialogImage, GameImages.dialogImage.square9) {
            public String getDescription(Context context, Object ... objects) {
                int credit = (Integer)objects[0];
                String label = (String)objects[1];
                int percent = (Integer)objects[2];
                return context.getString(R.string.prize_sale_t1, credit, label, percent);
            }
        },

        SALE50_MARKER(Integer.MIN_VALUE, false, 380, GameImages.dialogImage, GameImages.dialogImage.square9) {
            public String getDescription(Context context, Object ... objects) {
                int credit = (Integer)objects[0];
                String label = (String)objects[1];
                int percent = (Integer)objects[2];
                return context.getString(R.string.prize_sale_t1, credit, label, percent);
            }
        },

        SALE50_TECHNIQUEHINT(Integer.MIN_VALUE, false, 380, GameImages.dialogImage, GameImages.dialogImage.square9) {
            public String getDescription(Context context, Object ... objects) {
                int credit = (Integer)objects[0];
                String label = (String)objects[1];
                int percent = (Integer)objects[2];
                return context.getString(R.string.prize_sale_t1, credit, label, percent);
            }
        },

        /**
         * The SALE_ALL types expect only an Integer credit and an Integer percent.
         */
        SALE_ALL_A30(Integer.MIN_VALUE, false, 320, GameImages.dialogImage, GameImages.dialogImage.square9) {
            public String getDescription(Context context, Object ... objects) {
                int credit = (Integer)objects[0];
                int percent = (Integer)objects[1];
                return context.getString(R.string.prize_sale_t0, credit, percent);
            }
        },

        SALE_ALL_A50(Integer.MIN_VALUE, false, 320, GameImages.dialogImage, GameImages.dialogImage.square9) {
            public String getDescription(Context context, Object ... objects) {
                int credit = (Integer)objects[0];
                int percent = (Integer)objects[1];
                return context.getString(R.string.prize_sale_t0, credit, percent);
            }
        },

        SALE_ALL_A100(Integer.MIN_VALUE, false, 320, GameImages.dialogImage, GameImages.dialogImage.square9) {
            public String getDescription(Context context, Object ... objects) {
                int credit = (Integer)objects[0];
                int percent = (Integer)objects[1];
                return context.getString(R.string.prize_sale_t0, credit, percent);
            }
        },

        SALE_ALL_A250(Integer.MIN_VALUE, false, 320, GameImages.dialogImage, GameImages.dialogImage.square9) {
            public String getDescription(Context context, Object ... objects) {
                int credit = (Integer)objects[0];
                int percent = (Integer)objects[1];
                return context.getString(R.string.prize_sale_t0, credit, percent);
            }
        },

        /**
         * LIFE ignores its arguments and returns a fixed string.
         */
        LIFE(Integer.MIN_VALUE, false, 400, GameImages.dialogImage, GameImages.dialogImage.button1) {
            public String getDescription(Context context, Object ... objects) {
                return context.getString(R.string.prize_life);
            }
        },

        /**
         * STAR is the only non-tool type with its own title; its description expects one Integer
         * amount.
         */
        STAR(2, false, 400, GameImages.dialogImage, GameImages.dialogImage.square7) {
            public String getTitle(Context context) {
                return context.getString(R.string.bt_star);
            }
            public String getDescription(Context context, Object ... objects) {
                int add = (Integer)objects[0];
                return context.getString(R.string.prize_star_award, add);
            }
        },

        /**
         * The four tool types set hasHint, so draw() puts square3 behind their icon. Their icons
         * are the same gameImage sprites that the SALE cases draw beside the panel's own icon.
         */
        AUTO_PENCILMARK(3, true, 300, GameImages.gameImage, GameImages.gameImage.sprite1632x204w204) {
            public String getTitle(Context ctx) {
                return ctx.getString(R.string.prize_pencil_title, ctx.getString(R.string.bt_auto_pencilmark));
            }
            public String getDescription(Context context, Object ... objects) {
                String label = context.getString(R.string.bt_auto_pencilmark);
                int n = (Integer)objects[0];
                return context.getString(R.string.prize_tool_pkg, label, n);
            }
        },

        CHECK_MISTAKE(0, true, 300, GameImages.gameImage, GameImages.gameImage.sprite1632x408w204) {
            public String getTitle(Context ctx) {
                return ctx.getString(R.string.prize_pencil_title, ctx.getString(R.string.bt_check_mistake));
            }
            public String getDescription(Context context, Object ... objects) {
                String label = context.getString(R.string.bt_check_mistake);
                int n = (Integer)objects[0];
                return context.getString(R.string.prize_tool_pkg, label, n);
            }
        },

        MARKER(4, true, 300, GameImages.gameImage, GameImages.gameImage.sprite1632x612w204) {
            public String getTitle(Context ctx) {
                return ctx.getString(R.string.prize_pencil_title, ctx.getString(R.string.bt_note_marker));
            }
            public String getDescription(Context context, Object ... objects) {
                String label = context.getString(R.string.bt_note_marker);
                int n = (Integer)objects[0];
                return context.getString(R.string.prize_tool_pkg, label, n);
            }
        },

        TECHNIQUE_HINT(1, true, 300, GameImages.gameImage, GameImages.gameImage.sprite1632x816w204) {
            public String getTitle(Context ctx) {
                return ctx.getString(R.string.prize_pencil_title, ctx.getString(R.string.bt_technique_hint));
            }
            public String getDescription(Context context, Object ... objects) {
                String label = context.getString(R.string.bt_technique_hint);
                int n = (Integer)objects[0];
                return context.getString(R.string.prize_tool_pkg, label, n);
            }
        },

        /**
         * TREASURE_BOX overrides only getTitle, so its description falls back to the null default.
         */
        TREASURE_BOX(5, false, 500, GameImages.dialogImage, GameImages.dialogImage.square8) {
            public String getTitle(Context context) {
                return context.getString(R.string.prize_treasure_title);
            }
        }, ;

        /**
         * Cached copy of values(), so fromId() does not allocate a new array on every lookup.
         */
        private static final PrizeType[] VALUES = PrizeType.values();

        /**
         * These static accessors take the type as an argument and read its private fields for the
         * enclosing scene.
         */
        static boolean isHinted(PrizeType prizeType) {
            return prizeType.hasHint;
        }

        static BitmapRes getIcon(PrizeType prizeType) {
            return prizeType.icon;
        }

        static float getScale(PrizeType prizeType) {
            return prizeType.scale;
        }

        static TextureRegion getRegion(PrizeType prizeType) {
            return prizeType.region;
        }

        /**
         * Linear scan in declaration order. All the coin, sale and LIFE types share
         * Integer.MIN_VALUE, so that id resolves to COIN_A. An id matching no constant returns
         * null.
         */
        public static PrizeType fromId(int id) {
            for (PrizeType prizeType : VALUES) {
                if (prizeType.id == id) {
                    return prizeType;
                }
            }
            return null;
        }

        /**
         * Value matched by fromId(); only STAR, the tools and TREASURE_BOX have distinct ids (0 to
         * 5).
         */
        private final int id;
        private final boolean hasHint;
        /**
         * Width and height in panel units passed to drawTileRect for the revealed icon, e.g. 300
         * for the tools and 700 for COIN_D.
         */
        private final float scale;
        private final BitmapRes icon;
        private final TextureRegion region;

        PrizeType(int id, boolean hasHint, float scale, BitmapRes icon, TextureRegion region) {
            this.id = id;
            this.hasHint = hasHint;
            this.scale = scale;
            this.icon = icon;
            this.region = region;
        }

        /**
         * Default for constants without their own title; PRIZE mode writes this value straight
         * into titleLabel.text.
         */
        String getTitle(Context ctx) {
            return null;
        }

        /**
         * Default for constants that do not override it; BUY mode writes the result straight into
         * titleLabel.text.
         */
        public String getDescription(Context ctx, Object ... objects) {
            return null;
        }
    }

    /**
     * Builds the text caches and the two buttons once. Every show() reuses them and only resets
     * their animation.
     */
    public PrizeScene(Context context, Typeface typeface, int screenWidth, int screenHeight) {
        super(context, screenWidth, screenHeight, 1280, 1920, 0.93f, GameImages.dialogImage, GameImages.gameImage, GameImages.particlesImage);

        SpriteAtlas dialogImage = GameImages.dialogImage;

        // The title uses 80% of the size fitted to a 140-unit line height, left-aligned and
        // wrapped within 900 units.
        float textSize = GlRenderHelper.fitTextSizeByHeight(typeface, 140f);
        titleLabel = createAlignedTextSprite("", textSize*0.8f, typeface, Language.fromCode(getString(R.string.language)), GlRenderHelper.LineAlign.LEFT, 900f, 1f);
        noteLabel = createTextSprite(getString(R.string.bt_touch_to_continue), textSize, typeface);


        // Both offsets are set before the buttons are built, which are positioned in panel units.
        setOffsetY(380f);
        setOffsetX(60f);


        // Both buttons scale by height to 200 units.
        float s = 200f;
        // leftButton cycles two tiles and is hit-tested first in every touch handler; a click on
        // it reports -1.
        leftButton = new AnimatedButton(1120, 480, AnimatedButton.ScaleBy.HEIGHT, s, new TextureRegion[]{dialogImage.tile3, dialogImage.tile7});
        leftButton.dirty = LayoutDirection.ltrLayout;

        // The right button sits under the prize and draws with a pulsing alpha. It carries
        // noteLabel, and a click reports 2.
        rightButton = new AnimatedButton(640, 1300, AnimatedButton.ScaleBy.HEIGHT, s, new TextureRegion[]{dialogImage.midPanel4});

        // setup
        setShowEmblem(false);
        setContentScale(0.5f);
    }

    /**
     * Spawns one particle at a random offset around (x, y) into the shared Effects pool, which
     * draw() renders after the panel.
     */
    private void spawnSparkle(float x, float y) {

        Random random = AppUtils.random;

        // nextInt(260) - 130 gives an offset from -130 to 129 on each axis.
        float s = x + random.nextInt(260) - 130;
        float t = y + random.nextInt(260) - 130;
        // The width runs from 30 to 109, and the scale from 1.0 to just under 1.01.
        float w = random.nextInt(80) + 30;
        float scale = 1f + random.nextFloat()/100f;
        float angle = random.nextInt(12) - 6;
        // nextInt(6)/10 + 0.3 gives alpha 0.3, 0.4 up to 0.8; the rotation is a whole number from
        // -6 to 5.
        float alpha = random.nextInt(6)/10f + 0.3f;
        // The lifetime runs from 40 to 59, in the units Particle uses.
        int duration = 40 + random.nextInt(20);

        // The start and end colour are both 1,1,1, with alpha easing out cubically over the
        // lifetime.
        Particle.spawnInRect(Effects.pool.getParticles(), GameImages.particlesImage.sprite438x586w146, s, t, w, Easing.ZERO, Easing.ZERO, 0, 0, scale, 10, 0, angle, Easing.OUT_CUBIC, Easing.OUT_CUBIC, 1f, 1f, 1f, alpha, 0, duration);
    }

    /**
     * Starts the slide-out toward the bottom; onFrameOutEnd fires when it finishes.
     */
    public void dismiss() {
        super.startFrameOut(GlSlidePanel.Side.BOTTOM);
    }

    /**
     * Must be set before any tap or back press reaches the scene, because those handlers call it
     * without a null check.
     */
    public void setListener(LayoutDirection.Callback l) {
        listener13 = l;
    }

    /**
     * Must be set before dismiss() completes, because onFrameOutEnd calls it unconditionally.
     */
    public void setCloseListener(GlSlidePanel.DrawCallback c) {
        closeListener = c;
    }

    /**
     * Sets up the whole reveal before the slide-in starts, so the first drawn frame already has
     * its title, mode and counters.
     */
    public void show(PrizeType prizeType, PrizeMode mode, Object ... objects) {

        prize = prizeType;
        // Restarts the sparkle cadence, so the first frame of the reveal spawns a sparkle at once.
        sparkCount = 0;

        // Clears particles left from an earlier show. The pool is shared through Effects, so this
        // also clears any other particles in it.
        Effects.pool.clear();

        switch (mode) {
            case BUY:
                // In BUY the objects are forwarded to getDescription(), so their layout must match
                // the chosen type.
                titleLabel.text = prize.getDescription(getContext(), objects);
                rolling = true;
                break;

            case PRIZE:
                // In PRIZE the objects are ignored and the title comes from getTitle(), which is
                // null for types that do not override it.
                titleLabel.text = prize.getTitle(getContext());
                rolling = false;
                SoundEffect.playStar();
                break;
        }

        // Rebuilds the text texture after the text changes; without this the previous title would
        // keep showing.
        titleLabel.invalidate();
        // Restarts the roll timer and the glow rotation for this reveal.
        frameCount = 0;

        // Clears any pressed or animating state left from the previous show.
        leftButton.reset();
        rightButton.reset();

        // Only called after all the state above is set, because draw() may run as soon as the
        // slide-in starts.
        super.startFrameIn(GlSlidePanel.Side.BOTTOM);
    }

    /**
     * Reports the finished slide-out with true as the second argument.
     */
    @Override
    public void onFrameOutEnd() {
        closeListener.onEnd(this, true);
    }

    /**
     * Each touch handler ignores input while the panel slides and always returns true, so the
     * panel consumes the event even when no button is hit.
     */
    @Override
    public boolean onTouchCancel(float x, float y) {
        if (!isAnimating()) {
            if (!releaseItem(leftButton) && !rolling) {
                releaseItem(rightButton);
            }
        }
        return true;
    }

    /**
     * The right button is only pressed when the left button did not take the press and the roll
     * has ended.
     */
    @Override
    public boolean onTouchDown(float x, float y) {
        if (!isAnimating()) {
            if (!pressItem(leftButton, x, y) && !rolling) {
                pressItem(rightButton, x, y);
            }
        }
        return true;
    }

    /**
     * The left button is tried first here too, with the same roll check.
     */
    @Override
    public boolean onTouchMove(float x, float y) {
        if (!isAnimating()) {
            if (!dragItemOut(leftButton, x, y) && !rolling) {
                dragItemOut(rightButton, x, y);
            }
        }
        return true;
    }

    /**
     * The listener gets -1 for the left button and 2 for the right one; onBackPressed sends the
     * same -1.
     */
    @Override
    public boolean onTouchUp(float x, float y) {
        if (!isAnimating()) {
            // As in the other touch handlers, the right button is only tried once the roll is over.
            if (clickItem(leftButton, x, y)) {
                // The left button reports even while rolling, so it can end the scene during the
                // spin.
                listener13.onChange(this, -1);
            } else if (!rolling) {
                if (clickItem(rightButton, x, y)) {
                    // This is only reached after the roll, so the right button's 2 cannot arrive
                    // before the prize is shown.
                    listener13.onChange(this, 2);
                }
            }
        }
        return true;
    }

    /**
     * Draws the frame, the left button, then either the spin or the reveal, then the particles.
     * frameCount is both the roll timer and the glow rotation, so the order of steps here sets the
     * timing.
     */
    @Override
    protected void draw(GL10 gl) {

        // draw parent frame
        super.draw(gl);
        // Premultiplied-alpha blending is switched on after the parent frame draws and switched
        // off at the end of this method.
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        SpriteAtlas dialogImage = GameImages.dialogImage;

        // draw left button
        drawItem(gl, leftButton, dialogImage.getTextureId(), 0, 1f, 1f, 1f, 1f);


        // The roll spins for 46 drawn frames (frameCount 0..45); on the first frame past that it
        // stops, and STAR01 plays as the spin ends.
        if (rolling && frameCount > 45) {
            rolling = false;
            SoundEffect.STAR01.play();
        }

        // Incremented after the stop check, so the spin ends on the draw where frameCount is 46
        // before the increment.
        frameCount++;

        if (rolling) {
            // Integer division makes the spinner step 30 degrees every two frames: frameCount 1
            // gives 0, 2 and 3 give 30, and 4 gives 60.
            float angle = (frameCount/2) * 30;
            SpriteSheet gameImage = GameImages.gameImage;
            drawTexture(gl, 640, 980, 200, 200, angle, gameImage.getTextureId(), gameImage.sprite1836x816w100, 1f, 1f, 1f, 1f);

        } else {

            // The type's scale is used as the icon's width and height.
            float dim = PrizeType.getScale(prize);

            // two glows rotating in opposite directions behind the prize
            drawTexture(gl, 640, 920, 650, 650, frameCount/2f, dialogImage.getTextureId(), dialogImage.square4, 1f, 1f, 1f, 1f);
            drawTexture(gl, 640, 920, 650, 650, frameCount * -1 / 3f, dialogImage.getTextureId(), dialogImage.square4, 1f, 1f, 1f, 1f);

            // Only the four tool types set hasHint, so only they get the 400-unit square3 tile
            // under the icon.
            if (PrizeType.isHinted(prize)) {
                drawTileRect(gl, 640, 920, 400, 400, dialogImage.getTextureId(), dialogImage.square3, 1f, 1f, 1f, 1f);
            }

            // Picks the icon layout around the centre at x=640, y=920 for the revealed type.
            switch (prize) {
                case SALE_ALL_A30:
                case SALE_ALL_A50:
                case SALE_ALL_A100:
                case SALE_ALL_A250:
                    // The panel's own icon at x=320, followed by the four tool sprites at 480,
                    // 640, 800 and 960, 160 apart.
                    drawTileRect(gl, 320, 920, dim, dim, PrizeType.getIcon(prize).getTextureId(), PrizeType.getRegion(prize), 1f, 1f, 1f, 1f);
                    drawTileRect(gl, 480, 920, dim, dim, GameImages.gameImage.getTextureId(), GameImages.gameImage.sprite1632x204w204, 1f, 1f, 1f, 1f);
                    drawTileRect(gl, 640, 920, dim, dim, GameImages.gameImage.getTextureId(), GameImages.gameImage.sprite1632x408w204, 1f, 1f, 1f, 1f);
                    drawTileRect(gl, 800, 920, dim, dim, GameImages.gameImage.getTextureId(), GameImages.gameImage.sprite1632x612w204, 1f, 1f, 1f, 1f);
                    drawTileRect(gl, 960, 920, dim, dim, GameImages.gameImage.getTextureId(), GameImages.gameImage.sprite1632x816w204, 1f, 1f, 1f, 1f);
                    break;

                case SALE30_AUTOPENCILMARK:
                case SALE50_AUTOPENCILMARK:
                    // The sale icon at 520 is paired with the matching tool sprite at 760; the
                    // other three sale pairs follow the same layout.
                    drawTileRect(gl, 520, 920, dim, dim, PrizeType.getIcon(prize).getTextureId(), PrizeType.getRegion(prize), 1f, 1f, 1f, 1f);
                    drawTileRect(gl, 760, 920, dim, dim, GameImages.gameImage.getTextureId(), GameImages.gameImage.sprite1632x204w204, 1f, 1f, 1f, 1f);
                    break;

                case SALE30_CHECKMISTAKE:
                case SALE50_CHECKMISTAKE:
                    drawTileRect(gl, 520, 920, dim, dim, PrizeType.getIcon(prize).getTextureId(), PrizeType.getRegion(prize), 1f, 1f, 1f, 1f);
                    drawTileRect(gl, 760, 920, dim, dim, GameImages.gameImage.getTextureId(), GameImages.gameImage.sprite1632x408w204, 1f, 1f, 1f, 1f);
                    break;

                case SALE30_MARKER:
                case SALE50_MARKER:
                    drawTileRect(gl, 520, 920, dim, dim, PrizeType.getIcon(prize).getTextureId(), PrizeType.getRegion(prize), 1f, 1f, 1f, 1f);
                    drawTileRect(gl, 760, 920, dim, dim, GameImages.gameImage.getTextureId(), GameImages.gameImage.sprite1632x612w204, 1f, 1f, 1f, 1f);
                    break;

                case SALE30_TECHNIQUEHINT:
                case SALE50_TECHNIQUEHINT:
                    drawTileRect(gl, 520, 920, dim, dim, PrizeType.getIcon(prize).getTextureId(), PrizeType.getRegion(prize), 1f, 1f, 1f, 1f);
                    drawTileRect(gl, 760, 920, dim, dim, GameImages.gameImage.getTextureId(), GameImages.gameImage.sprite1632x816w204, 1f, 1f, 1f, 1f);
                    break;

                // Two copies of the coin icon, 90 units either side of the centre.
                case COIN_B:
                    drawTileRect(gl, 550, 920, dim, dim, PrizeType.getIcon(prize).getTextureId(), PrizeType.getRegion(prize), 1f, 1f, 1f, 1f);
                    drawTileRect(gl, 730, 920, dim, dim, PrizeType.getIcon(prize).getTextureId(), PrizeType.getRegion(prize), 1f, 1f, 1f, 1f);
                    break;

                // Three copies in a triangle: one above at y=825 and two below at y=1015, 110
                // units either side of x=640.
                case COIN_C:
                    drawTileRect(gl, 640, 825, dim, dim, PrizeType.getIcon(prize).getTextureId(), PrizeType.getRegion(prize), 1f, 1f, 1f, 1f);
                    drawTileRect(gl, 530, 1015, dim, dim, PrizeType.getIcon(prize).getTextureId(), PrizeType.getRegion(prize), 1f, 1f, 1f, 1f);
                    drawTileRect(gl, 750, 1015, dim, dim, PrizeType.getIcon(prize).getTextureId(), PrizeType.getRegion(prize), 1f, 1f, 1f, 1f);
                    break;

                // Every other type draws a single icon at the centre.
                default:
                    drawTileRect(gl, 640, 920, dim, dim, PrizeType.getIcon(prize).getTextureId(), PrizeType.getRegion(prize), 1f, 1f, 1f, 1f);
                    break;
            }

            // sparkle
            if (sparkCount%20 ==0) {
                // Fires when sparkCount is 0, 20, 40 and so on, so one sparkle starts every 20
                // reveal frames.
                spawnSparkle(640, 920);
            }
            sparkCount++;

            drawTextAligned(gl, titleLabel, 640f, 540f, GlRenderHelper.TextAlign.CENTER, GlRenderHelper.VerticalAlign.TOP, 0f, 0.40625f, 0.359375f, 0.19921875f, 1f);

            // touch note
            float pe = ((float)shineFrame)/64f;
            // shineFrame counts 0 to 65 and then wraps to 0, so pe runs from 0 to about 1.016 over
            // a 66-frame cycle.
            shineFrame = shineFrame > 64 ? 0 : shineFrame+1;

            // A triangle wave with a base of 0.7. At shineFrame 16 pe is 0.25, giving 1.2; at 32
            // it peaks at 1.7; at 64 it returns to 0.7. Values above 1 are passed on as they are.
            float alpha = pe <= 0.5f ? pe*2f + 0.7f : 1f - (pe-0.5f)*2f + 0.7f;
            // The same alpha is used for the button and its text, so both pulse together.
            drawItem(gl, rightButton, dialogImage.getTextureId(), 0, 1, 1, 1, alpha);
            drawItemCenterText(gl, noteLabel, rightButton, GlRenderHelper.TextAlign.CENTER, 0.03f, 1f, 1f, 1f, alpha);
        }

        // Particles draw in both states, so a sparkle still alive keeps fading even after the
        // scene changes phase.
        drawParticles(gl, Effects.pool.getParticles(), GameImages.particlesImage.getTextureId(), 1f);

        // remember disable blend
        gl.glDisable(GL10.GL_BLEND);
    }

    /**
     * Advances both button animations once per update, whether or not the roll is active.
     */
    @Override
    protected void onPreUpdate() {
        leftButton.advanceAnimation();
        rightButton.advanceAnimation();
    }

    /**
     * Back is ignored while the panel slides or the roll runs. Otherwise it reports -1, like the
     * left button.
     */
    @Override
    public void onBackPressed() {
        if (!isAnimating() && !rolling) {
            listener13.onChange(this, -1);
        }
    }

    /**
     * Marks both text caches invalid so their textures are rebuilt on the next draw.
     */
    @Override
    protected void release() {
        titleLabel.invalidate();
        noteLabel.invalidate();
    }

    /**
     * Receives the button and back-press results as -1 or 2 through onChange().
     */
    private LayoutDirection.Callback listener13;
    /**
     * Receives the end of the slide-out from onFrameOutEnd.
     */
    private GlSlidePanel.DrawCallback closeListener;

    private final TextCache titleLabel;
    private final TextCache noteLabel;

    private final AnimatedButton leftButton;
    private final AnimatedButton rightButton;

    /**
     * The prize chosen by the last show(); draw() reads it once the roll ends.
     */
    private PrizeType prize;
    /**
     * Counts reveal frames only and sets the sparkle cadence; show() resets it to 0.
     */
    private int sparkCount;
    /**
     * Counts every drawn frame since show(); it drives the roll cutoff, the spinner angle and the
     * glow rotations.
     */
    private int frameCount;

    /**
     * Not reset by show(), so the pulse phase carries over between shows.
     */
    private int shineFrame;

    /**
     * True while the spinner shows; it blocks the right button and back, and is cleared by draw()
     * or by PRIZE mode.
     */
    private boolean rolling;

}

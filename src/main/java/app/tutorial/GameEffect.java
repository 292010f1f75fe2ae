/*
 * Plays a full-board result animation in OpenGL over a GridBoardView. play picks an EffectType,
 * sets the duration and resets the frame counter, and each draw call advances one frame. The two
 * COMPLETE types bring in nine sprites, one every 15 frames, each with a sound, a particle burst
 * and sparkles, and then ask the board to flash. TIME_UP grows and fades in a single sprite. When
 * the counter reaches the duration, the ResultListener is told once through onSelect, and 25
 * frames later the view hides itself. play and draw synchronize on the same object, so a restart
 * cannot interleave with a frame update.
 */
package app.tutorial;

import android.content.Context;

import com.talderix.MyFatalException;
import com.talderix.firebase.CrashlyticsLogger;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import app.gltext.Easing;
import app.gltext.GlRenderHelper;
import app.gltext.GlView;
import app.gltext.Particle;
import app.images.GameImages;
import app.sound.SoundEffect;
import app.util.AppUtils;

import logging.LogLevel;
import app.debug.DebugFlags;
import app.effects.Effects;

public class GameEffect extends GlView {

    /**
     * Layout table for each effect. positions, texOffsetsX, texOffsetsY and sprites are parallel
     * arrays indexed by sprite. width and height give the size of each sprite's texture region,
     * and frameSpan is the layout span that draw maps onto 90% of the board width.
     */
    public enum EffectType {
        /**
         * Has no layout. draw returns at once for it and play sets no duration for it, so it only
         * keeps the view visible and taking touches.
         */
        SCREEN_LOCK(0, null, null, null, 0, 0, null),
        COMPLETE_CLEARED(942, new int[]{
                -379,-272,-146,-32,71,137,217, 290, 417}, new int[]{
                0,256,512,768,0,256,512, 256, 768}, new int[]{
                10, 10, 10, 10, 340, 340, 340, 340, 340
        }, 256, 310, new SoundEffect[] {
                SoundEffect.SYARA01, SoundEffect.SYARA02, SoundEffect.SYARA03, SoundEffect.SYARA04,
                SoundEffect.SYARA05, SoundEffect.SYARA06, SoundEffect.SYARA07, SoundEffect.SYARA08,
                SoundEffect.SYARA09}),
        COMPLETE_NOT_CLEARED(942, new int[]{
                -379,-272,-146,-32,71,137,217, 290, 417}, new int[]{
                0,256,512,768,0,256,512, 256, 768}, new int[]{
                10, 10, 10, 10, 340, 340, 340, 340, 340
        }, 256, 310, new SoundEffect[] {
                SoundEffect.SYARA01, SoundEffect.SYARA02, SoundEffect.SYARA03, SoundEffect.SYARA04,
                SoundEffect.SYARA05, SoundEffect.SYARA06, SoundEffect.SYARA07, SoundEffect.SYARA08,
                SoundEffect.SYARA09}),
        /**
         * Has no positions or sounds, and draw reads only index 0 of its texture offsets.
         */
        TIME_UP(940, null, new int[]{30}, new int[]{694}, 940, 330, null);

        private final int frameSpan;
        private final int[] positions;
        private final int[] texOffsetsX;
        private final int[] texOffsetsY;
        private final int width;
        private final int height;
        private final SoundEffect[] sprites;

        EffectType(int frameSpan, int[] positions, int[] texOffsetsX, int[] texOffsetsY, int width, int height, SoundEffect[] sprites) {
            this.frameSpan = frameSpan;
            this.positions = positions;
            this.texOffsetsX = texOffsetsX;
            this.texOffsetsY = texOffsetsY;
            this.width = width;
            this.height = height;
            this.sprites = sprites;
        }

        /**
         * These static accessors take the constant as an argument and return the stored field
         * itself, so callers get the enum's own arrays.
         */
        static int[] getPositions(EffectType effectType) {
            return effectType.positions;
        }

        static SoundEffect[] getSprites(EffectType effectType) {
            return effectType.sprites;
        }

        static int getHeight(EffectType effectType) {
            return effectType.height;
        }

        static int getWidth(EffectType effectType) {
            return effectType.width;
        }

        static int getFrameSpan(EffectType effectType) {
            return effectType.frameSpan;
        }

        static int[] getTexOffsetsX(EffectType effectType) {
            return effectType.texOffsetsX;
        }

        static int[] getTexOffsetsY(EffectType effectType) {
            return effectType.texOffsetsY;
        }
    }

    private final GridBoardView screen;
    /**
     * Board width and centre are read once, from the screen's bounds at construction time.
     */
    private final float width;
    private final float centerX;
    private final float centerY;

    /**
     * Null until play is first called.
     */
    private EffectType state;
    /**
     * Counts frames drawn since play. It may start negative, which delays the first sprite.
     */
    private int frame;
    /**
     * The frame on which the listener is notified.
     */
    private int duration;
    private GameTimerView.ResultListener listener;

    /**
     * Set by play and cleared when the listener is notified for the current run.
     */
    private boolean active;

    GameEffect(final Context context, final GridBoardView screen) {
        super(context, GameImages.effectImage, GameImages.particlesImage);
        this.screen = screen;
        width = screen.getRight() - screen.getLeft();
        centerX = (screen.getLeft() + screen.getRight()) / 2.0f;
        centerY = (screen.getTop() + screen.getBottom()) / 2.0f;

        // The view stays hidden until play is called.
        super.setVisible(false);
    }

    /**
     * Sprays 48 particles outward from (x, y). Each gets a random direction and a speed of 1.2 to
     * 2.2 times a tenth of the board width, and starts a little way from the point. Example: with
     * a board width of 1000, nodeSize is 100, the speed is 120 to 220, and the start offset
     * (velocity / 18) is about 6.7 to 12.2.
     */
    private void spawnBurst(float x, float y) {
        final float nodeSize = width * 0.1f;
        final Random tRandom = AppUtils.random;

        for (int i = 0; i < 48; i++) {
            float angle = (float) (tRandom.nextFloat() * 2.0f * Math.PI);
            float dist = nodeSize * (1.2f + tRandom.nextFloat());
            float velX = dist * (float) Math.cos(angle);
            float velY = dist * (float) Math.sin(angle);

            float posX = x + velX / 18.0f;
            float posY = y + velY / 18.0f;
            float scale = nodeSize * (1.0f + tRandom.nextFloat()) / 6.0f;
            // A random spin of up to ±15 (0.5 × 0.5 × 60).
            float angDiff = (tRandom.nextFloat() - 0.5f) * 0.5f * 60.0f;
            // Each particle lives 45 to 59 frames.
            int life = 45 + tRandom.nextInt(15);

            // Even indices use wideBanner3 at 1.25× size. Odd indices use midPanel2 at base size
            // and pass 0.5 instead of 1.0 in the third tint argument.
            if (i % 2 == 0) {
                Particle.spawnInRect(
                        Effects.pool.getParticles(), GameImages.particlesImage.wideBanner3,
                        posX, posY, scale*1.25f, Easing.OUT_CUBIC, Easing.OUT_CUBIC, velX, velY,
                        0.95f, 20, 0.0f, angDiff, Easing.OUT_QUINT, Easing.IN_CUBIC, 1.0f, 1.0f, 1.0f, 1.0f, 0, life
                );
            } else {
                Particle.spawnInRect(
                        Effects.pool.getParticles(), GameImages.particlesImage.midPanel2,
                        posX, posY, scale, Easing.OUT_CUBIC, Easing.OUT_CUBIC, velX, velY,
                        0.95f, 20, 0.0f, angDiff, Easing.OUT_QUINT, Easing.IN_CUBIC, 1.0f, 1.0f, 0.5f, 1.0f, 0, life);
            }
        }
    }

    /**
     * Spawns pad particles that do not move, scattered in a square one fifth of the board width
     * wide and centred on (x, y). Their growth is 1.0 to 1.005, their lives run 40 to 59 frames,
     * and viv is 0.3 to 0.8 (nextInt(6) / 10 adds 0 to 0.5).
     */
    private void spawnSparkles(float x, float y, int pad) {
        final float nodeSize = width * 0.2f;
        final Random tRandom = AppUtils.random;

        for (int i = 0; i < pad; i++) {
            float posX = x + nodeSize * (tRandom.nextFloat() - 0.5f);
            float posY = y + nodeSize * (tRandom.nextFloat() - 0.5f);
            float scale = nodeSize * (1.0f + tRandom.nextFloat()) / 4.0f;
            float growth = 1.0f + 5.0f * tRandom.nextFloat() / 1000.0f;
            float angDiff = (tRandom.nextFloat() - 0.5f) * 0.5f * 30.0f;
            float viv = 0.3f + tRandom.nextInt(6) / 10.0f;
            int life = 40 + tRandom.nextInt(20);

            float r, g, b;
            // There are eight equally likely picks: 0 gives cyan, 1 magenta, 2 yellow, and the
            // other five white, so 5 in 8 sparkles are white.
            switch (tRandom.nextInt(8)) {
                case 1:
                    r = 1.0f;
                    g = 0.0f;
                    b = 1.0f;
                    break;
                case 2:
                    r = 1.0f;
                    g = 1.0f;
                    b = 0.0f;
                    break;
                case 0:
                    r = 0.0f;
                    g = 1.0f;
                    b = 1.0f;
                    break;
                default:
                    r = 1.0f;
                    g = 1.0f;
                    b = 1.0f;
                    break;
            }

            Particle.spawnInRect(
                    Effects.pool.getParticles(), GameImages.particlesImage.midPanel2,
                    posX, posY, scale, Easing.ZERO, Easing.ZERO, 0.0f, 0.0f, growth, 10,
                    0.0f, angDiff, Easing.OUT_CUBIC, Easing.OUT_CUBIC, r, g, b, viv, 0, life
            );
        }
    }

    private static void logWarning(final String message) {
            CrashlyticsLogger.logWithPriority(LogLevel.WARN, "GameEffect", message);
    }

    void setListener(final GameTimerView.ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Restarts from the beginning even if a run is in progress, because frame, duration and active
     * are all reset here.
     */
    public synchronized void play(EffectType effectType) {
        this.state = effectType;
        active = true;

        // start animation
        switch (this.state) {
            case COMPLETE_CLEARED:
            case COMPLETE_NOT_CLEARED:
                // Nine sprites plus ten extra 15-frame slots gives (9 + 10) × 15 = 285. Starting
                // at -20 leaves 20 blank frames before the first sprite, so the listener fires on
                // the 305th draw.
                duration = EffectType.getPositions(state).length + 10;
                duration *= 15;
                frame = -20;
                break;
            case TIME_UP:
                duration = 120;
                frame = 0;
                break;
        }

        super.setVisible(true);
    }

    /**
     * Every touch is reported as handled, whichever effect is showing.
     */
    @Override
    public boolean onTouchCancel(float x, float y) {
        return true;
    }

    @Override
    public boolean onTouchDown(float x, float y) {
        return true;
    }

    @Override
    public boolean onTouchMove(float x, float y) {
        return true;
    }

    @Override
    public boolean onTouchUp(float x, float y) {
        return true;
    }

    @Override
    protected synchronized void draw(GL10 gl) {
        // SCREEN_LOCK returns before the counter moves, so it never notifies the listener or hides
        // the view.
        if (state == EffectType.SCREEN_LOCK) return;

        // The counter is incremented before the checks, so within a run it passes frame ==
        // duration exactly once and the listener is told once.
        frame++;
        if (frame == duration) {
            CrashlyticsLogger.logVerbose("GameEffect.draw -> call onGameEffectEnd");
            listener.onSelect(state);
            active = false;
            
        } else if (frame > duration + 25) {
            CrashlyticsLogger.logVerbose("GameEffect.draw -> set GameEffect invisible.");
            if (active) {
                listener.onSelect(state);
                
                MyFatalException exception = new MyFatalException(
                        "GameEffect OnGameEndListener did NOT proparely call onGameEffectEnd.");
                CrashlyticsLogger.reportThrowable(exception);
                
                if (DebugFlags.enabled) {
                    throw new RuntimeException(exception);
                } else {
                    logWarning("GameEffect OnGameEndListener did NOT proparely call onGameEffectEnd.");
                }
            }
            super.setVisible(false);
        }

        // Premultiplied-alpha blending: the source colour is added unscaled over the destination,
        // which is scaled by one minus the source alpha.
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        if (state == EffectType.COMPLETE_CLEARED || state == EffectType.COMPLETE_NOT_CLEARED) {
            int count = EffectType.getPositions(state).length;
            // The frameSpan layout units fill 90% of the board width, so a sprite of width units
            // is drawn at width × 0.9 × 256 / 942 for these types. Example: a board 900 wide gives
            // about 220.1 wide and 266.5 (× 310 / 256) high.
            float scale = width * 0.9f * EffectType.getWidth(state) / EffectType.getFrameSpan(state);
            float spriteHeight = EffectType.getHeight(state) * scale / EffectType.getWidth(state);
            float alpha = 1.0f;

            boolean locked = false;
            for (int i = 0; i < count; i++) {
                // Sprite i appears only after frame i × 15. Because sprites enter in order, at
                // most one is mid-entry, and it is the last one drawn that frame. That is why
                // scale, spriteHeight and alpha can be changed in place for it without affecting
                // the others.
                if (frame <= i * 15) continue;

                int texX = EffectType.getTexOffsetsX(state)[i];
                int texY = EffectType.getTexOffsetsY(state)[i];
                // The layout position is converted to screen units with the same ratio as the
                // sprite size.
                float offsetX = centerX + EffectType.getPositions(state)[i] * scale / EffectType.getWidth(state);
                float offsetY = centerY;

                // Entry covers frames i × 15 + 1 to i × 15 + 14, with progress running from 1/15
                // to 14/15. During entry the sprite starts about twice its final distance from the
                // centre and nearly 3× its size, and it rises from half a board width below centre
                // along OUT_BACK. Example: i = 2 at frame 35 gives progress 1/3, alpha about 0.93
                // and size ×2.33.
                if (frame < (i+1)*15) {
                    float progress = (float) (frame % 15) / 15;
                    alpha = 0.6f + progress;
                    offsetX += (1.0f - progress) * EffectType.getPositions(state)[i] * scale / EffectType.getWidth(state);
                    offsetY -= this.width / 2.0f * (1.0f - Easing.OUT_BACK.ease(progress));
                    scale *= 3.0f - 2.0f * progress;
                    spriteHeight = EffectType.getHeight(state) * scale / EffectType.getWidth(state);
                
                    // On a letter's last entry frame its sound plays and a particle burst fires
                    // where it lands.
                    if (frame+1 == (i+1)*15) {
                        EffectType.getSprites(state)[i].play();
                        spawnBurst(offsetX, offsetY);
                    }
                } else if (frame == (count+1)*15) {
                    alpha = 1.0f;
                    locked = true;
                }

                GlRenderHelper.drawCenteredTextureRegion(
                        gl, offsetX, offsetY, scale, spriteHeight, GameImages.effectImage.getTextureId(),
                        texX, texY, EffectType.getWidth(state), EffectType.getHeight(state), 1024,
                        1.0f,1.0f,1.0f, alpha
                );
                
                // Every 30 frames, each visible sprite emits one sparkle at its current position.
                if (frame%30 == 0) spawnSparkles(offsetX, offsetY, 1);
            }
            if (locked) screen.startFlashing();
        } else if (state == EffectType.TIME_UP) {
            // Progress runs from 0 to 1 over the 120 frames. Alpha starts at 0.5, and scale starts
            // at 0.7 and reaches its cap of 1 by frame 12 (0.7 + 3 × 0.1).
            float progress = frame / (float) duration;
            float alpha = progress + 0.5f;
            float scale = 0.7f + 3.0f * progress;
            if (scale > 1.0f) scale = 1.0f;

            // Drawn at 90% of the board width times scale, with height kept at the region's 330 /
            // 940 height-to-width ratio.
            float temp = this.width * 0.9f * scale;
            GlRenderHelper.drawCenteredTextureRegion(
                    gl, centerX, centerY, temp, temp *EffectType.getHeight(state)/EffectType.getWidth(state),
                    GameImages.effectImage.getTextureId(), EffectType.getTexOffsetsX(state)[0], EffectType.getTexOffsetsY(state)[0],
                    EffectType.getWidth(state), EffectType.getHeight(state), 1024,
                    1.0f,1.0f,1.0f, alpha
            );
        }
        gl.glDisable(GL10.GL_BLEND);
    }
}

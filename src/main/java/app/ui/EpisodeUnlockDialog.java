/*
 * Shows a slide-in dialog for a locked map stage, with a close button and three option buttons,
 * and on request plays an unlock animation with a particle burst. show() resets the per-show state
 * and slides the panel in from the left, and onFrameInEnd then hands over to the draw callback
 * through onBegin. Button releases and back presses go to the LayoutDirection.Callback as numeric
 * codes. setChallengeState, startCollect, onConfirmClose and playUnlockAnimation set the
 * unlockState and the exit side that slideOut and the final onEnd call use. playUnlockAnimation
 * blocks on a latch before it starts animating; draw then advances the animation and fires the
 * UnlockAnimEndListener when the frame count reaches 70.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;

import com.talderix.nyanberplace.R;
import com.talderix.nyanberplace.core.App;

import java.util.Random;
import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.opengles.GL10;

import app.assets.Assets;
import app.effects.Effects;
import app.game.menu.MapStage;
import app.gltext.AnimatedButton;
import app.gltext.Easing;
import app.gltext.GlRenderHelper;
import app.gltext.GlSlidePanel;
import app.gltext.LayoutDirection;
import app.gltext.Language;
import app.gltext.Particle;
import app.gltext.TextCache;
import app.images.GameImages;
import app.images.SpriteAtlas;
import app.sound.SoundEffect;
import app.util.AppUtils;
import com.talderix.firebase.CrashlyticsLogger;

public class EpisodeUnlockDialog extends BoundedFrame {

    /**
     * Pixel size of the cost number on the challenge button: 140 scaled by the number font's
     * offsetZ, used as both width and height.
     */
    private final float lineHeight;
    private final TextCache titleLabel;
    private final TextCache challengeLabel;
    private final TextCache collectLabel;
    private final TextCache unlockLabel;

    private final AnimatedButton closeButton;
    private final AnimatedButton challengeButton, collectButton, cancelButton;

    private final Assets assets;

    /**
     * stage is the one passed to show. collectedStage is picked by startCollect from the map data
     * and handed to onEnd when the slide-out finishes.
     */
    private MapStage stage, collectedStage;

    /**
     * Receives the result codes: -1 for close or back, 2 for challenge, 3 for collect, 4 for
     * cancel.
     */
    private LayoutDirection.Callback listener;

    /**
     * Called when the slide-in ends (onBegin, with the immediate flag) and when the slide-out ends
     * (onEnd, with unlockState and collectedStage).
     */
    private GlSlidePanel.DrawCallback handler;

    public interface UnlockAnimEndListener {
        void onAnimationEnd();
    }

    /**
     * Called from draw on the frame where animFrame equals 70, so it must be set before the unlock
     * animation gets that far.
     */
    private UnlockAnimEndListener animEndListener;

    /**
     * immediate comes from show and locks all four buttons. animating turns true only after
     * playUnlockAnimation's latch releases, and it gates the per-draw advance of animFrame.
     */
    private boolean immediate, animating;

    /**
     * frameCounter drives the pulse of the unlocked challenge button; animFrame counts
     * unlock-animation frames.
     */
    private int frameCounter, animFrame;

    public enum UnlockState {
        NONE, UNLOCKED, CHALLENGE, COLLECT;
    }

    /**
     * Side the panel leaves through on slideOut: LEFT by default, and RIGHT only after
     * playUnlockAnimation.
     */
    private GlSlidePanel.Side direction = GlSlidePanel.Side.LEFT;
    /**
     * Outcome reported through onEnd; show resets it to NONE.
     */
    private UnlockState unlockState = UnlockState.NONE;

    public EpisodeUnlockDialog(Context context, Typeface typeface, int dlgWidth, int dlgHeight, Assets assets) {
        super(context, dlgWidth, dlgHeight, 1280f, 1920f, 0.93f, GameImages.dialogImage, assets.numberFont.texture, GameImages.particlesImage);

        final SpriteAtlas atlas = GameImages.dialogImage;

        this.assets = assets;
        // Font size whose glyphs fit a 140-unit line; the title uses it directly and the button
        // labels use scaled versions of it.
        float textSize = GlRenderHelper.fitTextSizeByHeight(typeface, 140);
        lineHeight = (((float) 140.0f) * assets.numberFont.offsetZ);

        Language lang = Language.fromCode(getString(R.string.language));

        titleLabel = createAlignedTextSprite("", textSize, typeface, lang, GlRenderHelper.LineAlign.CENTER, 1000, 1.0f);

        // Size factor for the unlock label: 0.65 for es, pt and hu, otherwise 0.8. For example, a
        // text size of 100 gives 65 or 80.
        final float f;
        switch (lang) {
            case es:
            case pt:
            case hu:
                f = 0.65f;
                break;
            default:
                f = 0.8f;
                break;
        }

        challengeLabel = createTextSprite(getString(R.string.unlock_challenge), textSize * 0.8f, typeface);

        collectLabel = createTextSprite(getString(R.string.unlock_collect), textSize * 0.8f, typeface);

        unlockLabel = createTextSprite(getString(R.string.unlock_now), textSize * f, typeface);

        // Positions are in the panel's own coordinates, where x 640 is half of the 1280 passed to
        // the superclass; the three option buttons stack 230 apart at y 1200, 1430 and 1660.
        closeButton = new AnimatedButton(1180, 100, AnimatedButton.ScaleBy.HEIGHT, 200,
                atlas.tile3, atlas.tile7);
        closeButton.dirty = LayoutDirection.ltrLayout;

        challengeButton = new AnimatedButton(640, 1200, AnimatedButton.ScaleBy.HEIGHT, 200,
                atlas.wideBanner2);

        collectButton = new AnimatedButton(640, 1430, AnimatedButton.ScaleBy.HEIGHT, 200,
                atlas.wideBanner4);

        cancelButton = new AnimatedButton(640, 1660, AnimatedButton.ScaleBy.HEIGHT, 200,
                atlas.wideBanner3);

        // Stays hidden until show slides it in.
        setHidden(true);
        setColor(FrameColor.BLUE);
    }

    /**
     * Creates four particle groups around (x, y): 40 burst pieces (every third one uses a
     * different image), 10 sparks, 10 spinning bits and 4 large slow-turning pieces, with the
     * flash sound.
     */
    private void spawnUnlockParticles(float x, float y) {
        // Particle burst around the given point
        SoundEffect.KIRA_FLASH01.play();

        // Shared random source for every particle group below.
        Random random = AppUtils.random;
        for (int i = 0; i < 40; i++) {
            // xd falls in [-150, 150) and yd in [0, 400); each piece starts at a tenth of that
            // offset, so within 15 units sideways and 0 to 40 units in +y. Sizes run from 64 to
            // 128.
            float xd = (random.nextFloat() - 0.5f) * 300;
            float yd = (random.nextFloat()) * 400;
            float px = x + xd / 10;
            float py = y + yd / 10;
            float size = 64 * (random.nextFloat() + 1);

            // i = 0, 3, ..., 39 gives 14 of the 40 pieces on wideBanner1 with their own fade and
            // timing values; the other 26 use midPanel2.
            if (i % 3 == 0) {
                Particle.spawnInRect(Effects.pool.getParticles(), GameImages.particlesImage.wideBanner1, px, py, size, Easing.OUT_QUAD, Easing.OUT_BACK, xd, yd, 0.94f, 32, 0f, 0, Easing.FULL, Easing.OUT_QUAD, 1f, 1f, 0.5f, 0.5f, 0, 40);
            } else {
                Particle.spawnInRect(Effects.pool.getParticles(), GameImages.particlesImage.midPanel2, px, py, size, Easing.OUT_QUAD, Easing.OUT_BACK, xd, yd, 0.8f, 28, 0f, 10, Easing.FULL, Easing.OUT_CUBIC, 1f, 1f, 0.5f, 0.7f, 0, 40);
            }
        }

        for (int i = 0; i < 10; i++) {
            // phi is a random direction and theta a speed from 160 to 320, split into epx and epy.
            // The start point is pushed out by 1/18 of that vector, so theta 180 starts 10 units
            // from the point.
            float phi = (float) (random.nextFloat() * 2 * Math.PI);
            float theta = (random.nextFloat() + 1) * 160f;
            float epx = (float) Math.cos(phi) * theta;
            float epy = theta * (float) Math.sin(phi);
            float ex = x;
            float ey = y + epy / 18;
            float size = 10 * (random.nextFloat() + 1);
            // jitter / 2 uses integer division, so lifetime runs from 20 to 39.
            int jitter = random.nextInt(40);
            int lifetime = 20 + jitter / 2;

            Particle.spawnInRect(Effects.pool.getParticles(), GameImages.particlesImage.wideBanner1, ex + epx / 18, ey, size, Easing.OUT_QUAD, Easing.OUT_QUAD, epx, epy, 0.9f, 20, 0f, 0, Easing.OUT_QUINT, Easing.IN_CUBIC, 0.4f, 1, 1, 0.5f, 0, lifetime);
        }

        // Rotating particles
        for (int i = 0; i < 10; i++) {
            float phi = (float) (random.nextFloat() * 2 * Math.PI);
            float theta = (random.nextFloat() + 1) * 160f;
            float epx = (float) Math.cos(phi) * theta;
            float epy = theta * (float) Math.sin(phi);
            float ex = x;
            float ey = y + epy / 18;
            float size = 15 * (random.nextFloat() + 1);
            // Random start angle from 0 to 359 and a spin rate in [-20, 20), both passed to the
            // particle.
            float startRotation = random.nextInt(360);
            float spinRate = (random.nextFloat() - 0.5f) * 40;
            int jitter = random.nextInt(40);
            int lifetime = 20 + jitter / 2;

            Particle.spawnInRect(Effects.pool.getParticles(), GameImages.particlesImage.wideBanner3, ex + epx / 18, ey, size, Easing.OUT_QUAD, Easing.OUT_QUAD, epx, epy, 0.95f, 20, startRotation, spinRate, Easing.OUT_QUINT, Easing.IN_CUBIC, 1f, 1f, 0.7f, 0.5f, 0, lifetime);
        }

        for (int i = 0; i < 4; i++) {
            // Four pieces of size 120 to 160 sit on the point with zero motion, turn at a rate in
            // [-2.5, 2.5), and get the shortest lifetime, 12.
            float psz = 40 * (random.nextFloat() + 3);
            float startRotation = (random.nextInt(360));
            float rotationRate = (random.nextFloat() - 0.5f) * 5;

            Particle.spawnInRect(Effects.pool.getParticles(), GameImages.particlesImage.wideBanner4, x, y, psz, Easing.ZERO, Easing.ZERO, 0, 0, 1.1f, 3, startRotation, rotationRate, Easing.IN_CUBIC, Easing.OUT_QUAD, 1f, 1f, 1f, 0.7f, 0, 12);
        }
    }

    public void setChallengeState() {
        // Records the challenge choice; slideOut then leaves to the left.
        unlockState = UnlockState.CHALLENGE;
        direction = GlSlidePanel.Side.LEFT;
    }

    public void onConfirmClose() {
        // Reports no outcome to onEnd and returns the exit side to the left.
        unlockState = UnlockState.NONE;
        direction = GlSlidePanel.Side.LEFT;

        CrashlyticsLogger.logVerbose("EpisodeUnlockDialog.confirmedClose");
    }

    public void startCollect() {
        unlockState = UnlockState.COLLECT;
        // Needs stage to have been set by show, because the random playable stage is looked up
        // relative to it; the result is passed on through onEnd.
        collectedStage = App.getInstanceOrThrow().getMapData().findRandomPlayableStage(stage);
        direction = GlSlidePanel.Side.LEFT;
    }

    public MapStage getStage() {
        return stage;
    }

    public void slideOut() {
        // Exits through whichever side the last state setter chose.
        super.startFrameOut(direction);
    }

    public void setListener(LayoutDirection.Callback listener) {
        this.listener = listener;
    }

    public void setHandler(GlSlidePanel.DrawCallback handler) {
        this.handler = handler;
    }

    public void setAnimEndListener(UnlockAnimEndListener animEndListener) {
        this.animEndListener = animEndListener;
    }

    /**
     * Resets all per-show state and slides the dialog in. The backdrop covers the panel's own
     * height (no scroll area), and the old particles are cleared so an earlier burst does not
     * carry over. Stage types other than the two locks keep the previous title text.
     */
    public void show(MapStage mapStage, boolean immediate) {
        setDoubled(false);

        // Clears both animation flags so draw neither advances animFrame nor fires the end
        // listener left over from an earlier run.
        this.unlockState = UnlockState.NONE;
        this.animating = false;

        stage = mapStage;

        Effects.pool.clear();

        switch (stage.stageType) {
            case EPISODE_LOCK:
                titleLabel.text = getString(R.string.unlock_title_episode);
                break;
            case WORLD_LOCK:
                titleLabel.text = getString(R.string.unlock_title_world);
                break;
            default:
                break;
        }
        // Rebuilds the cached title even when the stage type kept the old text.
        titleLabel.invalidate();

        animFrame = 0;
        this.immediate = immediate;

        // When immediate is true, all four buttons start locked, so draw takes the lock-tile
        // branch and skips the pulse. With animating false, animFrame stays at 0.
        closeButton.setLocked(immediate);

        challengeButton.setLocked(this.immediate);
        collectButton.setLocked(this.immediate);
        cancelButton.setLocked(this.immediate);

        // Whether the cancel button can be used comes from the map data for this stage.
        cancelButton.setEnabled(App.getInstanceOrThrow().getMapData().isCancelEnabled(stage));

        closeButton.reset();
        challengeButton.reset();
        collectButton.reset();
        cancelButton.reset();

        // Always enters from the left; onFrameInEnd follows when the slide completes.
        super.startFrameIn(GlSlidePanel.Side.LEFT);

        final MapStage stage = this.stage;
        CrashlyticsLogger.logVerbose("EpisodeUnlockDialog.show [stageNo:" + stage.iconIndex + "/" + stage.stageType + "] immediatelyUnlock:" + immediate);
    }

    public void playUnlockAnimation(CountDownLatch latch) {
        // animating is turned off first, so animFrame stays at 0 while the burst plays and the
        // latch is pending.
        animating = false;
        animFrame = 0;
        // A locked challenge button is what makes draw run the lock timeline; the other three are
        // locked along with it.
        closeButton.setLocked(true);
        {
            challengeButton.setLocked(true);
            collectButton.setLocked(true);
            cancelButton.setLocked(true);
        }

        closeButton.reset();
        {
            challengeButton.reset();
            collectButton.reset();
            cancelButton.reset();
        }
        unlockState = UnlockState.UNLOCKED;
        // Sends the finished panel out to the right on slideOut.
        direction = GlSlidePanel.Side.RIGHT;

        {
            float x = 640;
            float y = 640;
            // Burst centred at (640, 640), just above the lock tiles drawn between y 620 and 760.
            spawnUnlockParticles(x, y);
            try {
                // Blocks the calling thread until the latch reaches zero. If the wait is
                // interrupted, the exception is logged and the animation starts anyway.
                latch.await(); // wait before the lock animation starts
            } catch (InterruptedException e) {
                CrashlyticsLogger.recordThrowableOnly(e);
            }
        }
        // From here on, draw adds one to animFrame on every draw.
        animating = true;
    }

    @Override
    protected void onFrameInEnd() {
        // handler has to be set before the first slide-in completes.
        handler.onBegin(this, immediate);
    }

    @Override
    public void onFrameOutEnd() {
        // Reports the state chosen before slideOut, plus the last stage picked by startCollect.
        handler.onEnd(this, true, unlockState, collectedStage);
    }

    @Override
    public boolean onTouchCancel(float x, float y) {
        // Points for which containsPoint is true come back unhandled and reach no button; every
        // other point is consumed, even when no button takes it.
        if(containsPoint(x, y)) {
            return false;
        }
        // Buttons are tried in a fixed order, and the first one that takes the event stops the
        // chain. Nothing is tried while isAnimating reports true.
        if (!isAnimating()) {
            if (!releaseItem(closeButton)) {
                if (!releaseItem(challengeButton)) {
                    if (!releaseItem(collectButton)) {
                        releaseItem(cancelButton);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean onTouchDown(float x, float y) {
        if(containsPoint(x, y)) {
            return false;
        }
        if (!isAnimating()) {
            if (!pressItem(closeButton, x, y)) {
                if (!pressItem(challengeButton, x, y)) {
                    if (!pressItem(collectButton, x, y)) {
                        pressItem(cancelButton, x, y);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean onTouchMove(float x, float y) {
        if(containsPoint(x, y)) {
            return false;
        }
        if (!isAnimating()) {
            if (!dragItemOut(closeButton, x, y)) {
                if (!dragItemOut(challengeButton, x, y)) {
                    if (!dragItemOut(collectButton, x, y)) {
                        dragItemOut(cancelButton, x, y);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean onTouchUp(float x, float y) {
        if(containsPoint(x, y)) {
            return false;
        }
        if (!isAnimating()) {
            // Only the first button that reports a click fires, so one release sends at most one
            // code.
            if (clickItem(closeButton, x, y)) {
                listener.onChange(this, -1);
            } else if (clickItem(challengeButton, x, y)) {
                listener.onChange(this, 2);
            } else if (clickItem(collectButton, x, y)) {
                listener.onChange(this, 3);
            } else if (clickItem(cancelButton, x, y)) {
                listener.onChange(this, 4);
            }
        }
        return true;
    }

    @Override
    protected void draw(GL10 gl) {
        super.draw(gl);

        // Premultiplied-alpha blending for every dialog sprite; it is turned off again at the end
        // of draw.
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        final AnimatedButton closeBtn = this.closeButton;
        final SpriteAtlas atlas = GameImages.dialogImage;

        drawItem(gl, closeBtn, atlas.getTextureId(), 0, 1, 1, 1, 1);

        drawTextAligned(gl, titleLabel, 640, 300, GlRenderHelper.TextAlign.CENTER, GlRenderHelper.VerticalAlign.CENTER,
                0, 0.40625f, 0.359375f, 0.19921875f, 1);

        // alpha is the challenge-button pulse and stays 1 while the button is locked. unlockPoints
        // is the lift of the lock tile, from 0 to 1.
        float alpha = 1, unlockPoints = 0;

        if (challengeButton.isLocked()) {

            if (animFrame <= 60) {
                // The first 60 frames follow OUT_ELASTIC on animFrame / 60, so frame 30 eases the
                // value 0.5. After frame 60 the lift stays at 1.
                unlockPoints = (Easing.OUT_ELASTIC.ease(((float) animFrame) / 60));
            } else {
                unlockPoints = 1;
                // The equality test fires the listener once, on the draw where animFrame is
                // exactly 70, ten frames after the motion settles. animFrame keeps counting past
                // that.
                if(animFrame == 70) {
                    final MapStage stage = this.stage;
                    CrashlyticsLogger.logVerbose("EpisodeUnlockDialog.draw call onEpisodeUnlockedAnimEnd [stageNo:" + stage.iconIndex + "/" + stage.stageType + "]");
                    animEndListener.onAnimationEnd(); // end anim
                }
            }

            // Counts only after playUnlockAnimation's latch releases. After an immediate show it
            // stays at 0.
            if (animating) {
                animFrame++;
            }
        }

        // Two square4 layers at the same spot turn in opposite directions, by animFrame / 2 and
        // -animFrame / 3, so they move only while animFrame advances.
        float rads = animFrame;
        drawTexture(gl, 640, 750, 800, 800, rads / 2, atlas.getTextureId(), atlas.square4, 1, 1, 1, 1);
        drawTexture(gl, 640, 750, 800, 800, -rads / 3, atlas.getTextureId(), atlas.square4, 1, 1, 1, 1);

        // The square5 tile rises 80 units as unlockPoints goes from 0 to 1 (y 700 to 620). The
        // square6 tile stays at 760 and is drawn after it.
        drawTileRect(gl, 640, 700 - 80 * unlockPoints, 430, 430,
                atlas.getTextureId(), atlas.square5, 1, 1, 1, 1);

        drawTileRect(gl, 640, 760, 430, 430,
                atlas.getTextureId(), atlas.square6, 1, 1, 1, 1);

        if (!challengeButton.isLocked()) {
            // f = frameCounter / 64. alpha climbs from 0.7 at count 0 to 1.7 at count 32, then
            // falls back to about 0.7 by count 64. The counter resets after the draw where it
            // reads 65, so one cycle takes 66 draws.
            float mod = 64, f = ((float) frameCounter) / mod;

            if (frameCounter > mod) {
                frameCounter = 0;
            } else {
                frameCounter++;
            }

            if (f <= 0.5f) {
                alpha = 0.7f + f * 2;
            } else {
                alpha = 1 - (f - 0.5f) * 2 + 0.7f;
            }
        }

        drawItem(gl, challengeButton, atlas.getTextureId(), 0, 1, 1, 1, alpha);

        final float xPad = -130;
        // The label sits 130 left of the button centre, leaving room for the cost number at +230
        // and the icon at +360; all three share the pulse alpha.
        drawItemText(gl, challengeLabel, challengeButton, xPad, 0, GlRenderHelper.TextAlign.CENTER, 0.03f, 1, 1, 1, alpha);

        final float x2 = 230, y2 = 0;
        float w = lineHeight, h = lineHeight;
        // Draws stage.style.cost in the number font, inside a lineHeight square.
        drawItemIconAt(gl, challengeButton, x2, y2, w, h, assets.numberFont, stage.style.cost,
                true, GlRenderHelper.NumberAlign.CENTER, true, 0.03f, 1, 1, 1, alpha);

        final float x = 360, y = -2;
        w = 120;
        h = 120;
        drawItemTileRectMirrored(gl, challengeButton, x, y, w, h, atlas.getTextureId(), atlas.icon4, 1, 1, 1, alpha);

        // The collect and cancel buttons draw at full opacity, and the cancel button carries
        // unlockLabel.
        drawItem(gl, collectButton, atlas.getTextureId(), 0, 1, 1, 1, 1);
        drawItemCenterText(gl, collectLabel, collectButton, GlRenderHelper.TextAlign.CENTER, 0.03f, 1, 1, 1, 1);

        drawItem(gl, cancelButton, atlas.getTextureId(), 0, 1, 1, 1, 1);
        drawItemCenterText(gl, unlockLabel, cancelButton, GlRenderHelper.TextAlign.CENTER, 0.03f, 1, 1, 1, 1);

        // Particles are drawn last, on top of the whole panel.
        drawParticles(gl, Effects.pool.getParticles(), GameImages.particlesImage.getTextureId(), 1);

        gl.glDisable(GL10.GL_BLEND);
    }

    @Override
    protected void onPreUpdate() {
        // Steps each button's own press animation once per update, before drawing.
        closeButton.advanceAnimation();
        challengeButton.advanceAnimation();
        collectButton.advanceAnimation();
        cancelButton.advanceAnimation();
    }

    @Override
    public void onBackPressed() {
        // Sends the same -1 as the close button, but only while close is enabled and unlocked, so
        // back does nothing after an immediate show.
        if (!isAnimating() && closeButton.isEnabled() && !closeButton.isLocked()) {
            listener.onChange(this, -1); // close dialog
        }
    }

    @Override
    protected void release() {
        // Invalidates the cached text of all four labels.
        titleLabel.invalidate();
        challengeLabel.invalidate();
        collectLabel.invalidate();
        unlockLabel.invalidate();
    }
}//end EpisodeUnlockDialog

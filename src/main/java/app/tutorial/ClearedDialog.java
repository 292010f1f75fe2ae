/*
 * Runs the stage-cleared panel, drawn with OpenGL ES inside a virtual 1280 by 1920 frame.
 * showCleared fills it from a MapStage, locks or unlocks five buttons and slides it in. draw then
 * flies up to three stars into their slots, with particle bursts from a shared pool. Touches go to
 * the buttons in a fixed order, and each release sends a code to the button listener. Slide-outs
 * report to the close listener whether a next stage was chosen, and which one. An optional intro
 * and an optional countdown dim the content through one shared alpha and block button presses
 * while they run. The static action and unlock target are shared by all instances and decide both
 * the back button label and where showForAction sends the player.
 */
package app.tutorial;

import com.talderix.nyanberplace.R;
import android.content.Context;
import android.graphics.Typeface;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import app.assets.Assets;
import app.effects.Effects;
import app.game.GameConstants;
import app.game.menu.ButtonPanel;
import app.game.menu.MapStage;
import app.gltext.AnimatedButton;
import app.gltext.Easing;
import app.gltext.GlRenderHelper;
import app.gltext.GlSlidePanel;
import app.gltext.LayoutDirection;
import app.gltext.Particle;
import app.gltext.TextCache;
import app.images.GameImages;
import app.images.SpriteAtlas;
import app.sound.SoundEffect;
import app.ui.BorderedFrame;
import app.util.AppUtils;
import com.talderix.firebase.CrashlyticsLogger;

/**
 * 게임이 완료 되었을때 화면(Dialog) 처리.
 */

public class ClearedDialog extends BorderedFrame {
    /**
     * Stage whose label, status, play count and stars are shown. It is set by showCleared and read
     * by draw, showNextStage and showForAction.
     */
    private MapStage stage;
    /**
     * Stage handed to the close listener; it only matters when hasNextTarget is true.
     */
    private MapStage nextTarget;

    /**
     * Static, so it is shared across instances; showForAction reads it only for the episode-unlock
     * case.
     */
    private static MapStage unlockTarget;
    /**
     * Static action set by setAction or setActionWithTarget; it also picks the back button label
     * in draw. showForAction switches on it, so a null value throws NullPointerException there.
     */
    private static StageAction currentAction;

    public enum StageAction {
        NEXT_STAGE,                // 다음 스테이지
        EPISODE_UNLOCK_DIALOG_SHOW, // 에피소드 잠금 해제 Dialog
        BACK_TO_MAP                // 일단 지도로 돌아감.
    }

    private final Typeface font;
    private final Assets resources;

    /**
     * Text height fitted to 140 virtual units; it is also the upper bound for the stage label size
     * in showCleared.
     */
    private final float textSize;
    private final float iconSize;
    /**
     * Starts empty and is replaced by the stage label on every showCleared.
     */
    private final TextCache scoreText;
    private final TextCache homeLabel;
    private final TextCache titleText;
    private final TextCache shareLabel;
    private final TextCache continueLabel;
    private final TextCache nextLabel;
    private final TextCache backLabel;

    /**
     * Three round buttons along the top edge plus two wide buttons lower down; every touch handler
     * tries them in the order replay, menu, next, share, back.
     */
    private final AnimatedButton nextButton;
    private final AnimatedButton replayButton;
    private final AnimatedButton menuButton;
    private final AnimatedButton shareButton;
    private final AnimatedButton backButton;

    private LayoutDirection.Callback buttonListener;
    private GlSlidePanel.DrawCallback closeListener;

    /**
     * Passed to the close listener; showNextStage sets it true, and showForAction does too for
     * every action except BACK_TO_MAP.
     */
    private boolean hasNextTarget;
    /**
     * Current animated rectangle and alpha of each filled star; an alpha of zero keeps that star
     * undrawn.
     */
    private float star1X, star1Y, star1W, star1H, star1Alpha;
    private float star2X, star2Y, star2W, star2H, star2Alpha;
    private float star3X, star3Y, star3W, star3H, star3Alpha;
    /**
     * Frame counter for the star sequence; it starts at -25 so nothing moves for 25 drawn frames,
     * and it is reset to 0 after the third star lands.
     */
    private int animFrame;
    /**
     * Active marks a star still to fly in; done marks one that has landed, which hides its empty
     * slot and starts its periodic sparkles.
     */
    private boolean star1Active, star2Active, star3Active;
    private boolean star1Done, star2Done, star3Done;
    private StarAnimListener starAnimListener;

    /**
     * When true, the record row shows the title text instead of the record label and play count.
     */
    private boolean retryLocked = false;

    ClearedDialog(Context context, Typeface font,
                    int screenWidth, int screenHeight, Assets resources) {
        // The frame uses a virtual 1280 by 1920 space, and every coordinate in this class is in
        // that space.
        super(context, screenWidth, ButtonPanel.getFrameY(screenWidth, screenHeight),
                1280f, 1920f, 0.93f, GameImages.dialogImage, resources.numberFont.texture,
                GameImages.particlesImage);
        final SpriteAtlas atlas = GameImages.dialogImage;

        this.resources = resources;
        this.font = font;

        textSize = GlRenderHelper.fitTextSizeByHeight(font, 140f);
        // Digit size for the play count badge, scaled from the number font's offsetZ.
        iconSize = resources.numberFont.offsetZ * 140;
        scoreText = createTextSprite("", textSize, font);
        homeLabel = createTextSprite(getString(R.string.score), textSize, font);
        titleText = createTextSprite(getString(R.string.cleared), textSize, font);
        shareLabel = createTextSprite(getString(R.string.share), textSize, font);
        continueLabel = createTextSprite(getString(R.string.continue_txt), textSize, font);
        nextLabel = createTextSprite(getString(R.string.next_txt), textSize, font);
        backLabel = createTextSprite(getString(R.string.back), textSize, font);

        // Top row: next at x 1180, replay at 980, menu at 780, all at y 100; next is sized by 200
        // and the other two by 160.
        float sideButtonTop = 100f;
        float sideButtonHeight = 200f, replayWidth = 160f, midWidth = 160f;

        // 다음, 재플레이, 지도로 메뉴
        nextButton = new AnimatedButton(1280f - 100f, sideButtonTop,
                AnimatedButton.ScaleBy.HEIGHT, sideButtonHeight,
                atlas.tile3, atlas.tile7);
        nextButton.dirty = LayoutDirection.ltrLayout;
        replayButton = new AnimatedButton(1280f - 300f, sideButtonTop,
                AnimatedButton.ScaleBy.HEIGHT, replayWidth,
                atlas.tile1, atlas.tile8);
        replayButton.dirty = LayoutDirection.ltrLayout;
        menuButton = new AnimatedButton(1280f - 500f, sideButtonTop,
                AnimatedButton.ScaleBy.HEIGHT, midWidth,
                atlas.tile4, atlas.tile23);
        menuButton.dirty = LayoutDirection.ltrLayout;

        // Wide buttons are centered at x 640; showCleared moves the back button from y 1680 up to
        // 1600 when share is disabled.
        shareButton = new AnimatedButton(640f,
                1450f,
                AnimatedButton.ScaleBy.HEIGHT, sideButtonHeight,
                atlas.midPanel2);
        backButton = new AnimatedButton(640f,
                1680f,
                AnimatedButton.ScaleBy.HEIGHT, sideButtonHeight,
                atlas.midPanel4);

        // Star 1 flies in from the left edge at x 0 and star 3 from the right edge at x 1280. All
        // three start at y 1000 with size 700 and shrink to 280 in their slot. The middle slot
        // sits 25 units higher than the outer two.
        star1EndX = 340f;
        star1EndY = 492.5f;
        star1EndW = 140f * 2;
        star1EndH = 140f * 2;
        star1StartX = 0f;
        star1StartY = 500f + 500;
        star1StartW = 700f;
        star1StartH = 700f;

        star2EndX = 640f;
        star2EndY = 467.5f;
        star2EndW = 140f * 2;
        star2EndH = 140f * 2;
        // Star 2 has no start x; draw keeps it on its end x so it falls straight down onto the
        // middle slot.
        star2StartY = 500f + 500;
        star2StartW = 700f;
        star2StartH = 700f;

        star3EndX = 940f;
        star3EndY = 492.5f;
        star3EndW = 140f * 2;
        star3EndH = 140f * 2;
        star3StartX = 1280f;
        star3StartY = 500f + 500;
        star3StartW = 700f;
        star3StartH = 700f;

        setDoubled(true);
    }

    /**
     * Assigned once in the constructor; Java allows these blank finals to be declared after it.
     */
    private final float star1EndX, star1EndY, star1EndW, star1EndH;
    private final float star1StartX, star1StartY, star1StartW, star1StartH;
    private final float star2EndX, star2EndY, star2EndW, star2EndH;
    private final float star2StartY, star2StartW, star2StartH;
    private final float star3EndX, star3EndY, star3EndW, star3EndH;
    private final float star3StartX, star3StartY, star3StartW, star3StartH;

    /**
     * Adds count particles around (x, y), each offset up to 60 units on each axis and sized 60 to
     * 139. Each gets a delay value of 40 to 59 and a start alpha of 0.3 to 0.8 in steps of 0.1.
     * They go into the shared pool, which showCleared empties.
     */
    private void spawnSparkles(float x, float y, int count) {
        Random rng = AppUtils.random;
        for (int i = 0; i < count; i++) {
            float dx = x + (rng.nextFloat() - 0.5f) * 120f;
            float dy = y + (rng.nextFloat() - 0.5f) * 120f;
            float sz = 60 + rng.nextInt(80);
            // endScale stays within 1.0 to 1.01, so sparkles barely grow, and endAngle spans -6 to
            // 6.
            float endScale = 1.0f + rng.nextFloat() / 100f;
            float endAngle = (rng.nextFloat() - 0.5f) * 12f;
            float startAlpha = 0.3f + rng.nextInt(6) / 10f;
            int delay = 40 + rng.nextInt(20);

            Particle[] pool = Effects.pool.getParticles();
            Particle.spawnInRect(pool, GameImages.particlesImage.midPanel2,
                    dx, dy, sz,
                    Easing.ZERO, Easing.ZERO, 0f, 0f,
                    endScale, 10,
                    0f, endAngle,
                    Easing.OUT_CUBIC, Easing.OUT_CUBIC,
                    1f, 1f, 1f, startAlpha,
                    0, delay);
        }
    }

    /**
     * Static, so it affects every instance; it must run before showForAction, and it clears any
     * unlock target.
     */
    public static void setAction(StageAction action) {
        setActionWithTarget(action, null);
    }

    /**
     * The target is read only when the action is EPISODE_UNLOCK_DIALOG_SHOW.
     */
    public static void setActionWithTarget(StageAction action, MapStage target) {
        currentAction = action;
        unlockTarget = target;
    }

    /**
     * Layers 58 particles on one star: 10 and 32 radial shards, 5 large panels, 2 strobes, 6
     * midPanel2 flecks and 3 sparkles.
     */
    private void spawnStarBurst(float cx, float cy) {
        Random rng = AppUtils.random;
        int centerCount = 10;
        for (int i = 0; i < centerCount; i++) {
            // Each shard gets a random direction and a distance of 500 to 1000. It is spawned 1/18
            // of the way out along that vector, so a distance of 900 starts 50 units from the
            // center.
            float angle = (float) (rng.nextFloat() * Math.PI * 2);
            float dist = 500f * (1f + rng.nextFloat());
            float endX = (float) Math.cos(angle) * dist;
            float endY = (float) Math.sin(angle) * dist;
            float sz = 40f * (1f + rng.nextFloat());
            int duration = 36 + rng.nextInt(18);

            Particle[] pool = Effects.pool.getParticles();
            Particle.spawnInRect(pool, GameImages.particlesImage.wideBanner1,
                    cx + endX / 18, cy + endY / 18, sz * 2, Easing.OUT_CUBIC, Easing.OUT_CUBIC, endX, endY,
                    0.9f, 20, 0f, 0f,
                    Easing.OUT_QUINT, Easing.IN_CUBIC, 0.4f, 1f, 1f, 0.9f, 0, duration);
        }

        // Same radial spread as above, but with more, smaller shards, a random start rotation and
        // a spin of -20 to 20.
        int fresnelCount = 32;
        for (int i = 0; i < fresnelCount; i++) {
            float angle = (float) (rng.nextFloat() * Math.PI * 2);
            float dist = 500f * (1f + rng.nextFloat());
            float endX = (float) Math.cos(angle) * dist;
            float endY = (float) Math.sin(angle) * dist;
            float sz = 40f * (1f + rng.nextFloat());
            float rotation = rng.nextInt(360);
            float rot = (rng.nextFloat() - 0.5f) * 40f;
            int duration = 36 + rng.nextInt(18);

            Particle[] pool = Effects.pool.getParticles();
            Particle.spawnInRect(pool, GameImages.particlesImage.wideBanner3,
                    cx + endX / 18, cy + endY / 18, sz, Easing.OUT_CUBIC, Easing.OUT_CUBIC, endX, endY,
                    0.95f, 20, rotation, rot,
                    Easing.OUT_QUINT, Easing.IN_CUBIC, 1f, 1f, 1f, 1f, 0, duration);
        }

        // Five large panels of 350 to 699 units, centered on the star, with short durations of 6
        // to 11.
        int driftCount = 5;
        for (int i = 0; i < driftCount; i++) {
            float panelSize = 350f * (1f + rng.nextFloat());
            int duration = 6 + rng.nextInt(6);
            float rotation = rng.nextInt(360);

            Particle[] pool = Effects.pool.getParticles();
            Particle.spawnInRect(pool, GameImages.particlesImage.wideBanner4,
                    cx, cy, panelSize, Easing.ZERO, Easing.ZERO, 0f, 0f,
                    0.95f, 3, rotation, 10f,
                    Easing.OUT_CUBIC, Easing.OUT_CUBIC, 1f, 1f, 1f, 0.7f,
                    0, duration);
        }

        // Two strobes of 150 to 299 units with durations of 11 to 16.
        int strobeCount = 2;
        for (int i = 0; i < strobeCount; i++) {
            float strobeSize = 150f * (1f + rng.nextFloat());
            int duration = 11 + rng.nextInt(6);
            float rotation = rng.nextInt(360);

            Particle[] pool = Effects.pool.getParticles();
            Particle.spawnInRect(pool, GameImages.particlesImage.wideBanner4,
                    cx, cy, strobeSize, Easing.OUT_QUAD, Easing.OUT_QUAD, 0f, 0f,
                    1.1f, 4, rotation, 8f,
                    Easing.IN_CUBIC, Easing.IN_CUBIC, 1f, 1f, 1f, 0.3f,
                    5, duration);
        }

        // Six flecks within 75 units of the center; each fleck's random delay of 0 to 19 also sets
        // the earlier argument to that delay plus 5.
        int midCount = 6;
        for (int i = 0; i < midCount; i++) {
            float dx = cx + (rng.nextFloat() - 0.5f) * 150f;
            float dy = cy + (rng.nextFloat() - 0.5f) * 150f;
            float sz = 60 + rng.nextInt(60);
            float startRotation = rng.nextInt(360);
            float spin = (rng.nextFloat() - 0.5f) * 10f;
            float startAlpha = 0.3f + rng.nextInt(5) / 10f;
            int delay = rng.nextInt(20);
            int duration = 18 + rng.nextInt(18);

            Particle[] pool = Effects.pool.getParticles();
            Particle.spawnInRect(pool, GameImages.particlesImage.midPanel2,
                    dx, dy, sz,
                    Easing.ZERO, Easing.ZERO, 0f, 0f,
                    0.98f, delay + 5,
                    startRotation, spin,
                    Easing.OUT_QUINT, Easing.OUT_CUBIC,
                    1f, 1f, 1f, startAlpha,
                    delay, duration);
        }
        spawnSparkles(cx, cy, 3);
    }

    /**
     * Only clears locks; the share button's enabled state from showCleared is left unchanged.
     */
    void unlockButtons() {
        // showCleared sets the locks again from disableAll.
        menuButton.setLocked(false);
        replayButton.setLocked(false);
        nextButton.setLocked(false);
        shareButton.setLocked(false);
        backButton.setLocked(false);
    }

    /**
     * Picks the linked stage as the next target and slides out to the left; onFrameOutEnd then
     * reports that target.
     */
    void showNextStage() {
        hasNextTarget = true;
        // Passes the stage linked to the current one as the target.
        nextTarget = stage.getLinkedStage();
        super.startFrameOut(GlSlidePanel.Side.LEFT);
    }

    /**
     * Slides out to the right with hasNextTarget false, so the close listener is told there is no
     * next stage.
     */
    public void hideToRight() {
        hasNextTarget = false;
        super.startFrameOut(GlSlidePanel.Side.RIGHT);
    }

    /**
     * Reads the static action. BACK_TO_MAP leaves nextTarget as it was but marks it unused. The
     * slide-out always goes to the left.
     */
    void showForAction() {
        switch (currentAction) {
            case BACK_TO_MAP:
                hasNextTarget = false;
                break;
            case NEXT_STAGE:
                hasNextTarget = true;
                nextTarget = stage.getLinkedStage();
                break;
            case EPISODE_UNLOCK_DIALOG_SHOW:
                hasNextTarget = true;
                nextTarget = unlockTarget;
                break;
        }
        super.startFrameOut(GlSlidePanel.Side.LEFT);
    }

    /**
     * Starts the dimmed intro phase from frame 0; draw ends it at frame 300.
     */
    void startIntro() {
        introTimer = 0;
        introActive = true;
    }

    /**
     * Later stages poll faster: index 10 gives 12 frames, 45 gives 10 and 75 gives 8. The tick
     * starts at -30, so draw first fades the content out over 15 frames and then holds it hidden.
     * setStageResult must be called first.
     */
    void startCountdown() {
        int no = stageResult.getIndex();
        if (no < 40) {
            countdownInterval = 12;
        } else if (no < 60) {
            countdownInterval = 10;
        } else {
            countdownInterval = 8;
        }
        countdownTick = -30;
        countdownReleased = false;
        countdownActive = true;
    }

    /**
     * Must be called before startCountdown, which reads the index, and before draw polls isReady.
     */
    void setStageResult(Selectable result) {
        stageResult = result;
    }

    /**
     * Called from draw on the frame the star counter reaches 100.
     */
    public interface StarAnimListener {
        void onStarAnimFinished();
    }

    /**
     * 리스너 설정 함수들
     */

    // 각 버튼들의 타입에 맞는 키값이 들어오면 그 타입에 대해 처리
    public void setButtonListener(LayoutDirection.Callback listener) {
        // Must be set before a touch release or back press reaches a button, because onTouchUp and
        // onBackPressed call it without a null check.
        buttonListener = listener;
    }

    /**
     * Must be set before any slide-out ends, because onFrameOutEnd calls it unconditionally.
     */
    public void setCloseListener(GlSlidePanel.DrawCallback listener) {
        closeListener = listener;
    }

    /**
     * Shows the cleared dialog with the given score and buttons state.
     * @param s the stage
     * @param canRetry when true, the record row is replaced by the title text
     * @param ableRetry whether the share button is enabled
     * @param disableAll whether all the buttons are disabled
     */
    public void showCleared(MapStage s, boolean canRetry, boolean ableRetry, boolean disableAll, StarAnimListener listener) {
        // Must run before draw, which reads fields of stage on every frame.
        stage = s;
        retryLocked = canRetry;

        // Empties the shared particle pool so bursts from an earlier showing do not carry over.
        Effects.pool.clear();
        scoreText.text = stage.getLabel(getContext());
        // The label is fitted to 1060 units wide but never drawn larger than textSize; a short
        // label keeps textSize and a long one shrinks.
        float textWidth = GlRenderHelper.fitTextSizeByWidth(scoreText.text, font, 1060);
        setTextSize(scoreText, textWidth < textSize ? textWidth : textSize);
        scoreText.invalidate();

        menuButton.setLocked(disableAll);
        replayButton.setLocked(disableAll);
        nextButton.setLocked(disableAll);
        shareButton.setLocked(disableAll);
        backButton.setLocked(disableAll);

        starAnimListener = listener;
        // The star count follows the status: LOW gives one, MID two and HIGH three. Any other
        // value leaves the active flags as they were.
        switch (stage.stageStatus) {
            case LOW:
                star1Active = true;
                star2Active = false;
                star3Active = false;
                break;
            case MID:
                star1Active = true;
                star2Active = true;
                star3Active = false;
                break;
            case HIGH:
                star1Active = true;
                star2Active = true;
                star3Active = true;
                break;
            default:
                break;
        }
        // Every animation flag and rectangle is reset so a reused dialog replays the sequence from
        // the start.
        starsRevealed = false;
        star1Done = false;
        star2Done = false;
        star3Done = false;

        star1X = star1Y = star1W = star1H = 0f;
        star1Alpha = 0f;
        star2X = star2Y = star2W = star2H = 0f;
        star2Alpha = 0f;
        star3X = star3Y = star3W = star3H = 0f;
        star3Alpha = 0f;
        // Twenty-five drawn frames pass before the first star moves.
        animFrame = -25;

        // When share is disabled, the back button moves up 80 units to close the gap.
        shareButton.setEnabled(ableRetry);
        backButton.y = ableRetry ? 1680f : 1600f;

        menuButton.reset();
        replayButton.reset();
        nextButton.reset();
        shareButton.reset();
        backButton.reset();

        // Stops any intro left from an earlier showing; startIntro must be called after this to
        // run one.
        introActive = false;

        super.startFrameIn(GlSlidePanel.Side.LEFT);

        CrashlyticsLogger.logVerbose("ClearedDialog." + "show stageNo:" + s.iconIndex +
                            ", againAble:" + ableRetry + ", allButtonUnable:" + disableAll +
                            ", onStarAnimListener:" + starAnimListener);
    }

    @Override
    public void onFrameOutEnd() {
        // hasNextTarget and nextTarget come from whichever of showNextStage, hideToRight or
        // showForAction started the slide-out.
        closeListener.onEnd(this, hasNextTarget, nextTarget);
    }

    @Override
    public boolean onTouchCancel(float x, float y) {
        // Every touch handler consumes the event and ignores it while the frame is sliding.
        if (isAnimating())
            return true;

        // Stops at the first releaseItem call that returns true.
        if (!releaseItem(replayButton))
            if (!releaseItem(menuButton))
                if (!releaseItem(nextButton))
                    if (!releaseItem(shareButton))
                        releaseItem(backButton);
        return true;
    }

    @Override
    public boolean onTouchDown(float x, float y) {
        if (isAnimating())
            return true;

        // A tap during the intro's hold skips straight to its 15-frame fade-out; buttons respond
        // only once both the intro and the countdown have ended.
        if (introActive && (introTimer < 285)) {
            introTimer = 285;
        } else if (!introActive && !countdownActive) {
            if (!pressItem(replayButton, x, y))
                if (!pressItem(menuButton, x, y))
                    if (!pressItem(nextButton, x, y))
                        if (!pressItem(shareButton, x, y))
                            pressItem(backButton, x, y);
        }
        return true;
    }

    @Override
    public boolean onTouchMove(float x, float y) {
        if (isAnimating())
            return true;

        if (!dragItemOut(replayButton, x, y))
            if (!dragItemOut(menuButton, x, y))
                if (!dragItemOut(nextButton, x, y))
                    if (!dragItemOut(shareButton, x, y))
                        dragItemOut(backButton, x, y);
        return true;
    }

    @Override
    public boolean onTouchUp(float x, float y) {
        if (isAnimating())
            return true;

        // Codes sent to the button listener: 1 replay, 10 menu, -1 next, 3 share, 4 back. The
        // first button whose clickItem returns true wins.
        if (clickItem(replayButton, x, y)) {
            buttonListener.onChange(this, 1);
        } else if (clickItem(menuButton, x, y)) { // 지도 선택 화면으로 바로 넘어갈 경우
            buttonListener.onChange(this, 10);
        } else if (clickItem(nextButton, x, y)) { // 다음버튼 클릭하면
            buttonListener.onChange(this, -1);
        } else if (clickItem(shareButton, x, y)) { // 공유버튼 클릭하면
            buttonListener.onChange(this, 3);
        } else if (clickItem(backButton, x, y)) {
            buttonListener.onChange(this, 4);
        }
        return true;
    }

    private boolean starsRevealed;
    private int countdownInterval, countdownTick;
    private boolean countdownReleased;
    private boolean introActive, countdownActive;
    private int introTimer;
    private Selectable stageResult;

    @Override
    protected void draw(GL10 gl) {
        super.draw(gl);

        float contentAlpha;
        // Intro timeline in frames: 0 to 15 fades the overlay in, 16 to 284 holds, 285 to 299
        // fades out and 300 ends the intro. Content alpha is 1 - 0.875 f, so it never drops below
        // 0.125; at frame 6, f is 0.4 and the alpha is 0.65.
        if (introActive) {
            int i = introTimer++;
            float f;
            if (i <= 15) {
                f = i / 15f;
            } else if (i >= 300) {
                f = 0f;
                introActive = false;
            } else if (i >= 285) {
                f = 1f - (i - 285) / 15f;
            } else {
                f = 1f;
            }
            contentAlpha = 1f - f * 0.875f;
        } else if (countdownActive) {
            // Ticks -29 to -16 fade the content from 14/15 down to 1/15 alpha; after that it stays
            // at 0 until release.
            ++countdownTick;
            if (countdownTick < -15) {
                contentAlpha = 1f - (countdownTick + 30) / 15f;
            } else if (countdownReleased) {
                contentAlpha = (countdownTick + 15) / 15f;
                if (contentAlpha > 1f) {
                    countdownActive = false;
                }
            } else if ((countdownTick > 0) && (countdownTick % countdownInterval == 0)) {
                // A false isReady() blocks the drawing thread for one second and then starts the
                // fade back in.
                if (!stageResult.isReady()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        CrashlyticsLogger.recordThrowableOnly(ex);
                    }
                    contentAlpha = 0f;
                    countdownReleased = true;
                    countdownTick = -15;
                } else {
                    contentAlpha = 0f;
                }
            } else {
                contentAlpha = 0f;
            }
        } else {
            contentAlpha = 1f;
        }
        setAlpha(contentAlpha);

        // Nothing more is drawn, and the star counter does not advance, while the content is fully
        // hidden, so the star sequence pauses.
        if (contentAlpha <= 0f)
            return;

        gl.glEnable(GL10.GL_BLEND);
        // This blend function expects colors that are premultiplied by alpha.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        final SpriteAtlas atlas = GameImages.dialogImage;
        drawItem(gl, nextButton, atlas.getTextureId(), 0, 1f, 1f, 1f, contentAlpha);
        drawItem(gl, menuButton, atlas.getTextureId(), 0, 1f, 1f, 1f, contentAlpha);
        drawItem(gl, replayButton, atlas.getTextureId(), 0, 1f, 1f, 1f, contentAlpha);

        // 스테이지 이름 및 기록 그리기
        final float STATUS_TEAL = 0.40625f;
        final float STATUS_GREEN = 0.359375f;
        final float STATUS_BLUE = 0.19921875f;

        // The three color components declared above are shared by the stage label, record label,
        // play count and title text.
        drawTextCentered(gl, scoreText, 640, 260,
                GlRenderHelper.TextAlign.CENTER, 0f,
                STATUS_TEAL, STATUS_GREEN, STATUS_BLUE, contentAlpha);
        // Both side tiles use tall1's aspect ratio at a height of 160.
        float tallWidth = atlas.tall1.getWidthOverHeight() * 160f;
        drawTileRect(gl, 280f, 750f, tallWidth, 160f, atlas.getTextureId(), atlas.tall1, 1f, 1f, 1f, contentAlpha);
        drawTileRect(gl, 1000f, 750f, tallWidth, 160f, atlas.getTextureId(), atlas.tall2, 1f, 1f, 1f, contentAlpha);

        // 기록 점수
        if((stage.stageType != GameConstants.StageType.TUTORIAL) && (!retryLocked)) {
            // 기록
            drawTextMirrored(gl, homeLabel, 350, 750,
                    GlRenderHelper.TextAlign.LEFT, 0f,
                    STATUS_TEAL, STATUS_GREEN, STATUS_BLUE, contentAlpha);
            // The play count is right-aligned, ending at x 930.
            drawBadgeMirrored(gl, 940f - 10f, 750f,
                    iconSize, iconSize, resources.numberFont, stage.playCount,
                    GlRenderHelper.NumberAlign.RIGHT, 0f,
                    STATUS_TEAL, STATUS_GREEN, STATUS_BLUE, contentAlpha);
        } else {
            drawTextCentered(gl, titleText, 640, 750,
                    GlRenderHelper.TextAlign.CENTER, 0f,
                    STATUS_TEAL, STATUS_GREEN, STATUS_BLUE, contentAlpha);
        }

        // The middle strip holds the share label, the stage's starsGained count and an icon.
        drawTopStrip(gl, 640f, 960f, 840f, 200f, atlas.getTextureId(), contentAlpha);
        drawTextMirrored(gl, shareLabel, 260f, 960f, GlRenderHelper.TextAlign.LEFT, 0.03f,
                1f, 1f, 1f, contentAlpha);
        drawIconMirrored(gl, 840f, 960f, 112, 112, resources.numberFont,
                stage.starsGained, true, GlRenderHelper.NumberAlign.RIGHT, true, 0.03f,
                1f, 1f, 1f, contentAlpha);
        drawTileRect(gl, 950, 960, 140, 140, atlas.getTextureId(), atlas.icon4,
                1f, 1f, 1f, contentAlpha);

        // 중간 부분 버튼 2개
        drawItem(gl, shareButton, atlas.getTextureId(), 0, 1f, 1f, 1f, contentAlpha);
        drawItemCenterText(gl, continueLabel, shareButton, GlRenderHelper.TextAlign.CENTER,
                0.03f, 1f, 1f, 1f, contentAlpha);

        drawItem(gl, backButton, atlas.getTextureId(), 0, 1f, 1f, 1f, contentAlpha);
        // The label follows the static action, so it reflects the last setAction call, whichever
        // instance made it.
        drawItemCenterText(gl, (currentAction == StageAction.BACK_TO_MAP) ? backLabel : nextLabel, backButton, GlRenderHelper.TextAlign.CENTER,
                0.03f, 1f, 1f, 1f, contentAlpha);


        // 별 그리기 연산
        int f = animFrame;
        // Stars fly in one after another, 18 frames each: star 1 on frames 0 to 18, star 2 on 19
        // to 36 and star 3 on 37 to 54, each only if active. t runs from 0 to 1; x and size move
        // linearly while y uses OUT_BACK easing. The sound and burst fire on the 14th frame of
        // each star.
        if (f >= 0) {
            if (star1Active) {
                float t = f / 18f;
                star1X = star1StartX + (star1EndX - star1StartX) * t;
                star1Y = star1StartY + (star1EndY - star1StartY) * Easing.OUT_BACK.ease(t);
                star1W = star1StartW + (star1EndW - star1StartW) * t;
                star1H = star1StartH + (star1EndH - star1StartH) * t;
                // Alpha runs from 0.5 up to 1.5 as t goes from 0 to 1.
                star1Alpha = 0.5f + t;
                if (animFrame == 14) {
                    SoundEffect.STAR01.play();
                    spawnStarBurst(star1EndX, star1EndY);
                }
                if (animFrame >= 18) {
                    star1Active = false;
                    star1Done = true;
                }
            } else if (star2Active) {
                // When star 1 was shown, this branch first runs on frame 19, which gives t = 1/18.
                float t = (f - 18) / 18f;
                star2X = star2EndX;
                star2Y = star2StartY + (star2EndY - star2StartY) * Easing.OUT_BACK.ease(t);
                star2W = star2StartW + (star2EndW - star2StartW) * t;
                star2H = star2StartH + (star2EndH - star2StartH) * t;
                star2Alpha = 0.5f + t;
                if (animFrame - 18 == 14) {
                    SoundEffect.STAR01.play();
                    spawnStarBurst(star2EndX, star2EndY);
                }
                if (animFrame - 18 >= 18) {
                    star2Active = false;
                    star2Done = true;
                }
            } else if (star3Active) {
                float t = (f - 36) / 18f;
                star3X = star3StartX + (star3EndX - star3StartX) * t;
                star3Y = star3StartY + (star3EndY - star3StartY) * Easing.OUT_BACK.ease(t);
                star3W = star3StartW + (star3EndW - star3StartW) * t;
                star3H = star3StartH + (star3EndH - star3StartH) * t;
                star3Alpha = 0.5f + t;
                if (animFrame - 36 == 14) {
                    SoundEffect.STAR01.play();
                    spawnStarBurst(star3EndX, star3EndY);
                }
                if (animFrame - 36 >= 18) {
                    star3Active = false;
                    star3Done = true;
                    // Only the third star sets starsRevealed and resets the counter, so the finale
                    // below runs only for HIGH status.
                    starsRevealed = true;
                    animFrame = 0;
                }
            } else if (starsRevealed) {
                // Finale: after the reset, frames 18, 21 and 24 burst over each slot in turn.
                if (f == 18) {
                    SoundEffect.STAR_THREE.play();
                    spawnStarBurst(star1EndX, star1EndY);
                } else if (f == 21) {
                    spawnStarBurst(star2EndX, star2EndY);
                } else if (f == 24) {
                    spawnStarBurst(star3EndX, star3EndY);
                }
            }
        }

        animFrame++;
        // Fires after 125 visible frames from showCleared for LOW or MID, or 99 frames after the
        // third star lands for HIGH.
        if ((starAnimListener != null) && (animFrame == 100)) {
            starAnimListener.onStarAnimFinished();
        }

        // 별 그리기
        float rot1 = 0f, rot3 = 0f;
        // The outer stars are tilted only when ltrLayout is true.
        if (LayoutDirection.ltrLayout) {
            rot1 = 12f;
            rot3 = -14f;
        }

        // Empty slots are drawn until their star lands, so stars that were not earned keep their
        // slot on screen.
        if (!star1Done) {
            drawTexture(gl, star1EndX, star1EndY, star1EndW, star1EndH, rot1,
                    atlas.getTextureId(), atlas.block4, 1f, 1f, 1f, contentAlpha);
        }
        if (!star2Done) {
            drawTileRect(gl, star2EndX, star2EndY, star2EndW, star2EndH,
                    atlas.getTextureId(), atlas.block5,
                    1f, 1f, 1f, contentAlpha);
        }
        if (!star3Done) {
            drawTexture(gl, star3EndX, star3EndY, star3EndW, star3EndH, rot3,
                    atlas.getTextureId(), atlas.block6, 1f, 1f, 1f, contentAlpha);
        }

        // Filled stars are drawn on top of the slots at their animated rectangle.
        if (star1Alpha > 0f) {
            drawTexture(gl, star1X, star1Y, star1W, star1H, rot1,
                    atlas.getTextureId(), atlas.block1, 1f, 1f, 1f, contentAlpha * star1Alpha);
        }
        if (star2Alpha > 0f) {
            drawTileRect(gl, star2X, star2Y, star2W, star2H, atlas.getTextureId(), atlas.block2,
                    1f, 1f, 1f, contentAlpha * star2Alpha);
        }
        if (star3Alpha > 0f) {
            drawTexture(gl, star3X, star3Y, star3W, star3H, rot3,
                    atlas.getTextureId(), atlas.block3, 1f, 1f, 1f, contentAlpha * star3Alpha);
        }

        // Landed stars sparkle once every 36 frames, staggered by 12, so no two of them sparkle on
        // the same frame.
        final int CYCLE = 36;
        if (star1Done && (animFrame % CYCLE == 0)) {
            spawnSparkles(star1EndX, star1EndY, 1);
        }
        if (star2Done && ((animFrame + 12) % CYCLE == 0)) {
            spawnSparkles(star2EndX, star2EndY, 1);
        }
        if (star3Done && ((animFrame + 24) % CYCLE == 0)) {
            spawnSparkles(star3EndX, star3EndY, 1);
        }

        drawParticlesMirrored(gl, Effects.pool.getParticles(),
                GameImages.particlesImage.getTextureId(), contentAlpha);

        gl.glDisable(GL10.GL_BLEND);
    }

    @Override
    protected void onPreUpdate() {
        // Buttons animate on every update, regardless of the content alpha used in draw.
        menuButton.advanceAnimation();
        replayButton.advanceAnimation();
        nextButton.advanceAnimation();
        shareButton.advanceAnimation();
        backButton.advanceAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back acts like a tap: during the intro hold it skips to the fade-out. Otherwise it acts
        // like the next button, sending code -1, but only when that button is enabled and
        // unlocked.
        if (introActive && (introTimer < 285)) {
            introTimer = 285;
        } else if (!introActive && !countdownActive && !isAnimating()) {
            if (nextButton.isEnabled() && !nextButton.isLocked())
                buttonListener.onChange(this, -1);
        }
    }

    @Override
    protected void release() {
        // Every text cache is invalidated here; showCleared also invalidates scoreText after each
        // label change.
        scoreText.invalidate();
        homeLabel.invalidate();
        titleText.invalidate();
        shareLabel.invalidate();
        continueLabel.invalidate();
        nextLabel.invalidate();
        backLabel.invalidate();
    }
}

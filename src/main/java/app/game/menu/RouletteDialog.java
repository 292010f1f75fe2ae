/*
 * Runs a once-a-day prize wheel inside a sliding framed dialog. reset slides the dialog in and
 * asks a TimeFetcher for the current unix time, and onGetUnixTime either enables spinning or shows
 * the exhausted message, judged against the stored last roulette time. A spin-button click is
 * passed to the listener, and startSpinning moves the shared State forward: a first call starts
 * acceleration, a later call picks a deceleration. Each draw call advances the wheel physics under
 * lockState; once the wheel has stopped, the prize is granted and passed to the ResultCallback.
 */
package app.game.menu;

import app.assets.Assets;
import app.gltext.AnimatedButton;
import app.gltext.GlRenderHelper;
import app.gltext.GlSlidePanel;
import app.gltext.LayoutDirection;
import app.gltext.Language;
import app.gltext.TextCache;
import app.images.GameImages;
import app.images.RouletteImage;
import app.images.SpriteSheet;
import inquiry.InquiryTracker;
import item.ItemKind;
import logging.LogLevel;
import app.time.TimeFetcher;
import app.ui.BorderedFrame;
import app.ui.BoundedFrame;
import app.ui.PrizeScene.PrizeType;
import app.util.AppUtils;

import android.content.Context;
import android.graphics.Typeface;

import com.talderix.firebase.CrashlyticsLogger;
import com.talderix.nyanberplace.R;
import com.talderix.nyanberplace.core.App;

import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.opengles.GL10;

public class RouletteDialog extends BoundedFrame implements TimeFetcher.Callback{
    /**
     * Both locks are static, so every instance shares them; lockState makes multi-step state
     * changes atomic with the per-draw physics, and closeLock pairs waitingForTime between
     * onGetUnixTime and onFrameInEnd.
     */
    private static final Object
            lockState = new Object(),
            closeLock = new Object();

    public interface ResultCallback {
        void onSpinResult(PrizeType prize);
        void onCancel();
    }

    /**
     * Holds no value until reset sets SERVER_CONNECTING.
     */
    private final AtomicReference<State> state = new AtomicReference<>();

    private final Assets images;
    /**
     * Wheel rotation in degrees, starting at -30; computeResultIndex reads it as six 60-degree
     * sectors.
     */
    private float angle = 360 * 0 - 30;
    private float spinVelocity;
    private final TextCache
            titleText,
            messageText,
            resultText;

    private final AnimatedButton
            closeButton,
            spinButton;

    private LayoutDirection.Callback listener;
    private RouletteDialog.ResultCallback callback;

    private final TimeFetcher timeFetcher;
    private int flashCounter;

    RouletteDialog(Context context, Typeface typeface, int width, int height, Assets images) {
        super(context, width, height, 1280, 1920, 0.93f,
                GameImages.dialogImage,
                GameImages.gameImage,
                GameImages.rouletteImage
                );

        this.images = images;

        float messageSize = GlRenderHelper.fitTextSizeByHeight(typeface, 140f);

        float titleSize;
        // Russian titles get 0.72 of the message size, other languages 0.9.
        Language language = Language.fromCode(getString(R.string.language));
        switch (language) {
            case ru:
                titleSize = messageSize * 0.71999997f;
                break;
            default:
                titleSize = messageSize * 0.9f;
                break;
        }

        titleText   = createTextSprite(getString(R.string.Roulette),       titleSize,   typeface);
        messageText = createAlignedTextSprite("",              messageSize, typeface, language, GlRenderHelper.LineAlign.CENTER, 1000, 1.1f);
        resultText  = createTextSprite("",                   messageSize, typeface);

        closeButton = new AnimatedButton(1180, 100, AnimatedButton.ScaleBy.HEIGHT, 200,
                GameImages.dialogImage.tile3,
                GameImages.dialogImage.tile7);
        closeButton.dirty = LayoutDirection.ltrLayout;

        spinButton = new AnimatedButton(640, 1660, AnimatedButton.ScaleBy.HEIGHT, 200,
                GameImages.dialogImage.midPanel4);

        // The dialog stays hidden until reset slides it in from the top.
        setHidden(true);
        setColor(BorderedFrame.FrameColor.PINK);

        timeFetcher = new TimeFetcher();
        timeFetcher.setListener(this);
    }

    /**
     * Closing is accepted only from SERVER_CONNECTING or STAND_BY, so any state from ACCELERATING
     * onward ignores it. Each compareAndSet runs under the lock, which lets only one transition
     * win, and the listener is told with -1.
     */
    private void requestClose() {
        synchronized (lockState) {
            if (
                state.compareAndSet(RouletteDialog.State.SERVER_CONNECTING, RouletteDialog.State.CLOSE_FROM_CONNECTING) ||
                state.compareAndSet(RouletteDialog.State.STAND_BY,          RouletteDialog.State.CLOSE_FROM_STAND_BY)
            ) {
                listener.onChange(this, -1);
            }
        }
    }

    /**
     * Grants one of the prize and stores serverTime as the last roulette time, which blocks
     * another spin until more than 86400 has passed in onGetUnixTime.
     */
    private PrizeType reportResult() {
        int result = computeResultIndex();

        PrizeType prize = PrizeType.fromId(result);
        App.getInstanceOrThrow().getPropertyData().grantItem(getContext(), prize, 1);
        App.getInstanceOrThrow().getPropertyData().setLastRouletteTime(serverTime);

        final String message = "RouletteDialog.getResult " + App.getInstanceOrThrow().getPropertyData().describeState();
        logMessage(
                "Result Result : " + result + " " + prize + " "+ slowdown);
        InquiryTracker.get(getContext()).record(message);

        return prize;
    }

    /**
     * The cast binds before the division: angle 1234.5 gives 1234 / 60 = 20, and 20 % 6 = 2. The
     * starting -30 gives 0.
     */
    private int computeResultIndex(){
        return (int) angle / 60 % 6;
    }

    private static void logMessage(String message){
        CrashlyticsLogger.logWithPriority(LogLevel.WARN, "Roulette", message);
    }

    /**
     * Unlike requestClose, this sets the state unconditionally and without lockState.
     */
    void cancelConnect(){
        state.set(RouletteDialog.State.CLOSE_FROM_CONNECTING);
    }

    /**
     * Acts only in STAND_BY, starting acceleration, and in ROTATING, picking a slowdown and
     * stopping. Every other state ignores the call.
     */
    void startSpinning(){
        synchronized (lockState) {
            switch (state.get()) {
                case STAND_BY:
                    state.set(State.ACCELERATING);

                    resultText.text = getString(R.string.starting);
                    resultText.invalidate();

                    String message = "RouletteDialog.Start " + App.getInstanceOrThrow().getPropertyData().describeState();
                    logMessage(message);
                    InquiryTracker.get(App.getInstanceOrThrow()).record(message);
                    break;
                case ROTATING:
                    // The prize under the pointer at the moment of the press picks the
                    // deceleration. TECHNIQUE_HINT draws 0–3: 0 gives SLOWDOWN_00, 1 gives M1, 2
                    // gives P1 and 3 gives P2. TREASURE_BOX draws 0–29 and maps by remainder the
                    // same way, so 4 gives M1. Any other prize always keeps SLOWDOWN_00.
                    PrizeType prize = PrizeType.fromId(computeResultIndex());
                    final int randomResult;
                    if (prize == PrizeType.TECHNIQUE_HINT) {
                        randomResult = AppUtils.random.nextInt(4);
                    } else if (prize == PrizeType.TREASURE_BOX) {
                        randomResult = AppUtils.random.nextInt(30);
                    } else {
                        randomResult = 0;
                    }

                    if (randomResult == 0) {
                        slowdown = Slowdown.SLOWDOWN_00;
                    } else if (randomResult % 3 == 1) {
                        slowdown = Slowdown.SLOWDOWN_M1;
                    } else if (randomResult % 3 == 2) {
                        slowdown = Slowdown.SLOWDOWN_P1;
                    } else {
                        slowdown = Slowdown.SLOWDOWN_P2;
                    }
                    state.set(State.STOPPED);
                    break;
            }
        }
    }

    public void alignTop() {
        super.startFrameOut(GlSlidePanel.Side.TOP);
    }

    public void setListener(LayoutDirection.Callback listener) {
        this.listener = listener;
    }

    void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Unix time from a successful fetch, or the stored last time when exhausted; reportResult
     * saves it.
     */
    private long serverTime;

    /**
     * Re-arms the dialog for a new attempt. The spin button stays disabled until onGetUnixTime
     * accepts the time, and the flags are cleared before the fetch so a quick reply is not
     * overwritten.
     */
    public void reset(){
        closeButton.reset();
        spinButton.reset();

        spinButton.setEnabled(false);

        resultText.text = getString(R.string.Roulette_diagram_awaiting);
        resultText.invalidate();

        messageText.text = getString(R.string.exception_loading);
        messageText.invalidate();

        state.set(RouletteDialog.State.SERVER_CONNECTING);
        spinVelocity = 0;
        flashCounter = 0;
        isAvailable = true;

        waitingForTime = false;
        timeFetcher.fetch();
        super.startFrameIn(GlSlidePanel.Side.TOP);
    }

    /**
     * False once the cooldown check fails. draw then hides the spinner and moves the message up.
     */
    private boolean isAvailable;
    /**
     * Set when the fetch fails while the frame is still sliding, so onFrameInEnd performs the
     * cancel later.
     */
    private boolean waitingForTime;

    /**
     * A null time means the fetch failed. The dialog cancels at once if idle, otherwise after the
     * slide-in ends.
     */
    @Override
    public void onGetUnixTime(final Long unix) {
        String message = "onGetUnixTime (unixTime:" + unix;
        if (unix == null) {
            synchronized (closeLock) {
                waitingForTime = true;
                if (!isAnimating()) {
                    callback.onCancel();
                    messageText.text = "";
                    messageText.invalidate();
                    waitingForTime = false;
                }
            }
        } else {
            final long lastPlayed = App.getInstanceOrThrow().getPropertyData().getLastRouletteTime();
            // Needs strictly more than 86400 after the last play. With a last play of 1000, 87401
            // enables spinning but 87400 does not.
            if (unix > lastPlayed + 60 * 60 * 24) {
                synchronized (lockState) {
                    // compareAndSet leaves any other state, such as one set by cancelConnect,
                    // untouched.
                    state.compareAndSet(State.SERVER_CONNECTING, State.STAND_BY);
                    spinButton.setEnabled(true);
                }
                serverTime = unix;
                message+=" > " + lastPlayed + " + 86400) -> [o] RouletteState.STAND_BY";
            } else {
                // The state stays SERVER_CONNECTING here, which is why draw still shows the
                // message in this case.
                isAvailable = false;

                messageText.text = getString(R.string.Roulette_diagram_exhausted_message);
                messageText.invalidate();
                serverTime = lastPlayed;
                message+=" > " + lastPlayed + " + 86400) -> [x] exhausted_message";
            }
        }
        logMessage(message);
    }


    /**
     * Completes a cancel that onGetUnixTime deferred because the frame was animating.
     */
    @Override
    protected void onFrameInEnd() {
        synchronized (closeLock) {
            if (waitingForTime) {
                callback.onCancel();
            }
        }
    }

    @Override
    public boolean onTouchCancel(float x, float y) {
        // Input is ignored while the frame slides. The close button gets the first chance, and
        // true always consumes the event.
        if (!isAnimating()) {
            if (!releaseItem(closeButton)) {
                releaseItem(spinButton);
            }
        }
        return true;
    }

    @Override
    public boolean onTouchDown(float x, float y) {
        if (!isAnimating()) {
            if (!pressItem(closeButton, x, y)) {
                pressItem(spinButton, x, y);
            }
        }
        return true;
    }

    @Override
    public boolean onTouchMove(float x, float y) {
        if (!isAnimating()) {
            if (!dragItemOut(closeButton, x, y)) {
                dragItemOut(spinButton, x, y);
            }
        }
        return true;
    }

    @Override
    public boolean onTouchUp(float x, float y) {
        if (!isAnimating()) {
            if (clickItem(closeButton, x, y)) {
                requestClose();
            } else if (clickItem(spinButton, x, y)) {
                // A spin request goes to the listener as 2, distinct from the -1 of a close.
                listener.onChange(this, 2);
            }
        }
        return true;
    }

    /**
     * Besides rendering, each call advances the spin physics, so wheel speed depends on how often
     * draw runs.
     */
    @Override
    protected void draw(GL10 gl) {
        super.draw(gl);

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);


        // r tints the close button, g the spin button and its label, and b the wheel and pointer.
        // The default 0.4/0.4/1 applies to ACCELERATING, STOPPED and ENDED.
        float
                r = 0.4f,
                g = 0.4f,
                b = 1.0f;
        boolean drawConnectingArrow = false;
        synchronized (lockState) {
            switch (state.get()) {
                case STAND_BY:
                    r = 1f;
                    g = 1f;
                    b = 1f;
                    break;
                case SERVER_CONNECTING:
                    r = 1.0f;
                    b = 0.4f;
                    drawConnectingArrow = true;
                    break;
                case ACCELERATING:
                    // Speed grows 0.05 per draw, so it passes 9 after about 180 draws and is
                    // clamped to exactly 9 for ROTATING.
                    angle += spinVelocity;
                    spinVelocity += 0.05f;
                    if (spinVelocity > 9) {
                        spinVelocity = 9;
                        state.set(State.ROTATING);
                    }
                    break;
                case ROTATING:
                    angle += spinVelocity;
                    g = 1f;
                    break;
                case STOPPED:
                    // The angle stops once velocity reaches zero, but velocity keeps falling to
                    // below -0.9 (about 32 more draws at 0.0282) as a pause before the result.
                    // Setting ENDED takes the state out of this switch, so the prize is reported
                    // once.
                    if (spinVelocity > 0) {
                        angle += spinVelocity;
                    } else if (spinVelocity < -0.9f) {
                        callback.onSpinResult(reportResult());
                        state.set(State.ENDED);
                    }
                    spinVelocity -= Slowdown.getSpeed(slowdown);
                    break;
                case CLOSE_FROM_CONNECTING:
                    r = 1.0f;
                    g = 0.4f;
                    b = 0.4f;
                    break;
                case CLOSE_FROM_STAND_BY:
                    r = 1.0f;
                    g = 0.4f;
                    b = 1f;
                    break;
            }
        }

        final RouletteImage image = GameImages.rouletteImage;
        drawTexture(gl, 640, 800, 1000, 1000, angle, image.getTextureId(), image.wheel, b, b, b, 1.0f);
        drawTileRect(gl, 640, 800, 1*200, 1*200, image.getTextureId(), image.pointer, b, b, b, 1.0f);
        drawTileRect(gl, 640, 200, 891, 1*191.40001f, image.getTextureId(), image.shadow, 1.0f,1.0f,1.0f, 1.0f);
        drawTileRect(gl, 640, 238f + 144.7f, 1*132, 176*1, image.getTextureId(), image.hub, 1.0f,1.0f,1.0f, 1.0f);
        drawTextCentered(gl, titleText,   640,  200, GlRenderHelper.TextAlign.CENTER,  0.03f, 1f, 1f, 1f, 1f);

        // The message and spinner show only in SERVER_CONNECTING and not while a failed fetch
        // awaits its cancel.
        if (drawConnectingArrow && !waitingForTime) {
            final int controlY;
            // Reset restarts flashCounter, so the spinner begins at 0 degrees.
            if (isAvailable) {
                // rotating loading indicator, turns 30 degrees every second frame
                float arrowAngle = ++flashCounter / 2 * 30;

                final SpriteSheet sheet = GameImages.gameImage;
                drawTexture(gl, 640, 700, 200, 200, arrowAngle, sheet.getTextureId(), sheet.sprite1836x816w100, 1f, 1f, 1f, 1f);

                controlY = 1000;
            } else {
                controlY = 760;
            }

            drawTextAligned(gl, messageText, 640, controlY, GlRenderHelper.TextAlign.CENTER, GlRenderHelper.VerticalAlign.CENTER, 0.03f, 1f,1f,1f,1f);
        }

        drawItem(gl, closeButton, GameImages.dialogImage.getTextureId(), 0, r,r,r, 1.0f);

        // Each item kind is drawn in the row at y 1420, with a badge 72 units up-left of the icon
        // showing its count.
        for (ItemKind kind : ItemKind.values()) {
            drawTileRect(gl, kind.button.x, 1420, kind.button.width, kind.button.height,
                    kind.bitmap.getTextureId(), kind.region,
                    0.9f, 0.9f, 0.9f, 1.0f);
            final SpriteSheet gameImage = GameImages.gameImage;

            drawTileRect(gl, kind.button.x - 72, 1420 - 72, 115.920006f, 115.920006f,
                    gameImage.getTextureId(), gameImage.sprite1632x0w84,
                    0.9f, 0.9f, 0.9f, 1.0f);

            drawShadowedIcon(gl, kind.button.x - 72, 1420 - 72, 58.32f, 58.32f,
                    images.numberFont,
                    kind.count,
                    true, GlRenderHelper.NumberAlign.CENTER, false,
                    0,
                    0.9f, 0.9f, 0.9f, 1.0f);

        }

        // spin button pulses while it can be pressed
        float velocity;
        // g is 1 only in STAND_BY and ROTATING. blinkFrame cycles 0–65, and the factor rises from
        // 0.7 at frame 0 to 1.7 at frame 32, then falls back to 0.7 at frame 64.
        if (g == 1f) {
            int rotationCount = this.blinkFrame;
            velocity = rotationCount / (float)64;
            rotationCount = rotationCount > 64 ? 0 : rotationCount + 1;
            this.blinkFrame = rotationCount;
            if (velocity <= 0.5f) {
                velocity = velocity * 2 + 0.7f;
            } else {
                velocity = (1 - (velocity - 0.5f) * 2 + 0.7f);
            }
        } else {
            velocity = 1;
        }

        drawItem(gl, spinButton, GameImages.dialogImage.getTextureId(), 0, g,g,g, velocity);
        drawItemCenterText(gl, resultText, spinButton, GlRenderHelper.TextAlign.CENTER, 0.03f, g,g,g,velocity);

        gl.glDisable(GL10.GL_BLEND);
    }

    private int blinkFrame;

    @Override
    protected void onPreUpdate() {
        closeButton.advanceAnimation();
        spinButton.advanceAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back behaves like the close button and is ignored during the slide animation.
        if (!isAnimating())
            requestClose();
    }

    /**
     * Normal order: SERVER_CONNECTING, STAND_BY, ACCELERATING, ROTATING, STOPPED, ENDED. The two
     * CLOSE states are entered only by closing or cancelling.
     */
    private enum State {
        SERVER_CONNECTING,
        STAND_BY,
        ACCELERATING,
        ROTATING,
        STOPPED,
        ENDED,
        CLOSE_FROM_CONNECTING,
        CLOSE_FROM_STAND_BY
    }

    /**
     * Deceleration per draw call in STOPPED. Starting at 9, the wheel runs about 81 / (2 × speed)
     * degrees: roughly 1436 for SLOWDOWN_00, 1376 for M1, 1496 for P1 and 1556 for P2. Each step
     * therefore shifts the stop by about one 60-degree sector.
     */
    private Slowdown slowdown = Slowdown.SLOWDOWN_00;
    private enum Slowdown {
        SLOWDOWN_M1(   0.02944f),
        SLOWDOWN_00(   0.0282f),
        SLOWDOWN_P1(   0.02708f),
        SLOWDOWN_P2(   0.026036f);

        private final float speed;

        Slowdown(float speed) {
            this.speed = speed;
        }

        static float getSpeed(final Slowdown slowdown) {
            return slowdown.speed;
        }
    }

    /**
     * Marks all three cached texts invalid.
     */
    @Override
    protected void release() {
        titleText.invalidate();
        messageText.invalidate();
        resultText.invalidate();
    }
}

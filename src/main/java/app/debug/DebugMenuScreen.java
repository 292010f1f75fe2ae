/*
 * Draws a debug panel inside a bordered frame and turns touches into debug actions. reload()
 * resets every button, loads the persisted map debug setting, keeps a copy of it, and slides the
 * panel in from the top. isDebugModified() later slides the panel out and compares the current
 * setting with that copy. All four touch handlers do nothing while the frame animates, and they
 * always consume the event. A touch-up can flip the persisted map flag, flip the static game flag,
 * send data, or report exit (-1) or a stage number (1 to 8) to the listener given to setListener.
 * onPreUpdate advances the button animations once per update, and draw renders the buttons and
 * captions over the frame using premultiplied-alpha blending.
 */
package app.debug;

import android.content.Context;
import android.graphics.Typeface;

import javax.microedition.khronos.opengles.GL10;

import app.gltext.AnimatedButton;
import app.gltext.GlRenderHelper;
import app.gltext.GlSlidePanel;
import app.gltext.LayoutDirection;
import app.gltext.TextCache;
import app.gltext.TextureRegion;
import app.images.GameImages;
import app.images.SpriteAtlas;
import app.settings.DebugSettings;
import app.ui.BorderedFrame;

/**
 * Every button and caption is a separate final field, so adding a button means touching the
 * constructor, reload, all four touch handlers, draw, onPreUpdate and, for captions, release.
 */
public class DebugMenuScreen extends BorderedFrame {

    /**
     * Static, so the game-screen toggle survives when this panel is recreated and can be read
     * without holding a reference to it. It is never persisted, unlike debugOnMap. The game and
     * the map read it as DebugFlags.enabled.
     */
    public static boolean debugFlag = DebugFlags.enabled;

    /**
     * Placed at x 1180, y 100 of the 1280 by 1800 frame passed to the superclass, and given two
     * texture regions where the stage buttons have one.
     */
    private final AnimatedButton exitButton;
    private final AnimatedButton debugToggleButton;
    private final AnimatedButton gameToggleButton;

    /**
     * These form two columns of four: buttons 1 to 4 sit at x 370 and buttons 5 to 8 at x 910,
     * each column stepping 250 units in y from 600 to 1350, and a tap on button n reports n to the
     * listener.
     */
    private final AnimatedButton stageButton1;
    private final AnimatedButton stageButton2;
    private final AnimatedButton stageButton3;
    private final AnimatedButton stageButton4;
    private final AnimatedButton stageButton5;
    private final AnimatedButton stageButton6;
    private final AnimatedButton stageButton7;
    private final AnimatedButton stageButton8;

    private final AnimatedButton dataButton;
    private final TextCache debugLabel;
    private final TextCache debugHint;
    private final TextCache labelA;
    private final TextCache labelB;
    private final TextCache labelC;
    private final TextCache labelD;
    private final TextCache labelE;
    private final TextCache labelF;
    private final TextCache crashLabel;
    private final TextCache resetLabel;
    private final TextCache dataSendLabel;

    /**
     * Used as the size for every ScaleBy.HEIGHT button; the two toggle bars are built from 5.2
     * times it (1040) and from it (200).
     */
    private final float buttonWidth = 200.0f;
    /**
     * Receives -1 for exit or back and 1 to 8 for the stage buttons; setListener has to be called
     * before the panel takes those inputs, because those paths call it directly.
     */
    private LayoutDirection.Callback listener2;
    /**
     * Working copy of the persisted map debug setting; reload() fills it and each tap on the
     * toggle writes it straight back to DebugSettings.
     */
    private boolean debugOnMap;
    /**
     * Value of debugOnMap taken at the last reload(); because only the two end values are
     * compared, toggling twice (false, true, false) reports no change.
     */
    private boolean savedDebugOnMap;

    public DebugMenuScreen(Context ctx, Typeface typeface, int width, int height) {
        super(ctx, width, height, 1280, 1800, 0.93f, GameImages.dialogImage);
        final SpriteAtlas atlas = GameImages.dialogImage;
        // h1rem is the size at which text fits 140 units of height, and the other sizes are
        // fractions of it; for example, 100 gives h3rem 80 and h2rem 65.
        float baseSize = GlRenderHelper.fitTextSizeByHeight(typeface, 140.0f);
        float h1rem = 1.0f * baseSize;
        float h3rem = h1rem * 0.8f;
        float h2rem = h1rem * 0.65f;

        debugLabel = createTextSprite("デバッグモード", h3rem, typeface);
        debugHint = createTextSprite("debug on map & game screen", h2rem, typeface);
        labelA = createTextSprite("A", h1rem, typeface);
        labelB = createTextSprite("B", h1rem, typeface);
        labelC = createTextSprite("C", h1rem, typeface);
        labelD = createTextSprite("D", h1rem, typeface);
        labelE = createTextSprite("E", h1rem, typeface);
        labelF = createTextSprite("F", h1rem, typeface);
        // The two longer stage captions use 0.5 and 0.8 of h1rem, while the single letters use the
        // full h1rem.
        crashLabel = createTextSprite("G|crash Opening", h1rem * 0.5f, typeface);
        resetLabel = createTextSprite("Reset Dialog", h1rem * 0.8f, typeface);
        dataSendLabel = createTextSprite("データ送信", h1rem, typeface);
        exitButton = new AnimatedButton(1180, 100.0f, AnimatedButton.ScaleBy.HEIGHT, buttonWidth, new TextureRegion[]{atlas.tile3, atlas.tile7});
        // Both toggle bars are centred at x 640, half the frame's 1280 width, 200 units apart
        // vertically.
        debugToggleButton = new AnimatedButton(640, 200.0f, buttonWidth * 5.2f, buttonWidth);
        gameToggleButton = new AnimatedButton(640, 400.0f, buttonWidth * 5.2f, buttonWidth);
        stageButton1 = new AnimatedButton(370.0f, 600.0f, AnimatedButton.ScaleBy.HEIGHT, buttonWidth, new TextureRegion[]{atlas.narrowStrip3});
        stageButton2 = new AnimatedButton(370.0f, 850.0f, AnimatedButton.ScaleBy.HEIGHT, buttonWidth, new TextureRegion[]{atlas.narrowStrip3});
        stageButton3 = new AnimatedButton(370.0f, 1100.0f, AnimatedButton.ScaleBy.HEIGHT, buttonWidth, new TextureRegion[]{atlas.narrowStrip3});
        stageButton4 = new AnimatedButton(370.0f, 1350.0f, AnimatedButton.ScaleBy.HEIGHT, buttonWidth, new TextureRegion[]{atlas.narrowStrip3});
        stageButton5 = new AnimatedButton(910.0f, 600.0f, AnimatedButton.ScaleBy.HEIGHT, buttonWidth, new TextureRegion[]{atlas.narrowStrip3});
        stageButton6 = new AnimatedButton(910.0f, 850.0f, AnimatedButton.ScaleBy.HEIGHT, buttonWidth, new TextureRegion[]{atlas.narrowStrip3});
        stageButton7 = new AnimatedButton(910.0f, 1100.0f, AnimatedButton.ScaleBy.HEIGHT, buttonWidth, new TextureRegion[]{atlas.narrowStrip3});
        // Button 8 takes narrowStrip2 where buttons 1 to 7 take narrowStrip3, so it is textured
        // differently from the rest.
        stageButton8 = new AnimatedButton(910.0f, 1350.0f, AnimatedButton.ScaleBy.HEIGHT, buttonWidth, new TextureRegion[]{atlas.narrowStrip2});
        // Sits alone below both columns, centred at x 640 like the toggles.
        dataButton = new AnimatedButton(640.0f, 1600.0f, AnimatedButton.ScaleBy.HEIGHT, buttonWidth, new TextureRegion[]{atlas.midPanel4});
        setColor(FrameColor.BEIGE);
    }

    /**
     * Besides returning the change flag, this also closes the panel (it slides out at the top), so
     * the host calls it once, when the menu is to close.
     */
    public boolean isDebugModified() { // 変更があったらtrue
        super.startFrameOut(GlSlidePanel.Side.TOP);
        // The setting was already saved on each tap, so this compares only the start and end
        // values; isDebugModified must follow a reload() for the copy to be current.
        return this.debugOnMap != this.savedDebugOnMap;
    }

    public void setListener(LayoutDirection.Callback listener) {
        this.listener2 = listener;
    }

    /**
     * Must run before each showing: it clears the pressed state of all twelve buttons, reloads
     * debugOnMap from DebugSettings and takes the copy that isDebugModified uses, then starts the
     * slide-in.
     */
    public void reload() {
        this.exitButton.reset();
        this.debugToggleButton.reset();
        this.gameToggleButton.reset();
        this.stageButton1.reset();
        this.stageButton2.reset();
        this.stageButton3.reset();
        this.stageButton4.reset();
        this.stageButton5.reset();
        this.stageButton6.reset();
        this.stageButton7.reset();
        this.stageButton8.reset();
        this.dataButton.reset();
        this.debugOnMap = DebugSettings.getInstance().isEnabled();
        // The copy is taken after the read so that it matches the freshly loaded value.
        this.savedDebugOnMap = this.debugOnMap;
        super.startFrameIn(GlSlidePanel.Side.TOP);
    }

    @Override
    public boolean onTouchCancel(float x, float y) {
        // The || chain stops at the first button that reports a release; dataButton is tried after
        // the chain, and its result is not used because the handler returns true in every case.
        if (!isAnimating()) {
            if (releaseItem(exitButton) ||
                    releaseItem(debugToggleButton) ||
                    releaseItem(gameToggleButton) ||
                    releaseItem(stageButton1) ||
                    releaseItem(stageButton2) ||
                    releaseItem(stageButton3) ||
                    releaseItem(stageButton4) ||
                    releaseItem(stageButton5) ||
                    releaseItem(stageButton6) ||
                    releaseItem(stageButton7) ||
                    releaseItem(stageButton8))
                return true;
            releaseItem(dataButton);
        }

        return true;
    }

    @Override
    public boolean onTouchDown(float x, float y) {
        if (!isAnimating()) {
            // The chain stops at the first button that accepts the press, so buttons listed later
            // are not tried for that touch.
            if (pressItem(exitButton, x, y) ||
                    pressItem(debugToggleButton, x, y) ||
                    pressItem(gameToggleButton, x, y) ||
                    pressItem(stageButton1, x, y) ||
                    pressItem(stageButton2, x, y) ||
                    pressItem(stageButton3, x, y) ||
                    pressItem(stageButton4, x, y) ||
                    pressItem(stageButton5, x, y) ||
                    pressItem(stageButton6, x, y) ||
                    pressItem(stageButton7, x, y) ||
                    pressItem(stageButton8, x, y))
                return true;
            pressItem(dataButton, x, y);
        }

        return true;
    }

    @Override
    public boolean onTouchMove(float x, float y) {
        if (!isAnimating()) {
            // Mirrors the press chain, stopping at the first button that reports the drag.
            if (dragItemOut(exitButton, x, y) ||
                    dragItemOut(debugToggleButton, x, y) ||
                    dragItemOut(gameToggleButton, x, y) ||
                    dragItemOut(stageButton1, x, y) ||
                    dragItemOut(stageButton2, x, y) ||
                    dragItemOut(stageButton3, x, y) ||
                    dragItemOut(stageButton4, x, y) ||
                    dragItemOut(stageButton5, x, y) ||
                    dragItemOut(stageButton6, x, y) ||
                    dragItemOut(stageButton7, x, y) ||
                    dragItemOut(stageButton8, x, y))
                return true;
            dragItemOut(dataButton, x, y);
        }

        return true;
    }

    @Override
    public boolean onTouchUp(float x, float y) {
        if (!isAnimating()) {
            // Only the first button in this order that registers a click acts; a touch-up while
            // animating does nothing.
            if (clickItem(exitButton, x, y)) {
                this.listener2.onChange(this, -1);
            } else if (clickItem(debugToggleButton, x, y)) {
                // The setting is written at once rather than on close, which is why
                // isDebugModified can only compare end states.
                this.debugOnMap = !this.debugOnMap;
                DebugSettings.getInstance().setEnabled(this.debugOnMap);
            } else if (clickItem(gameToggleButton, x, y)) {
                // The static field and DebugFlags.enabled are set together here, so after each tap
                // they hold the same value.
                debugFlag = !debugFlag;
                DebugFlags.enabled = debugFlag;
            } else if (clickItem(this.stageButton1, x, y)) {
                // Each stage button reports its position as the value, including buttons 7 and 8,
                // which carry the crash and reset captions.
                this.listener2.onChange(this, 1);
            } else if (clickItem(this.stageButton2, x, y)) {
                this.listener2.onChange(this, 2);
            } else if (clickItem(this.stageButton3, x, y)) {
                this.listener2.onChange(this, 3);
            } else if (clickItem(this.stageButton4, x, y)) {
                this.listener2.onChange(this, 4);
            } else if (clickItem(stageButton5, x, y)) {
                this.listener2.onChange(this, 5);
            } else if (clickItem(stageButton6, x, y)) {
                this.listener2.onChange(this, 6);
            } else if (clickItem(stageButton7, x, y)) {
                this.listener2.onChange(this, 7);
            } else if (clickItem(stageButton8, x, y)) {
                this.listener2.onChange(this, 8);
            } else if (clickItem(this.dataButton, x, y)) {
                // Unlike the other buttons, this one acts directly and does not go through the
                // listener.
                DebugTools.sendData();
            }
        }

        return true;
    }

    @Override
    protected void draw(GL10 gl) {
        // The frame is drawn first so that the buttons and captions land on top of it.
        super.draw(gl);
        gl.glEnable(GL10.GL_BLEND);
        // The source is added unscaled and the destination is scaled by one minus the source
        // alpha, which is the blend used for premultiplied-alpha textures.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        final SpriteAtlas atlas = GameImages.dialogImage;

        drawItem(gl, exitButton, atlas.getTextureId(), 0, 1.0f, 1.0f, 1.0f, 1.0f);

        // tile9 is always drawn, and tile10 is drawn over it only when the flag is on, so the same
        // 120-unit square shows both states.
        drawItemSizedTileRect(gl, this.debugToggleButton, this.buttonWidth, this.debugToggleButton.y, 120.00001f, 120.00001f, atlas.getTextureId(), atlas.tile9, 1, 1, 1, 1);
        if (this.debugOnMap) {
            drawItemSizedTileRect(gl, this.debugToggleButton, this.buttonWidth, this.debugToggleButton.y, 120.00001f, 120.00001f, atlas.getTextureId(), atlas.tile10, 1, 1, 1, 1);
        }
        drawItemCenterText(gl, this.debugLabel, this.debugToggleButton, GlRenderHelper.TextAlign.CENTER, 0, 0, 0, 0, 1);

        drawItemSizedTileRect(gl, this.gameToggleButton, this.buttonWidth, this.gameToggleButton.y, 120.00001f, 120.00001f, atlas.getTextureId(), atlas.tile9, 1, 1, 1, 1);
        // This is the same two-tile check as above, bound to the static game flag instead of
        // debugOnMap.
        if (debugFlag) {
            drawItemSizedTileRect(gl, this.gameToggleButton, this.buttonWidth, this.gameToggleButton.y, 120.00001f, 120.00001f, atlas.getTextureId(), atlas.tile10, 1, 1, 1, 1);
        }
        drawItemCenterText(gl, this.debugHint, this.gameToggleButton, GlRenderHelper.TextAlign.CENTER, 0, 0, 0, 0, 1);

        // Each button is drawn before its caption so that the text lies over the button.
        drawItem(gl, this.stageButton1, atlas.getTextureId(), 0, 1.0f, 1.0f, 1.0f, 1.0f);
        drawItemCenterText(gl, this.labelA, this.stageButton1, GlRenderHelper.TextAlign.CENTER, 0.03f, 1, 1, 1, 1);
        drawItem(gl, this.stageButton2, atlas.getTextureId(), 0, 1.0f, 1.0f, 1.0f, 1.0f);
        drawItemCenterText(gl, this.labelB, this.stageButton2, GlRenderHelper.TextAlign.CENTER, 0.03f, 1, 1, 1, 1);
        drawItem(gl, this.stageButton3, atlas.getTextureId(), 0, 1.0f, 1.0f, 1.0f, 1.0f);
        drawItemCenterText(gl, this.labelC, this.stageButton3, GlRenderHelper.TextAlign.CENTER, 0.03f, 1, 1, 1, 1);
        drawItem(gl, this.stageButton4, atlas.getTextureId(), 0, 1.0f, 1.0f, 1.0f, 1.0f);
        drawItemCenterText(gl, this.labelD, this.stageButton4, GlRenderHelper.TextAlign.CENTER, 0.03f, 1, 1, 1, 1);

        drawItem(gl, this.stageButton5, atlas.getTextureId(), 0, 1.0f, 1.0f, 1.0f, 1.0f);
        drawItemCenterText(gl, this.labelE, this.stageButton5, GlRenderHelper.TextAlign.CENTER, 0.03f, 1, 1, 1, 1);
        drawItem(gl, this.stageButton6, atlas.getTextureId(), 0, 1.0f, 1.0f, 1.0f, 1.0f);
        drawItemCenterText(gl, this.labelF, this.stageButton6, GlRenderHelper.TextAlign.CENTER, 0.03f, 1, 1, 1, 1);
        drawItem(gl, this.stageButton7, atlas.getTextureId(), 0, 1.0f, 1.0f, 1.0f, 1.0f);
        drawItemCenterText(gl, this.crashLabel, this.stageButton7, GlRenderHelper.TextAlign.CENTER, 0.03f, 1, 1, 1, 1);
        drawItem(gl, this.stageButton8, atlas.getTextureId(), 0, 1.0f, 1.0f, 1.0f, 1.0f);
        drawItemCenterText(gl, this.resetLabel, this.stageButton8, GlRenderHelper.TextAlign.CENTER, 0.03f, 1, 1, 1, 1);

        drawItem(gl, this.dataButton, atlas.getTextureId(), 0, 1.0f, 1.0f, 1.0f, 1.0f);
        drawItemCenterText(gl, this.dataSendLabel, this.dataButton, GlRenderHelper.TextAlign.CENTER, 0.03f, 1, 1, 1, 1);

        // Blending is switched off again so that later drawing starts with it disabled.
        gl.glDisable(GL10.GL_BLEND);
    }


    @Override
    protected void onPreUpdate() {
        // All twelve buttons advance once per update, the same set that reload resets.
        this.exitButton.advanceAnimation();
        this.debugToggleButton.advanceAnimation();
        this.gameToggleButton.advanceAnimation();
        this.stageButton1.advanceAnimation();
        this.stageButton2.advanceAnimation();
        this.stageButton3.advanceAnimation();
        this.stageButton4.advanceAnimation();
        this.stageButton5.advanceAnimation();
        this.stageButton6.advanceAnimation();
        this.stageButton7.advanceAnimation();
        this.stageButton8.advanceAnimation();
        this.dataButton.advanceAnimation();
    }

    @Override
    public void onBackPressed() {
        // Takes the same exit path as the exit button, but does nothing while the frame slides.
        if (!isAnimating())
            this.listener2.onChange(this, -1);
    }

    @Override
    protected void release() {
        // Invalidates the eleven cached captions; the buttons hold no TextCache and are left
        // untouched.
        this.debugLabel.invalidate();
        this.debugHint.invalidate();
        this.labelA.invalidate();
        this.labelB.invalidate();
        this.labelC.invalidate();
        this.labelD.invalidate();
        this.labelE.invalidate();
        this.labelF.invalidate();
        this.crashLabel.invalidate();
        this.resetLabel.invalidate();
        this.dataSendLabel.invalidate();
    }
}

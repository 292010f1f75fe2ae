/*
 * Shows a menu panel that frames a title and a pulsing play button next to an on-screen anchor
 * rectangle, with a bouncing arrow sprite drawn beside that anchor. bindTo sizes the frame from
 * the anchor and the screen, converts it into the panel's fixed 1376 by 1600 unit space, and
 * starts a slide-in from the bottom; draw reads those insets every frame. Touches and the back key
 * do nothing while the panel animates; otherwise a button click or back press reports 1 to the
 * action listener. moveToBottom slides the panel out, and onFrameOutEnd then tells the screen
 * handler. The listener, the handler and bindTo must be set first, since each is used without a
 * null check.
 */
package app.game.menu;

import android.content.Context;
import android.graphics.Typeface;

import com.talderix.nyanberplace.R;
import com.talderix.opengl.Coordinate;

import javax.microedition.khronos.opengles.GL10;

import app.gltext.AnimatedButton;
import app.gltext.BitmapRes;
import app.gltext.GlRenderHelper;
import app.gltext.GlSlidePanel;
import app.gltext.LayoutDirection;
import app.gltext.Language;
import app.gltext.TextCache;
import app.gltext.TextureRegion;
import app.images.GameImages;

public class MenuScreen2 extends GlSlidePanel {

    /**
     * Side length in panel units of each inner-border corner piece.
     */
    private final float iconSize = 180;

    private final int screenWidth;
    private final int screenHeight;
    private final TextCache titleLabel;
    private final TextCache subtitleLabel;
    private final AnimatedButton playButton;
    /**
     * Insets of the frame from the top, bottom, left and right sides of the 1376 by 1600 panel, in
     * panel units, set by bindTo.
     */
    private float topEdge;
    private float bottomEdge;
    private float leftEdge;
    private float rightEdge;
    /**
     * Screen rectangle the frame is laid out beside; null until bindTo, and draw reads it every
     * frame for the arrow.
     */
    private Coordinate anchor;
    private float centerX;
    private float centerY;
    /**
     * Screen-pixel size used for the gap between anchor and frame and for the arrow width: two
     * ninths of the width when wide, else of the height, so 1920 pixels gives about 426.7.
     */
    private final float unitSize;
    /**
     * Pulse counter that draw cycles from 0 to 65.
     */
    private int pulseFrame;
    private int frameCount;
    private LayoutDirection.Callback actionListener;
    private DrawCallback screenHandler;

    MenuScreen2(Context context, Typeface typeface, int screenWidth, int screenHeight) {
        super(context, screenWidth, screenHeight, 1376, 1600, 1f,
                new BitmapRes[]{GameImages.dialogImage, GameImages.gameImage});

        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        unitSize = (wide ? (float) screenWidth : screenHeight) * 2f / 9;
        float sharedTextHeight = GlRenderHelper.fitTextSizeByHeight(typeface, 140);
        // The title starts empty and gets its text and wrap width in bindTo; its size is 80% of
        // the subtitle's.
        titleLabel = createAlignedTextSprite("", sharedTextHeight * .8f, typeface, Language.fromCode(getString(R.string.language)), GlRenderHelper.LineAlign.LEFT, 800, 1f);
        subtitleLabel = createTextSprite(getString(R.string.lets_play), sharedTextHeight, typeface);

        playButton = new AnimatedButton(0, 0, AnimatedButton.ScaleBy.HEIGHT, 200, new TextureRegion[]{GameImages.dialogImage.midPanel4});
    }

    @Override
    public void onFrameOutEnd() {
        // Runs when the slide-out started by moveToBottom ends.
        screenHandler.onEnd(this, false);
    }

    /**
     * Every touch handler returns true, so touches are consumed even while animating, though the
     * button is then left alone.
     */
    @Override
    public boolean onTouchCancel(float x, float y) {
        if (!isAnimating()) {
            releaseItem(playButton);
        }
        return true;
    }

    @Override
    public boolean onTouchDown(float x, float y) {
        if (!isAnimating()) {
            pressItem(playButton, x, y);
        }
        return true;
    }

    @Override
    public boolean onTouchMove(float x, float y) {
        if (!isAnimating()) {
            dragItemOut(playButton, x, y);
        }
        return true;
    }

    @Override
    public boolean onTouchUp(float x, float y) {
        if (!isAnimating()) {
            if (clickItem(playButton, x, y)) {
                actionListener.onChange(this, 1);
            }
        }
        return true;
    }

    @Override
    protected void draw(GL10 gl) {
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // Outer nine-slice from a strip at x 1792 of a 2048 texture: columns of 110, 36 and 110
        // texels, rows of 80, 66 and 110; only the middle column and row stretch. The top row
        // starts frameEdge below topEdge, making it 80 units tall like its source row.
        float widthMargin = 110;
        float heightMargin = 110;
        float frameEdge = 30;

        final int red = 1, green = 1, blue = 1, alpha = 1;
        BitmapRes mainTexture;

        // Outer frame, drawn in nine slices
        drawFilledRect(gl, leftEdge + 0, topEdge + frameEdge, leftEdge + widthMargin, topEdge + heightMargin,
                (mainTexture = GameImages.dialogImage).getTextureId(),
                1792, 0, 110, 80, 2048, red, green, blue, alpha);
        drawFilledRect(gl, leftEdge + widthMargin, topEdge + frameEdge, 1376 - widthMargin - rightEdge, topEdge + heightMargin,
                mainTexture.getTextureId(),
                1902, 0, 36, 80, 2048, red, green, blue, alpha);
        drawFilledRect(gl, 1376 - widthMargin - rightEdge, topEdge + frameEdge, 1376 - rightEdge, topEdge + heightMargin,
                mainTexture.getTextureId(),
                1938, 0, 110, 80, 2048, red, green, blue, alpha);
        drawFilledRect(gl, leftEdge + 0, topEdge + heightMargin, leftEdge + widthMargin, 1600 - (bottomEdge + heightMargin),
                mainTexture.getTextureId(),
                1792, 80, 110, 66, 2048, red, green, blue, alpha);
        drawFilledRect(gl, leftEdge + widthMargin, topEdge + heightMargin, 1376 - widthMargin - rightEdge, 1600 - (bottomEdge + heightMargin),
                mainTexture.getTextureId(),
                1902, 80, 36, 66, 2048, red, green, blue, alpha);
        drawFilledRect(gl, 1376 - widthMargin - rightEdge, topEdge + heightMargin, 1376 - rightEdge, 1600 - (bottomEdge + heightMargin),
                mainTexture.getTextureId(),
                1938, 80, 110, 66, 2048, red, green, blue, alpha);
        drawFilledRect(gl, leftEdge + 0, 1600 - (bottomEdge + heightMargin), leftEdge + widthMargin, 1600 - bottomEdge,
                mainTexture.getTextureId(),
                1792, 146, 110, 110, 2048, red, green, blue, alpha);
        drawFilledRect(gl, leftEdge + widthMargin, 1600 - (bottomEdge + heightMargin), 1376 - widthMargin - rightEdge, 1600 - bottomEdge,
                mainTexture.getTextureId(),
                1902, 146, 36, 110, 2048, red, green, blue, alpha);
        drawFilledRect(gl, 1376 - widthMargin - rightEdge, 1600 - (bottomEdge + heightMargin), 1376 - rightEdge, 1600 - bottomEdge,
                mainTexture.getTextureId(),
                1938, 146, 110, 110, 2048, red, green, blue, alpha);

        // Inner border; the right and lower pieces reuse mirrored texture regions
        float iconLeft = leftEdge + frameEdge + 53;
        // The inner border sits 83 units (frameEdge plus 53) inside the outer edges; 1323 is 1376
        // minus 53, so iconRight mirrors iconLeft. iconBottom is measured from the top edge and
        // iconTop from the bottom edge.
        float iconRight = 1323 - (rightEdge + frameEdge);
        float iconBottom = topEdge + frameEdge + 53;
        float iconTop = 1600 - (bottomEdge + frameEdge + 53);
        float iconTopInner = 1600 - (bottomEdge + frameEdge + 53 + iconSize);
        drawFilledRect(gl, iconLeft, iconBottom, iconLeft + iconSize, iconBottom + iconSize,
                (mainTexture = GameImages.dialogImage).getTextureId(),
                1010, 730, 200, 200, 2048, red, green, blue, alpha);
        drawFilledRect(gl, iconLeft + iconSize, iconBottom, iconRight - iconSize, iconBottom + iconSize,
                mainTexture.getTextureId(),
                1170, 730, 40, 200, 2048, red, green, blue, alpha);
        // A negative source width reads the corner from x 1210 back to 1010, mirroring it
        // horizontally; negative heights below mirror vertically. Only the eight border pieces are
        // drawn, so the outer frame's middle slice shows through inside them.
        drawFilledRect(gl, iconRight - iconSize, iconBottom, iconRight, iconBottom + iconSize,
                mainTexture.getTextureId(),
                1210, 730, -200, 200, 2048, red, green, blue, alpha);
        drawFilledRect(gl, iconLeft, iconBottom + iconSize, iconLeft + iconSize, iconTopInner,
                mainTexture.getTextureId(),
                1010, 890, 200, 40, 2048, red, green, blue, alpha);
        drawFilledRect(gl, iconRight - iconSize, iconBottom + iconSize, iconRight, iconTopInner,
                mainTexture.getTextureId(),
                1210, 890, -200, 40, 2048, red, green, blue, alpha);
        drawFilledRect(gl, iconLeft, iconTopInner, iconLeft + iconSize, iconTop,
                mainTexture.getTextureId(),
                1010, 930, 200, -200, 2048, red, green, blue, alpha);
        drawFilledRect(gl, iconLeft + iconSize, iconTopInner, iconRight - iconSize, iconTop,
                mainTexture.getTextureId(),
                1170, 930, 40, -200, 2048, red, green, blue, alpha);
        drawFilledRect(gl, iconRight - iconSize, iconTopInner, iconRight, iconTop,
                mainTexture.getTextureId(),
                1210, 930, -200, -200, 2048, red, green, blue, alpha);

        drawTextAligned(gl, titleLabel, centerX, centerY,
                GlRenderHelper.TextAlign.CENTER, GlRenderHelper.VerticalAlign.CENTER,
                0,
                0.40625f, 0.359375f, 0.19921875f, 1);

        // Button alpha pulses up and down over a cycle of frames
        float glowProgress = (float) pulseFrame / 64;
        // glowProgress uses the value before this step; the counter runs 0 to 65 and wraps, a
        // 66-frame cycle.
        int pulseStep = pulseFrame > 64 ? 0 : pulseFrame + 1;
        pulseFrame = pulseStep;
        // Alpha climbs from 0.7 at frame 0 to 1.7 at frame 32, then falls: frames 16 and 48 both
        // give 1.2, frame 65 about 0.67.
        float alphaValue = glowProgress <= .5f ? glowProgress * 2 + .7f : 1 - (glowProgress - .5f) * 2 + .7f;
        // mainTexture still holds the dialog image from the inner border.
        drawItem(gl, playButton, mainTexture.getTextureId(), 0,
                1, 1, 1, alphaValue);
        drawItemCenterText(gl, subtitleLabel, playButton, GlRenderHelper.TextAlign.CENTER, .03f,
                1, 1, 1, alphaValue);

        float arrowCenterX = (anchor.left + anchor.right) / 2;
        boolean flipped = arrowCenterX < screenWidth / 2f;
        // The arrow goes on the anchor's side facing the screen centre: one anchor width right of
        // its centre for an anchor in the left half, else one width left, with a texture per side.
        float arrowLeft = flipped ? arrowCenterX + anchor.getWidth() : arrowCenterX - anchor.getWidth();
        float arrowCenterY = (anchor.top + anchor.bottom) / 2;
        TextureRegion arrowTexture = flipped ? GameImages.gameImage.sprite1224x408w200 : GameImages.gameImage.sprite1424x408wNeg200;
        float arrowHeight = unitSize * GameImages.gameImage.sprite1224x408w200.getHeightOverWidth();
        // sin(frameCount/5) repeats about every 31.4 frames and moves the arrow up to a tenth of
        // unitSize, 40 pixels for a unitSize of 400; the sign flips per side.
        float bounce = (float) (Math.sin(frameCount / 5f) * (0.1f * unitSize));
        float offset = flipped ? bounce : -bounce;
        // arrowRight is the quad's left x: minus half of unitSize centres the unitSize-wide quad
        // on arrowLeft plus the bounce, and arrowTop centres it vertically on the anchor.
        float arrowRight = arrowLeft - unitSize / 2 + offset;
        float arrowTop = arrowCenterY + arrowHeight / 2;
        GlRenderHelper.drawTextureBounds(gl,
                arrowRight, arrowTop,
                arrowRight + unitSize, arrowTop - arrowHeight,
                (mainTexture = GameImages.gameImage).getTextureId(), arrowTexture,
                red, green, blue, alpha);
        frameCount++;

        gl.glDisable(GL10.GL_BLEND);
    }

    @Override
    protected void onPreUpdate() {
        playButton.advanceAnimation();
    }

    public void moveToBottom() {
        super.startFrameOut(Side.BOTTOM);
    }

    public void setActionListener(LayoutDirection.Callback actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onBackPressed() {
        // Outside animations back acts like a button click, sending 1.
        if (!isAnimating()) {
            actionListener.onChange(this, 1);
        }
    }

    public void setScreenHandler(DrawCallback screenHandler) {
        this.screenHandler = screenHandler;
    }

    /**
     * Must run before the first draw; it also resets the button and restarts the slide-in, so a
     * second call re-lays out and replays the entrance.
     */
    public void bindTo(Coordinate anchor, String title) {
        this.anchor = anchor;
        float anchorCenterY = (anchor.top + anchor.bottom) / 2;
        float anchorCenterX = (anchor.left + anchor.right) / 2;

        float centerX, centerY, width, height;
        if (wide) {
            centerX = screenWidth / 2f;
            width = screenWidth * .8f;
            height = screenHeight / 2f * .9f;
            // Wide screens use 80% of the width and 45% of the height; centerY is half of
            // screenHeight plus anchor.top when the anchor centre is under half the height, else
            // half of anchor.bottom. Height 1080 and an anchor from 100 to 300 give centre 200, so
            // centerY 590.
            centerY = (anchorCenterY < screenHeight / 2f ? screenHeight + anchor.top : anchor.bottom) / 2;
        } else {
            centerY = screenHeight / 2f;
            height = screenHeight * .7f;
            if (anchorCenterX < screenWidth / 2f) {
                // Otherwise the frame takes 70% of the height and 80% of the space beside the
                // anchor after a unitSize gap, centred in it: width 1080, unitSize 426.7 and
                // anchor.right 200 give width about 362.7 and centerX about 853.3.
                width = (screenWidth - (anchor.right + unitSize)) * .8f;
                centerX = (screenWidth + (anchor.right + unitSize)) / 2;
            } else {
                width = (anchor.left - unitSize) * .8f;
                centerX = (anchor.left - unitSize) / 2;
            }
        }

        // toLocalX/Y would include the offset of the last slide-out; the layout is for the rest
        // position, where the panel is centred on the screen.
        float restX = (screenWidth - scaleToScreen(1376)) / 2;
        float restTop = (screenHeight + scaleToScreen(1600)) / 2;
        // restX and restTop place the resting panel in screen pixels, and dividing by
        // scaleToScreen(1) turns screen distances into panel units measured from them.
        float top = (restTop - (centerY + height / 2)) / scaleToScreen(1);
        float bottom = (restTop - (centerY - height / 2)) / scaleToScreen(1);
        float left = (centerX - width / 2 - restX) / scaleToScreen(1);
        float right = (centerX + width / 2 - restX) / scaleToScreen(1);
        this.topEdge = top;
        // draw works with insets, so bottom and right become distances from the 1600 and 1376
        // edges.
        this.bottomEdge = 1600 - bottom;
        this.leftEdge = left;
        this.rightEdge = 1376 - right;
        centerY = (top + bottom) / 2;
        centerX = (left + right) / 2;
        // The title sits a fifth of the frame height toward the top from the frame centre, the
        // button the same distance toward the bottom.
        float offsetY = (bottom - top) / 5;
        this.centerX = centerX;
        this.centerY = centerY - offsetY;

        titleLabel.text = title;
        // 360 equals the two 180-unit inner-border corners; 95% of the rest is the title's wrap
        // width.
        setWrapWidth(titleLabel, (right - left - 360) * .95f);
        titleLabel.invalidate();

        playButton.x = centerX;
        playButton.y = centerY + offsetY;
        playButton.reset();

        super.startFrameIn(Side.BOTTOM);
    }

    @Override
    protected void release() {
        titleLabel.invalidate();
        subtitleLabel.invalidate();
    }

}

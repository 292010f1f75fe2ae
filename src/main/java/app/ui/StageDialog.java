/*
 * Shows a slide-in stage-info panel: a randomly chosen decoration, a title taken from the stage
 * type, a subtitle string, a star count with an icon, and one pulsing button. setStage fills all
 * of these and slides the panel in from the left. A button release or a back press sends code 2 to
 * the LayoutDirection.Callback. markDismissed slides the panel out, and when that ends the draw
 * callback's onEnd receives the closing flag.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;

import com.talderix.nyanberplace.R;
import com.talderix.nyanberplace.core.App;

import javax.microedition.khronos.opengles.GL10;

import app.assets.Assets;
import app.game.GameConstants;
import app.game.menu.ButtonPanel;
import app.game.menu.MapStage;
import app.gltext.AnimatedButton;
import app.gltext.GlRenderHelper;
import app.gltext.GlSlidePanel;
import app.gltext.Language;
import app.gltext.LayoutDirection;
import app.gltext.TextCache;
import app.gltext.TextureRegion;
import app.images.CardLayout;
import app.images.GameImages;
import app.images.SpriteAtlas;
import app.util.AppUtils;

public class StageDialog extends BorderedFrame {

    /**
     * Font size that fits a 140-unit line; it is also the upper limit for the title size.
     */
    private final float textSize;
    private final float titleHeight;
    private final TextCache titleLabel, subtitleLabel, stageLabel;
    private final Typeface typeface;
    private final AnimatedButton button;
    private final Assets assets;

    private MapStage stage;
    /**
     * Holds a star count, not an image: all stars for WORLD_LOCK stages, otherwise the stars of
     * the stage's episode. It is drawn as a number.
     */
    private int stageIcon;
    /**
     * Set by markDismissed and passed to onEnd.
     */
    private boolean closing;

    private LayoutDirection.Callback listener;
    private GlSlidePanel.DrawCallback handler;

    /**
     * panelScale is the drawn height of panelFrame, chosen so that its longer side comes out at
     * 900.
     */
    private float panelScale;
    private TextureRegion panelFrame, subPanelFrame;

    /**
     * Counter for the button's glow pulse.
     */
    private int frameCounter;

    public StageDialog(Context context, Typeface typeface, int displayWidth, int displayHeight, Assets assets) {
        // The height argument is ButtonPanel.getFrameY of the display size, not the display height
        // itself.
        super(context, displayWidth, ButtonPanel.getFrameY(displayWidth, displayHeight),
                1280f, 1920f, 0.93f,
                GameImages.dialogImage, assets.numberFont.texture, GameImages.informationImage);

        final SpriteAtlas atlas = GameImages.dialogImage;
        this.assets = assets;
        this.typeface = typeface;

        titleHeight = 140;

        textSize = GlRenderHelper.fitTextSizeByHeight(typeface, titleHeight);

        Language lang = Language.fromCode(getString(R.string.language));

        titleLabel = createAlignedTextSprite("", textSize, typeface, lang, GlRenderHelper.LineAlign.CENTER, 1080, 1.0f);

        subtitleLabel = createAlignedTextSprite("", textSize * 0.8f, typeface, lang, GlRenderHelper.LineAlign.CENTER, 900, 1.0f);

        stageLabel = createTextSprite(getString(R.string.title_stage), textSize, typeface);

        // The only button, centred at (640, 1660).
        button = new AnimatedButton(640, 1660, AnimatedButton.ScaleBy.HEIGHT, 200,
                atlas.midPanel4);

        setHidden(true);
        setColor(FrameColor.BLUE);
    }

    public void markDismissed() {
        // closing is set before the slide-out starts so that onFrameOutEnd can report it.
        closing = true;
        super.startFrameOut(GlSlidePanel.Side.LEFT);
    }

    public MapStage getStage() {
        return stage;
    }

    public void setListener(LayoutDirection.Callback listener) {
        this.listener = listener;
    }

    public void setHandler(GlSlidePanel.DrawCallback handler) {
        this.handler = handler;
    }

    public void setStage(MapStage inStage) {
        stage = inStage;

        CardLayout.Side side = CardLayout.Side.BELOW;
        // A new panel, and its matching sub-panel region, is picked at random for the BELOW side
        // on every call.
        CardLayout.Panel panel = CardLayout.Slot.randomPanelFor(side);
        panelFrame = panel.region;
        subPanelFrame = panel.mode.regionFor(side);
        // A 200x100 region gives panelScale 450 and draws 900 wide; a 100x200 region gives 900 and
        // draws 450 wide.
        panelScale = panelFrame.width >= panelFrame.height ? 900 * panelFrame.getHeightOverWidth() : 900;

        titleLabel.text = stage.stageType.getDescription(getContext(), stage);

        // Fits the title into a 1070 width, but never larger than textSize; a short title keeps
        // textSize.
        float size = GlRenderHelper.fitTextSizeByWidth(titleLabel.text, typeface, 1070);
        setTextSize(titleLabel, size < textSize ? size : textSize);

        // Episodes with index above 3 get one of the eight star strings at random; lower episodes
        // always get star_1.
        if(stage.episode.index > 3) {
            subtitleLabel.text = getString(AvatarId.randomIcon());
        } else {
            subtitleLabel.text = getString(AvatarId.getResId(AvatarId.ICON_1));
        }

        titleLabel.invalidate();
        subtitleLabel.invalidate();

        // Star count shown on the strip, from all stars or from this episode only.
        if (stage.stageType == GameConstants.StageType.WORLD_LOCK) {
            stageIcon = App.getInstanceOrThrow().getMapData().countAllStars();
        } else {
            stageIcon = App.getInstanceOrThrow().getMapData().countStarsByEpisode(stage.episode);
        }
        button.reset();
        // Always enters from the left.
        super.startFrameIn(GlSlidePanel.Side.LEFT);
    }

    @Override
    public void onFrameOutEnd() {
        // Passes true only after markDismissed.
        handler.onEnd(this, closing);
    }

    @Override
    public boolean onTouchCancel(float x, float y) {
        // There is no hit test apart from the button itself, so every touch is consumed.
        if (!isAnimating()) {
            releaseItem(button);
        }
        return true;
    }

    @Override
    public boolean onTouchDown(float x, float y) {
        if (!isAnimating()) {
            pressItem(button, x, y);
        }
        return true;
    }

    @Override
    public boolean onTouchMove(float x, float y) {
        if (!isAnimating()) {
            dragItemOut(button, x, y);
        }
        return true;
    }

    @Override
    public boolean onTouchUp(float x, float y) {
        if (!isAnimating()) {
            if (clickItem(button, x, y)) {
                listener.onChange(this, 2); // button press
            }
        }
        return true;
    }

    @Override
    protected void draw(GL10 gl) {
        super.draw(gl);

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        final SpriteAtlas atlas = GameImages.dialogImage;

        // panelFrame is drawn centred at y 750 with height panelScale and a width that keeps the
        // region's aspect ratio.
        float sv = 750, tw = panelScale * panelFrame.getWidthOverHeight(), th = panelScale;

        drawTileRect(gl, 640, sv, tw, th,
                GameImages.informationImage.getTextureId(), panelFrame, 1, 1, 1, 1);

        // With titleHeight 140, the title's top edge sits at 260 - 70 = 190.
        drawTextAligned(gl, titleLabel, 640, 260 - titleHeight/2, GlRenderHelper.TextAlign.CENTER, GlRenderHelper.VerticalAlign.TOP,
                0, 0.40625f, 0.359375f, 0.19921875f, 1);

        drawTileRect(gl, 640, 1040, 1000, 500,
                GameImages.informationImage.getTextureId(), subPanelFrame, 1, 1, 1, 1);

        // The subtitle sits 80 below the centre of the 1000x500 sub-panel at 1040.
        drawTextAligned(gl, subtitleLabel, 640, 1040 + 80, GlRenderHelper.TextAlign.CENTER, GlRenderHelper.VerticalAlign.CENTER,
                0, 0.40625f, 0.359375f, 0.19921875f, 1);

        float x = 640;
        float y = 1425;
        float w = 600;
        float h = 200;

        // A strip at y 1425 holds the star count at x 620 and the icon4 tile at x 840.
        drawTopStrip(gl, 640, y, w, h, atlas.getTextureId(), 1);

        float x2 = x - 20;

        drawIconMirrored(gl, x2, y, 112, 112, assets.numberFont, stageIcon, true, GlRenderHelper.NumberAlign.CENTER, true,
                0.03f, 1, 1, 1, 1);

        float x3 = x + 200;

        drawTileRect(gl, x3, y, 140, 140, atlas.getTextureId(), atlas.icon4, 1, 1, 1, 1);

        // The same cycle as the unlock dialog: alpha goes from 0.7 up to 1.7 at count 32 and back,
        // and the counter resets after reading 65.
        float alpha = 1, mod = 64;//glowing button

        float f = ((float) frameCounter) / mod;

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

        drawItem(gl, button, atlas.getTextureId(), 0, 1, 1, 1, alpha);

        drawItemCenterText(gl, stageLabel, button, GlRenderHelper.TextAlign.CENTER, 0.03f, 1, 1, 1, alpha);

        gl.glDisable(GL10.GL_BLEND);
    }

    @Override
    protected void onPreUpdate() {
        // Steps the button's press animation once per update.
        button.advanceAnimation();
    }

    @Override
    public void onBackPressed() {
        if (!isAnimating()) {
            // Back sends the same code 2 as the button, so the listener cannot tell the two apart.
            listener.onChange(this, 2);
        }
    }

    @Override
    protected void release() {
        // Invalidates the cached text of all three labels.
        titleLabel.invalidate();
        subtitleLabel.invalidate();
        stageLabel.invalidate();
    }

    /**
     * Maps eight constants to the star_1 to star_8 string resources. randomIcon picks any of the
     * eight with equal chance, and getResId returns the id of a given constant.
     */
    private enum AvatarId {
        ICON_1(R.string.star_1),
        ICON_2(R.string.star_2),
        ICON_3(R.string.star_3),
        ICON_4(R.string.star_4),
        ICON_5(R.string.star_5),
        ICON_6(R.string.star_6),
        ICON_7(R.string.star_7),
        ICON_8(R.string.star_8);

        private final int resId;

        AvatarId(int resId) {
            this.resId = resId;
        }

        static int randomIcon() {
            StageDialog.AvatarId[] values = StageDialog.AvatarId.values();
            return values[AppUtils.random.nextInt(values.length)].resId;
        }

        static int getResId(StageDialog.AvatarId id) {
            return id.resId;
        }
    }
}//end StageDialog

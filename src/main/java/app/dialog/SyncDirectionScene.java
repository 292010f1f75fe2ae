/*
 * Shows a sync dialog on a bordered GL frame that states a sync direction and offers a preference
 * toggle plus two choice buttons. The owner sets a listener and a presenter, then calls
 * applyDirection. That call picks the header text, resets the buttons and slides the frame in, and
 * draw picks the header image from the stored direction. A tap on the left button flips
 * cloudPreferred and saves it, and the middle and right buttons report 1 and 2 to the listener.
 * refreshLayout hands the stored direction and state back to the presenter before sliding out, and
 * every input handler ignores events while the frame animates.
 */
package app.dialog;

import app.gameservices.SyncDirection;

import app.zenvadex.ConfigListener;
import app.zenvadex.RemoteConfig;

import app.gltext.AnimatedButton;
import app.gltext.AnimatedButton.ScaleBy;
import app.gltext.GlRenderHelper;
import app.gltext.GlRenderHelper.LineAlign;
import app.gltext.GlRenderHelper.TextAlign;
import app.gltext.GlRenderHelper.VerticalAlign;
import app.gltext.GlSlidePanel.Side;
import app.gltext.Language;
import app.gltext.LayoutDirection;
import app.gltext.TextCache;
import app.gltext.TextureRegion;

import app.images.GameImages;

import app.ui.BorderedFrame;
import app.ui.BorderedFrame.FrameColor;

import android.content.Context;
import android.graphics.Typeface;

import com.talderix.nyanberplace.R;
import com.talderix.nyanberplace.core.Pref;

import javax.microedition.khronos.opengles.GL10;

public class SyncDirectionScene extends BorderedFrame {

    private ConfigListener presenter;
    private final TextCache headerLabel;
    private final TextCache subtitleLabel;
    private final TextCache leftCaption;
    private final TextCache rightCaption;

    private final AnimatedButton leftButton;
    private final AnimatedButton middleButton;
    private final AnimatedButton rightButton;

    private LayoutDirection.Callback listener;
    /**
     * Set by applyDirection; draw reads it to choose the header image, and refreshLayout passes it
     * to the presenter.
     */
    private SyncDirection direction;
    private RemoteConfig syncState;
    /**
     * Starts true for each new scene and is flipped by the left button; while it is true, draw
     * layers an extra frame on that button.
     */
    private boolean cloudPreferred = true;

    SyncDirectionScene(Context context, Typeface subtitlePaint, Typeface paint, int width, int height) {
        super(context, width, height, 1280f, 1920f, 0.93f, GameImages.dialogImage);
        float standardTextSize = GlRenderHelper.fitTextSizeByHeight(subtitlePaint, 140f);
        float headerTextSize = GlRenderHelper.fitTextSizeByHeight(paint, 140f);
        Language language = Language.fromCode(getString(R.string.language));
        LineAlign alignLeft = LineAlign.LEFT;

        // Header text starts empty and is filled in by applyDirection.
        headerLabel = createAlignedTextSprite("", headerTextSize * 0.65f, paint, language, alignLeft, 980f, 1.1f);
        subtitleLabel = createAlignedTextSprite(getString(R.string.sync_scene_title), headerTextSize * 0.55f, paint, language, alignLeft, 800f, 0.9f);
        // In draw, the cloud-to-local caption is placed on the middle button and the
        // local-to-cloud caption on the right one.
        leftCaption = createTextSprite(getString(R.string.sync_option_cloud_to_local), standardTextSize, subtitlePaint);
        rightCaption = createTextSprite(getString(R.string.sync_option_local_to_cloud), standardTextSize, subtitlePaint);

        ScaleBy scaleByHeight = ScaleBy.HEIGHT;

        TextureRegion leftInactive = GameImages.dialogImage.tile9;
        TextureRegion leftActive = GameImages.dialogImage.tile10;
        TextureRegion[] frames = {
                leftInactive,
                leftActive
        };
        leftButton = new AnimatedButton(300f, 1240f, scaleByHeight, 120.00001f, frames);
        leftButton.dirty = LayoutDirection.ltrLayout;

        TextureRegion middleNormal = GameImages.dialogImage.midPanel4;
        TextureRegion[] frames2 = {middleNormal};
        // The middle and right buttons share one texture region and differ only in vertical
        // position.
        middleButton = new AnimatedButton(640f, 1440f, scaleByHeight, 200f, frames2);

        TextureRegion rightNormal = GameImages.dialogImage.midPanel4;
        TextureRegion[] frames3 = {rightNormal};
        rightButton = new AnimatedButton(640f, 1660f, scaleByHeight, 200f, frames3);
        setContentScale(0.5f);
        setDoubled(true);
        setColor(FrameColor.BEIGE);
    }

    void alignTopLayout() {
        super.startFrameOut(Side.TOP);
    }

    void refreshLayout() {
        // presenter must be set, and applyDirection called first, because direction and syncState
        // are passed on unchecked.
        presenter.onConfigChanged(direction, syncState);
        super.startFrameOut(Side.TOP);
    }

    public void setListener(LayoutDirection.Callback listener) {
        this.listener = listener;
    }

    void setPresenter(ConfigListener presenter) {
        this.presenter = presenter;
    }

    public void applyDirection(SyncDirection direction, RemoteConfig syncState) {
        this.direction = direction;
        this.syncState = syncState;

        // Only the two listed directions change the header. Any other value keeps the previous
        // text, and a null direction throws from the switch.
        switch (direction) {
            case LOCAL_TO_CLOUD:
                headerLabel.text = getString(R.string.sync_header_local_to_cloud);
                break;
            case CLOUD_TO_LOCAL:
                headerLabel.text = getString(R.string.sync_header_cloud_to_local);
                break;
        }
        // The header cache is invalidated after its text changes, so the new string is rendered.
        headerLabel.invalidate();

        // Button states from an earlier showing are cleared before the frame slides in.
        leftButton.reset();
        middleButton.reset();
        rightButton.reset();

        setAlpha(1.0f);
        super.startFrameIn(Side.TOP);
    }

    @Override
    public boolean onTouchCancel(float x, float y) {
        if (isAnimating()) {
            return true;
        }
        // Short-circuit order: the middle button is tried only if the left one had nothing to
        // release, and the right only if neither did.
        if (!releaseItem(this.leftButton) && !releaseItem(this.middleButton)) {
            releaseItem(this.rightButton);
        }
        return true;
    }

    @Override
    public boolean onTouchDown(float x, float y) {
        if (isAnimating()) {
            return true;
        }
        // At most one button takes the press, checked left, then middle, then right.
        if (!pressItem(this.leftButton, x, y) && !pressItem(this.middleButton, x, y)) {
            pressItem(this.rightButton, x, y);
        }
        return true;
    }

    @Override
    public boolean onTouchMove(float x, float y) {
        if (isAnimating()) {
            return true;
        }
        // Same left, middle, right order, so only the first button that reports a drag-out is
        // handled.
        if (!dragItemOut(this.leftButton, x, y) && !dragItemOut(this.middleButton, x, y)) {
            dragItemOut(this.rightButton, x, y);
        }
        return true;
    }

    @Override
    public boolean onTouchUp(float x, float y) {
        if (isAnimating()) {
            return true;
        }
        // One click is handled per lift: the left toggle, else middle with result 1, else right
        // with result 2.
        if (clickItem(this.leftButton, x, y)) {
            cloudPreferred = !cloudPreferred;
            // Saved under key PrCH on every flip, so two taps leave true saved again.
            Pref.get(getContext()).saveBoolean("PrCH", cloudPreferred);
        } else if (clickItem(this.middleButton, x, y)) {
            // listener must be set before any click on the middle or right button.
            listener.onChange(this, 1);
        } else if (clickItem(this.rightButton, x, y)) {
            listener.onChange(this, 2);
        }
        return true;
    }

    @Override
    protected void draw(GL10 gl) {
        super.draw(gl);

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        TextureRegion headerRegion = GameImages.dialogImage.panel6;
        // CLOUD_TO_LOCAL uses panel5; any other direction, including null before applyDirection,
        // uses panel6.
        if (direction == SyncDirection.CLOUD_TO_LOCAL) {
            headerRegion = GameImages.dialogImage.panel5;
        }
        float h2 = 300f;
        // Width follows the region's aspect ratio at a fixed height of 300, so a region twice as
        // wide as tall draws 600 by 300.
        float w2 = h2 * headerRegion.getWidthOverHeight();
        drawTileRect(gl, 640f, 300f, w2, h2, GameImages.dialogImage.getTextureId(), headerRegion, 1f, 1f, 1f, 1f);

        this.drawTextAligned(gl, headerLabel, 640f, 460f, TextAlign.CENTER, VerticalAlign.TOP, 0f, 0.40625f, 0.359375f, 0.19921875f, 1f);

        // The left button is drawn once with index 1, then again with index 2 on top while
        // cloudPreferred is true.
        drawItem(gl, this.leftButton, GameImages.dialogImage.getTextureId(), 1, 1f, 1f, 1f, 1f);

        if (cloudPreferred) {
            drawItem(gl, this.leftButton, GameImages.dialogImage.getTextureId(), 2, 1f, 1f, 1f, 1f);
        }

        // The subtitle is left-aligned 100 units right of the left button's x and vertically
        // centred on its y.
        this.drawTextAlignedMirrored(gl, subtitleLabel, this.leftButton.x + 100f, this.leftButton.y, TextAlign.LEFT, VerticalAlign.CENTER, 0f, 0.40625f, 0.359375f, 0.19921875f, 1f);

        drawItem(gl, this.middleButton, GameImages.dialogImage.getTextureId(), 0, 1.0f, 1f, 1f, 1f);

        drawItemCenterText(gl, leftCaption, this.middleButton, TextAlign.CENTER, 0.03f, 1.0f, 1f, 1f, 1f);

        drawItem(gl, this.rightButton, GameImages.dialogImage.getTextureId(), 0, 1.0f, 1f, 1f, 1f);

        drawItemCenterText(gl, rightCaption, this.rightButton, TextAlign.CENTER, 0.03f, 1.0f, 1f, 1f, 1f);

        gl.glDisable(GL10.GL_BLEND);
    }

    @Override
    protected void onPreUpdate() {
        leftButton.advanceAnimation();
        middleButton.advanceAnimation();
        rightButton.advanceAnimation();
    }

    @Override
    protected void release() {
        headerLabel.invalidate();
        subtitleLabel.invalidate();
        leftCaption.invalidate();
        rightCaption.invalidate();
    }
}

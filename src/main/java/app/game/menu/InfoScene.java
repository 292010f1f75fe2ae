/*
 * Shows a tutorial info dialog inside a bordered frame drawn with OpenGL: a title, a scrollable
 * message and one button that closes it. The constructor builds the cached texts and the button
 * and leaves the frame hidden. layoutButton then sets the scroll range from the message height and
 * starts the frame-in from the top. Touch handlers ignore input while the frame animates and
 * always consume the event. A button tap or a back press reports -1 to the listener, which must be
 * set before then.
 */
package app.game.menu;

import static app.gltext.LayoutDirection.ltrLayout;
import static app.gltext.GlRenderHelper.fitTextSizeByHeight;

import android.content.Context;
import android.graphics.Typeface;

import com.talderix.nyanberplace.R;

import javax.microedition.khronos.opengles.GL10;

import app.gltext.AnimatedButton;
import app.gltext.LayoutDirection.Callback;
import app.gltext.GlSlidePanel.CachedText;
import app.gltext.GlSlidePanel.Orientation;
import app.gltext.GlSlidePanel.Side;
import app.gltext.Language;
import app.gltext.TextCache;
import app.gltext.GlRenderHelper.LineAlign;
import app.gltext.GlRenderHelper.TextAlign;
import app.gltext.GlRenderHelper.VerticalAlign;
import app.images.GameImages;
import app.images.SpriteAtlas;
import app.ui.BorderedFrame;

public class InfoScene extends BorderedFrame {
	private final AnimatedButton button;
	private final TextCache titleText;
	private final CachedText messageText;
	
	private Callback listener;
	
	/**
	 * Top of both the scroll window and the message text: 260 + 240 = 500, which puts the body
	 * below the title drawn at y 260.
	 */
	private final float buttonY;
	
	InfoScene(Context context, Typeface res, Typeface widerRes, int screenWidth, int screenHeight) {
		super(context, screenWidth, screenHeight, 1280, 1920, 0.93f, GameImages.dialogImage);
		
		final SpriteAtlas dialogImage = GameImages.dialogImage;
		
		final float fontSize = fitTextSizeByHeight(res, 140);
		final float messageFontSize = fitTextSizeByHeight(widerRes, 140);
		Language lang = Language.fromCode(getString(R.string.language));
		titleText = createTextSprite(getString(R.string.tutorial_info_title), fontSize, res);
		messageText = createAlignedLabel(getString(R.string.tutorial_info_body),
				messageFontSize * 0.65f, 
				widerRes, 
				lang, LineAlign.LEFT, 940, 1.1f);
		
		button = new AnimatedButton(1180, 100, AnimatedButton.ScaleBy.HEIGHT, 200,
				dialogImage.tile3,
				dialogImage.tile7);
		button.dirty = ltrLayout;
		
		buttonY = 260 + 240;
		
		setOrientation(Orientation.VIRTICAL);
		setHidden(true);
		setColor(FrameColor.BLUE);
	}
	
	public void showTop() {
		super.startFrameOut(Side.TOP);
	}
	
	public void setListener(Callback listener) {
		this.listener = listener;
	}
	
	/**
	 * Run this before showing the panel. The scroll window spans y 500 to 1740, which is 1240
	 * units, so a message 1500 high gives a max scroll of 260.
	 */
	public void layoutButton() {
		final float textHeight = measureText(messageText);
		
		setVerticalStart(buttonY);
		setVerticalEnd(1740);
		setMaxScroll(textHeight - (1740 - buttonY));
		
		button.reset();
		setAlpha(1);
		super.startFrameIn(Side.TOP);
	}

	@Override
	public boolean onTouchCancel(float x, float y) {
		if (!isAnimating()) {
			stopDrag();
			releaseItem(button);
		}
		return true;
	}

	@Override
	public boolean onTouchDown(float x, float y) {
		if (!isAnimating()) {
			setTouchStart(x, y);
			pressItem(button, x, y);
		}
		return true;
	}

	@Override
	public boolean onTouchMove(float x, float y) {
		if (!isAnimating()) {
			// When onDrag reports true, the touch counts as a drag and the held button press is
			// released.
			if (onDrag(x, y)) {
				releaseItem(button);
			}
			dragItemOut(button, x, y);
		}
		return true;
	}
	
	@Override
	public boolean onTouchUp(float x, float y) {
		if (!isAnimating()) {
			releaseFling(x, y);
			if (clickItem(button, x, y)) {
				// Sends the same -1 that onBackPressed sends, so both ways out reach the listener
				// alike.
				listener.onChange(this, -1);
			}
		}
		return true;
	}

	@Override
	protected void draw(GL10 gl) {
		super.draw(gl);

		gl.glEnable(GL10.GL_BLEND);
		// Premultiplied-alpha blending: the source colour is added as is, and the destination is
		// scaled by one minus the source alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		final SpriteAtlas dialogImage = GameImages.dialogImage;
		drawItem(gl, button, dialogImage.getTextureId(), 
				0, 
				1, 1, 1, 1);
		drawTextCentered(gl, titleText, 640, 260, TextAlign.CENTER,
				0,
				0.40625f, 0.359375f, 0.19921875f, 1);
		
		drawLabelCentered(gl, messageText, 640, buttonY, TextAlign.CENTER, VerticalAlign.TOP,
				0, 
				0.40625f, 0.359375f, 0.19921875f, 1);
		
		drawScrollBarMirrored(gl, 1160, 10, 
				0.8f, 
				0, 0.8f, 0.5f);

		gl.glDisable(GL10.GL_BLEND);
	}

	@Override
	protected void onPreUpdate() {
		button.advanceAnimation();
	}
	
	@Override
	public void onBackPressed() {
		if (!isAnimating()) {
			listener.onChange(this, -1);
		}
	}

	@Override
	protected void release() {
		titleText.invalidate();
		messageText.invalidate();
	}
}

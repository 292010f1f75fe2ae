/*
 * Shows a framed error dialog with a scrolling message, two spinning background squares, bursts of
 * particles and one OK button at a fixed position. showError fills in the message, sets the scroll
 * range, resets the button, frame counter and shared particle pool, then slides the frame in from
 * the left. Touches are ignored while the frame animates; otherwise they scroll the text or press
 * the button, and a completed tap calls the listener from setListener with value 1. reportAndExit
 * sends the error report and slides the frame out.
 */
package app.dialog;

import com.talderix.nyanberplace.R;
import android.content.Context;
import android.graphics.Typeface;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import app.effects.Effects;
import app.gltext.AnimatedButton;
import app.gltext.Easing;
import app.gltext.GlRenderHelper;
import app.gltext.LayoutDirection;
import app.gltext.Language;
import app.gltext.Particle;
import app.gltext.TextCache;
import app.images.GameImages;
import app.report.ErrorReporter;
import app.ui.BorderedFrame;
import app.util.AppUtils;

class ErrorScreen extends BorderedFrame {

	private final TextCache footer;
	/**
	 * Must be set before the OK button can be tapped, since onTouchUp calls it without a null
	 * check.
	 */
	private LayoutDirection.Callback listener20;
	private final AnimatedButton panel;
	private final CachedText messageText;
	private final float messageY;
	public enum ErrorType{
		CRASH,
		OTHER
	}
	private int frameCounter7;
	private int errorCode;


	ErrorScreen(Context context, Typeface regularFont, int width, int height) {
		super(context, width, height, 1280, 1920, 0.93f, GameImages.dialogImage, GameImages.informationImage, GameImages.particlesImage);

		float titleItemsTextSize = GlRenderHelper.fitTextSizeByHeight(regularFont, 140);
		float downsize = 0.8f;
		// The message uses 80% of the size that fits 140 units of height; the OK label uses the
		// full size.
		messageText = createAlignedLabel("", titleItemsTextSize*downsize, regularFont, Language.fromCode(getString(R.string.language)), GlRenderHelper.LineAlign.LEFT, 1000, 1);
		footer= createTextSprite(getString(R.string.ok),titleItemsTextSize, regularFont);
		
		panel = new AnimatedButton(640, 1700, AnimatedButton.ScaleBy.HEIGHT, 200, GameImages.dialogImage.midPanel4);
		messageY = 740;
		setOrientation(Orientation.VIRTICAL);
		setContentScale(0.5f);
		setDoubled(true);
		setColor(BorderedFrame.FrameColor.BEIGE);
	}
	
	
	/**
	 * Adds five particles at random offsets within 250 units of the given point, each 30 to 109
	 * units in size, rotating at -6 to 5, fading at 0.3 to 0.8 and living 40 to 59 frames.
	 */
	private void spawnParticles(float dialogX, float dialogY) {
		Random rand = AppUtils.random;
		for(int i=0; i<5; i++){
			float x = dialogX +  rand.nextInt(500) - 250;
			float y = dialogY + rand.nextInt(500) - 250;
			float scale = 30+rand.nextInt(80);
			float scalingSpeed = 1 + rand.nextFloat() / 100;
			float rotationSpeed = (rand.nextInt(12) - 6);
			float alphaSpeed = (0.3f + rand.nextInt(6)/10.f);
			int lifetime = 40 + rand.nextInt(20);
			Particle[] particles = Effects.pool.getParticles();
			Particle.spawnInRect(particles, GameImages.particlesImage.icon1, x, y, scale, Easing.ZERO, Easing.ZERO, 0, 0, scalingSpeed, 10, 0, rotationSpeed, Easing.OUT_CUBIC, Easing.OUT_CUBIC, 1, 1, 1, alphaSpeed, 0, lifetime);
		}
	}
	
	

	/**
	 * Reports the code stored by showError, so that call should come first; the dialog then slides
	 * out to the left.
	 */
	void reportAndExit() {
		ErrorReporter.report(3, errorCode);
		super.startFrameOut(Side.LEFT);
	}

	public void setListener(LayoutDirection.Callback listener) {
		this.listener20 = listener;
	}


	public void showError(ErrorType errorType, int errorCode, String message) {
		this.errorCode = errorCode;
		switch (errorType){

			// The formatted strings receive 3 and the stored code, the same two values
			// reportAndExit passes to the reporter.
			case CRASH: messageText.text = getFormattedString(R.string.dialog_error_title_crash_format, 3, this.errorCode);
				break;
			// A null message falls back to the default text before the code is appended.
			case OTHER: if (message == null) message = getString(R.string.dialog_error_title_other_default);
				messageText.text = message + getFormattedString(R.string.dialog_error_title_other_format, 3, this.errorCode);
				break;
		}

		// Refreshes the cache so the new text, not the previous message, is measured and drawn.
		messageText.invalidate();

		float sizeByWidth = measureText(messageText);

		setVerticalStart(messageY);
		setVerticalEnd(1580);
		// The visible window runs from 740 to 1580, 840 units; a message 1000 units tall gives a
		// scroll range of 160, and a shorter one a negative value.
		float maxScroll = sizeByWidth - (1580 - messageY);
		setMaxScroll(maxScroll);
		panel.reset();
		frameCounter7 = 0;
		// Clearing the shared pool removes particles left over from other screens; with the
		// counter at 0 the next draw starts a fresh burst.
		Effects.pool.clear();
		super.startFrameIn(Side.LEFT);
	}





	@Override
	public boolean onTouchCancel(float touchX, float touchY) {
		// Touch events are consumed but ignored during the slide, so the button cannot fire
		// mid-animation.
		if (isAnimating()) return true;
		stopDrag();
		releaseItem(panel);
		return true;
	}


	@Override
	public boolean onTouchDown(float touchX, float touchY) {
		if (isAnimating()) return true;
		setTouchStart(touchX, touchY);
		pressItem(panel, touchX, touchY);
		return true;
	}


	@Override
	public boolean onTouchMove(float touchX, float touchY) {
		if (isAnimating()) return true;
		// When onDrag reports a drag, the press on the button is dropped so a scroll does not end
		// in a click.
		if (onDrag(touchX, touchY)) {
			releaseItem(panel);
		}
		dragItemOut(panel, touchX, touchY);
		return true;
	}


	@Override
	public boolean onTouchUp(float touchX, float touchY) {
		if (isAnimating()) return true;
		releaseFling(touchX, touchY);
		// The listener fires only when the release lands on the button.
		if(clickItem(panel, touchX, touchY)) {
			listener20.onChange(this, 1);
		}
		return true;
	}
	
	

	@Override
	protected void draw(GL10 gl) {
		super.draw(gl);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		float centerX = 640;
		float centerY = 420;
		int angle = frameCounter7;
		float backgroundWidth = 800;
		float backgroundHeight = 800;
		float alphaLayer1 = 0.5f;

		// Two translucent copies of the same square turn in opposite directions at half and a
		// third of the frame count, making a slow counter-rotating pattern.
		drawTexture(gl, 
				centerX, centerY, backgroundWidth, backgroundHeight, 
				angle / 2f, GameImages.dialogImage.getTextureId(), GameImages.dialogImage.square4, 1, 1, 1, alphaLayer1);
		drawTexture(gl, 
				centerX, centerY, backgroundWidth, backgroundHeight,
				-angle / 3f, GameImages.dialogImage.getTextureId(), GameImages.dialogImage.square4, 1, 1, 1, alphaLayer1);

		float symbolSize = 700;
		drawTileRect(gl, 640, 420, symbolSize, symbolSize, GameImages.informationImage.getTextureId(), GameImages.informationImage.leftPanel.region, 1, 1, 1, 1);
		int frameDuration = 20;
		// a new burst of particles every frameDuration frames
		if (angle % frameDuration == 0) {
			spawnParticles(centerX, centerY);
		}
		// Incremented after the check, so bursts fall on counts 0, 20, 40 and so on.
		frameCounter7++;
		drawParticles(gl, Effects.pool.getParticles(), GameImages.particlesImage.getTextureId(), 1);
		
		drawLabelCentered(gl, messageText, 640, messageY, GlRenderHelper.TextAlign.CENTER, GlRenderHelper.VerticalAlign.TOP, 0, 0.40625f, 0.359375f, 0.19921875f, 1);
		float scrollBarY = 10;
		float scrollBarWidth = 0.8f;
		drawScrollBarMirrored(gl, 1160, scrollBarY, scrollBarWidth, 0, 0.8f, 0.5f);
		drawItem(gl, panel, GameImages.dialogImage.getTextureId(), 0, 1, 1, 1, 1);
		drawItemCenterText(gl, footer, panel, GlRenderHelper.TextAlign.CENTER, 0.03f, 1, 1, 1, 1);
		gl.glDisable(GL10.GL_BLEND);
	}



	@Override
	protected void onPreUpdate() {
		// Advances the button's press animation once per update.
		panel.advanceAnimation();
	}
	
	@Override
	protected void release() {
		messageText.invalidate();
		footer.invalidate();
	}
}

/*
 * Shows a dialog asking the player to update, with a title, a message supplied by the caller, a
 * corner button and a pulsing bottom banner labelled with the "later" text. show() fills the
 * message, enables or disables the corner button and slides the frame in from the top. The four
 * touch handlers check the corner button first and the banner second, and report clicks to the
 * listener as -1 for the corner and +1 for the banner. The back key reports -1 or +2, depending on
 * whether the corner button is enabled.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Typeface;

import app.game.GameUtils;
import app.gltext.AnimatedButton;
import app.gltext.AnimatedButton.ScaleBy;
import app.gltext.GlRenderHelper;
import app.gltext.GlRenderHelper.LineAlign;
import app.gltext.GlRenderHelper.TextAlign;
import app.gltext.GlRenderHelper.VerticalAlign;
import app.gltext.Language;
import app.gltext.LayoutDirection;
import app.gltext.TextCache;
import app.images.GameImages;
import app.images.SpriteAtlas;
import app.ui.BorderedFrame;
import com.talderix.firebase.CrashlyticsLogger;
import com.talderix.nyanberplace.R;

import javax.microedition.khronos.opengles.GL10;

/**
 * Dialog asking the player to update the game. Used for both optional and mandatory updates;
 * offers "Update" or (optionally) "Later" buttons.
 */
class UpdateRequestScreen extends BorderedFrame {
	private final TextCache titleLabel; // "Update"
	private final TextCache messageLabel;
	private final TextCache hintLabel; // "Later"
	private final AnimatedButton yesButton;
	private final AnimatedButton noButton;

	/**
	 * Frame counter driving the banner's pulse; draw() steps it from 0 to 65 and then wraps it
	 * back to 0.
	 */
	private int frameTick;

	private LayoutDirection.Callback listener;

	public UpdateRequestScreen(Context context, Typeface typeface, int screenWidth, int screenHeight) {
		super(context, screenWidth, screenHeight,
				1280.0f, 1920.0f, 0.93f,
				GameImages.dialogImage,
				GameImages.informationImage);

		SpriteAtlas dialogImage = GameImages.dialogImage;
		float scale_10 = GlRenderHelper.fitTextSizeByHeight(typeface, 140.0f);
		Language language = Language.fromCode(getString(R.string.language));
		titleLabel = createAlignedTextSprite(getString(R.string.tx_update), scale_10, typeface, language, LineAlign.CENTER, 960.0f, 1.00f);
		// The message starts empty; show() sets it and invalidates the cache before the dialog
		// appears.
		messageLabel = createAlignedTextSprite("", scale_10 * 0.8f, typeface, language, LineAlign.LEFT, 960.0f, 1.00f);
		hintLabel = createTextSprite(getString(R.string.tx_later), scale_10 * 0.8f, typeface);

		yesButton = new AnimatedButton(
				1180.0f, 100.00f,
				ScaleBy.HEIGHT, 200,
				dialogImage.tile3,
				dialogImage.tile7
		);
		yesButton.dirty = LayoutDirection.ltrLayout;

		noButton = new AnimatedButton(
				640.0f, 1580,
				ScaleBy.HEIGHT, 200,
				dialogImage.wideBanner4
		);

		setColor(FrameColor.BEIGE);
	}

	public void close() {
		super.startFrameOut(Side.TOP);
		CrashlyticsLogger.logVerbose("close requestUpdate");
	}

	public void openStore() {
		GameUtils.openStore(getContext());
	}

	public void setListener(LayoutDirection.Callback listener) {
		this.listener = listener;
	}

	/**
	 * Shows the dialog with the given message.
	 *
	 * @param disallowLaterOption disables the corner button when true
	 * @param message desired localized message
	 */
	public void show(boolean disallowLaterOption, String message) {
		messageLabel.text = message;
		messageLabel.invalidate();

		// The corner button is enabled only when the later option is allowed; onBackPressed reads
		// this flag to pick its result.
		yesButton.setEnabled(!disallowLaterOption);
		yesButton.reset();
		noButton.reset();

		// Touch is ignored while the frame animates in, because every handler first checks
		// isAnimating().
		super.startFrameIn(Side.TOP);
		CrashlyticsLogger.logVerbose("show requestUpdate:" + message);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onTouchCancel(float x, float y) {
		if (!isAnimating()) {
			// The corner button is tried first and the banner only if the corner did not claim the
			// touch; all four handlers keep this order so one button owns a whole gesture.
			if (!releaseItem(yesButton)) {
				releaseItem(noButton);
			}
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onTouchDown(float x, float y) {
		if (!isAnimating()) {
			if (!pressItem(yesButton, x, y)) {
				pressItem(noButton, x, y);
			}
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onTouchMove(float x, float y) {
		if (!isAnimating()) {
			if (!dragItemOut(yesButton, x, y)) {
				dragItemOut(noButton, x, y);
			}
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onTouchUp(float x, float y) {
		if (!isAnimating()) {
			// Clicks arrive as -1 for the corner button and +1 for the banner; any other touch-up
			// reports nothing.
			if (clickItem(yesButton, x, y)) {
				listener.onChange(this, -1);
			} else if (clickItem(noButton, x, y)) {
				listener.onChange(this, +1);
			}
		}
		return true;
	}

	/**
	 * Draws the components of the window, if visible.
	 */
	@Override
	protected void draw(GL10 gl) {
		super.draw(gl);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		int texture = GameImages.dialogImage.getTextureId();
		drawItem(gl, yesButton, texture, 0b0, 1, 1, 1, 1);
		drawTextAligned(gl, titleLabel,
				640.0f, 380, TextAlign.CENTER, VerticalAlign.TOP,
				0.0f, 0.40625f, 0.359375f, 0.19921875f, 1
		);

		drawTextAligned(gl, messageLabel,
				640.0f, 800, TextAlign.CENTER, VerticalAlign.TOP,
				0.0f, 0.40625f, 0.359375f, 0.19921875f, 1
		);

		int tick = frameTick;
		// pingPongTick runs from 0 to about 1.016 across one cycle of frameTick.
		float pingPongTick = tick / 64.00f;
		frameTick = (tick > 64) ? 0 : tick + 1;
		// Alpha rises from 0.7 and then falls back; for example tick 16 gives 0.25*2+0.7 = 1.2,
		// tick 32 gives 1.7 and tick 64 gives 0.7.
		float alpha = (pingPongTick <= 0.5f) ?
				pingPongTick * 2 + 0.7f : // FadeIn
				1 - (pingPongTick - 0.5f) * 2 + 0.7f; // FadeOut
		// The banner and its label share this alpha, so they pulse together.
		drawItem(gl, noButton, texture, 0b0, 1, 1, 1, alpha); // Cancel (Later) button
		drawItemCenterText(gl, hintLabel, noButton, TextAlign.CENTER, 0.03f, 1, 1, 1, alpha);
		gl.glDisable(GL10.GL_BLEND);
	}

	/** {@inheritDoc} */
	@Override
	protected void onPreUpdate() {
		yesButton.advanceAnimation();
		noButton.advanceAnimation();
	}

	/** {@inheritDoc} */
	@Override
	public void onBackPressed() {
		// Immediately return choice if back button is pressed
		if (!isAnimating() && yesButton.isEnabled()) {
			// With the corner button enabled, back behaves like a corner click, but only when no
			// animation is running.
			listener.onChange(this, -1);
		} else if (!yesButton.isEnabled()) {
			// With the corner button disabled, back reports +2 even while animating; when the
			// button is enabled but the frame is animating, back does nothing.
			listener.onChange(this, +2);
		}
	}

	@Override
	protected void release() {
		// Invalidates every cached label so its text is rebuilt before the next draw.
		titleLabel.invalidate();
		messageLabel.invalidate();
		hintLabel.invalidate();
	}
}

package app.dialog;

import android.content.Context;
import android.graphics.Typeface;

import app.gameservices.GameServices;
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
import app.images.SpriteSheet;
import app.ui.BorderedFrame;
import com.talderix.nyanberplace.R;
import com.talderix.nyanberplace.core.Pref;

import javax.microedition.khronos.opengles.GL10;

/**
 * Cloud-sync settings menu. It reports -1 for back, +2 or +3 from the review banner depending on
 * mode, and +4 from the close button. The toggles and sync act on the GameServices handler
 * directly.
 */
public class OptionsScreen extends BorderedFrame {
	/** Whether the review button shows the "Google Play" label. */
	private boolean usesGooglePlay;
	/** Whether game is busy. */
	private boolean busy;

	// ----------
	// Labels
	// ----------
	private final TextCache titleLabel;
	private final TextCache introLabel;
	private final TextCache toggleLabelA;
	private final TextCache toggleLabelB;
	private final TextCache actionLabel; // "Cloud Sync"
	private final TextCache statusLabel; // "Google Play" or the disabled text

	// ----------
	// Buttons
	// ----------
	private final AnimatedButton backButton; // <-- Go back.
	private final AnimatedButton toggleOneButton; // Auto Sign-In
	private final AnimatedButton toggleTwoButton; // Auto Sync.
	private final AnimatedButton actionButton;
	private final AnimatedButton reviewButton; // "Google Play"
	private final AnimatedButton closeButton; // Close

	// ---------------------
	// Listener & data set
	// ---------------------
	private LayoutDirection.Callback listener;
	/**
	 * This must be set before the first draw, because draw reads the toggle states from it every
	 * frame.
	 */
	private GameServices settings;

	/** Spinner handler, it turns this much between updates. */
	private int spinnerTick;

	/**
	 * Creates game settings menu in unloaded state.
	 * Before it's ready, call {@link #setListener(LayoutDirection.Callback)} to set menu callback, and
	 * {@link #setSettings(GameServices)} with information about local cloud sync status.
	 * Afterwhich call {@link #show(boolean)} to show the menu.
	 *
	 * @param context        caller's context
	 * @param titleTypeface  title typeface
	 * @param typeface       text typeface
	 * @param screenWidth    amount of horizontal pixels on the screen
	 * @param screenHeight   amount of vertical pixels on the screen
	 */
	OptionsScreen(Context context, Typeface titleTypeface, Typeface typeface, int screenWidth, int screenHeight) {
		super(context, screenWidth, screenHeight,
				1280.0f, 1920.0f, 0.93f,
				GameImages.dialogImage,
				GameImages.gameImage
		);

		Language language;

		{
			SpriteAtlas dialogImage = GameImages.dialogImage;

			float scale_10 = GlRenderHelper.fitTextSizeByHeight(titleTypeface, 140.0f);
			float scale_15 = GlRenderHelper.fitTextSizeByHeight(typeface, 140.0f);
			language = Language.fromCode(getString(R.string.language));

			titleLabel = createTextSprite(getString(R.string.tx_options), scale_10, titleTypeface);

			introLabel = createAlignedTextSprite(
					getString(R.string.tx_cloud_sync_desc),
					scale_15 * 0.65f,
					typeface,
					language,
					LineAlign.LEFT,
					880,
					1.10f
			);

			toggleLabelA = createAlignedTextSprite(
					getString(R.string.tx_cloud_sign_in),
					scale_15 * 0.65f,
					typeface,
					language,
					LineAlign.LEFT,
					740,
					0.90f
			);

			toggleLabelB = createAlignedTextSprite(
					getString(R.string.tx_cloud_auto_sync),
					scale_15 * 0.65f,
					typeface,
					language,
					LineAlign.LEFT,
					740,
					0.90f
			);

			actionLabel = createTextSprite(getString(R.string.tx_cloud_sync), scale_10 * 0.8f, titleTypeface); // button at bottom center
			statusLabel = createTextSprite("", 0, Pref.getTypeface(context, "Roboto-Medium.ttf"));

			// Buttons
			backButton = new AnimatedButton(
					1180.0f, 100.0f,
					ScaleBy.HEIGHT, 200,
					dialogImage.tile3,
					dialogImage.tile7
			);
			backButton.dirty = LayoutDirection.ltrLayout;

			toggleOneButton = new AnimatedButton(
					300, 1020.0f,
					ScaleBy.HEIGHT, 120.00001f,
					dialogImage.tile9,
					dialogImage.tile10
			);

			toggleOneButton.dirty = LayoutDirection.ltrLayout;

			toggleTwoButton = new AnimatedButton(
					300, 1220.0f,
					ScaleBy.HEIGHT, 120.00001f,
					dialogImage.tile9,
					dialogImage.tile10
			);
			toggleTwoButton.dirty = LayoutDirection.ltrLayout;

			actionButton = new AnimatedButton(
					640.0f, 1420.0f,
					ScaleBy.HEIGHT, 200,
					dialogImage.wideBanner3
			);

			reviewButton = new AnimatedButton(
					640.0f, 1650.0f,
					ScaleBy.HEIGHT, 200,
					dialogImage.wideBanner1
			);

			closeButton = new AnimatedButton(
					1040.0f, 860.0f,
					ScaleBy.HEIGHT, 160,
					dialogImage.tile5,
					dialogImage.tile30
			);
			closeButton.dirty = LayoutDirection.ltrLayout;
		}

		setContentScale(0.5f);
		setDoubled(true);
		setColor(FrameColor.BEIGE);
	}

	public void close() {
		hide();
	}

	/**
	 * Change state of a menu item to indicate we're busy. Clicks are ignored until the mode is applied again.
	 */
	void markBusy() {
		// This stays set until applyMode runs again. Until then input is ignored and a spinner
		// replaces the action and review banners.
		busy = true;
	}

	/**
	 * Hides menu screen and option panel.
	 */
	public void hide() {
		super.startFrameOut(Side.TOP);
	}

	/**
	 * Sets new cloud save handler.
	 *
	 * @param settings abstracted cloud save handler
	 */
	void setSettings(GameServices settings) {
		this.settings = settings;
	}

	/**
	 *
	 * @param listener an object implementing {@link app.gltext.LayoutDirection.Callback} interface.
	 */
	public void setListener(LayoutDirection.Callback listener) {
		this.listener = listener;
	}

	/**
	 * Changes the mode to match with info text and labels.
	 *
	 * @param online are we using gps or some other online service?
	 */
	void applyMode(boolean online) {
		// The flag follows the argument. When online is true the review banner shows
		// "Google Play"; when it is false it shows the disabled text.
		usesGooglePlay = online;
		statusLabel.text = (usesGooglePlay) ? "Google Play" : getString(R.string.cloud_disabled);
		// The status text is refitted to 540 wide and 60% of the banner height each time the mode
		// changes, because the two strings differ in length.
		setTextSize(statusLabel, GlRenderHelper.fitTextSizeToBox(statusLabel.text, statusLabel.typeface, 540, reviewButton.height * 0.60f));
		statusLabel.invalidate();
		actionButton.setEnabled(online);
		actionButton.reset();
		// When the action banner is disabled, the review banner moves up into the space it would
		// have used.
		reviewButton.y = (online) ? 1650.0f : 1520.0f;
		reviewButton.reset();
		// Applying a mode is what clears the busy state set by markBusy.
		busy = false;
	}

	/**
	 * Applies the mode and shows the dialog.
	 *
	 * @param usesCloudSync enabled cloud sync status at the moment
	 */
	public void show(boolean usesCloudSync) {
		// Show dialog, animate in
		applyMode(usesCloudSync);
		backButton.reset();
		toggleOneButton.reset();
		toggleTwoButton.reset();
		actionButton.reset();
		reviewButton.reset();
		closeButton.reset();
		spinnerTick = 0;
		setAlpha(1);
		super.startFrameIn(Side.TOP);
	}

	/**
	 * {@inheritDoc}<br />
	 * This forwards events to item holding the finger,
	 * drags to whichever item the finger is touching.
	 */
	@Override
	public boolean onTouchCancel(float x, float y) {
		// The order here must match onTouchDown and onTouchMove, so that the same button wins each
		// step of a gesture.
		if (!isAnimating() && !busy) {
			// Activate item if its image was clicked
			if (!releaseItem(backButton)
					&& !releaseItem(toggleOneButton)
					&& !releaseItem(toggleTwoButton)
					&& !releaseItem(actionButton)
					&& !releaseItem(reviewButton)) {
				releaseItem(closeButton);
			}
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onTouchDown(float x, float y) {
		if (!isAnimating() && !busy) {
			if (!pressItem(backButton, x, y)
					&& !pressItem(toggleOneButton, x, y)
					&& !pressItem(toggleTwoButton, x, y)
					&& !pressItem(actionButton, x, y)
					&& !pressItem(reviewButton, x, y)) {
				pressItem(closeButton, x, y);
			}
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onTouchMove(float x, float y) {
		if (!isAnimating() && !busy) {
			// Deactivate item if it's not inside it any more
			if (!dragItemOut(backButton, x, y)
					&& !dragItemOut(toggleOneButton, x, y)
					&& !dragItemOut(toggleTwoButton, x, y)
					&& !dragItemOut(actionButton, x, y)
					&& !dragItemOut(reviewButton, x, y)) {
				dragItemOut(closeButton, x, y);
			}
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onTouchUp(float x, float y) {
		// Ignore actions while animating
		if (!isAnimating() && !busy) {
			if (clickItem(backButton, x, y)) {
				listener.onChange(this, -1);
			} else if (clickItem(toggleOneButton, x, y)) { // Cloud Sync Initialize/Sign-in
				// Each toggle flips the setting in place. The check mark drawn next frame reads
				// the new value back from the settings handler.
				settings.isAutoSignIn(!settings.isAutoSignIn());

			} else if (clickItem(toggleTwoButton, x, y)) { // Cloud Sync Auto Sync
				settings.isAutoSync(!settings.isAutoSync());

			} else if (clickItem(actionButton, x, y)) { // "Force sync"
				// Sync is triggered directly on the handler. It does not mark the menu busy here,
				// so the caller decides whether to call markBusy.
				settings.syncWithCloud(true);

			} else if (clickItem(reviewButton, x, y)) { // "Google Play" Information
				// Which result code is sent depends on the label currently shown: +2 for "Google
				// Play", +3 for the disabled text.
				if (usesGooglePlay) {
					listener.onChange(this, +2);
				} else {
					listener.onChange(this, +3);
				}

			} else if (clickItem(closeButton, x, y)) {
				listener.onChange(this, +4);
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

		// Title
		drawTextCentered(gl,
						titleLabel,
						640.0f, 260.0f,
						TextAlign.CENTER,
						0.0f, 0.40625f, 0.359375f, 0.19921875f, 1
		);

		// Intro text / block
		drawTextAligned(gl,
				introLabel,
				640.0f, 400.0f, TextAlign.CENTER, VerticalAlign.TOP,
				0.0f, 0.40625f, 0.359375f, 0.19921875f, 1
		);

		// Toggle controls, with label
		int texture = GameImages.dialogImage.getTextureId();
		drawItem(gl, backButton, texture, 0b0, 1, 1, 1, 1); // "Return" button
		drawTextAlignedMirrored(gl,
				toggleLabelA,
				toggleOneButton.x + 100.00f, toggleOneButton.y, TextAlign.LEFT, VerticalAlign.CENTER,
				0.0f, 0.40625f, 0.359375f, 0.19921875f, 1
		);

		// Pattern bit 0b1 draws the empty box and 0b10 draws the mark layered on top of it.
		drawItem(gl, toggleOneButton, texture, 0b1, 1, 1, 1, 1); // Enable sync
		if (settings.isAutoSignIn()) {
			drawItem(gl, toggleOneButton, texture, 0b10, 1, 1, 1, 1); // Check-mark
		}

		drawTextAlignedMirrored(gl,
				toggleLabelB,
				toggleTwoButton.x + 100.00f, toggleTwoButton.y, TextAlign.LEFT, VerticalAlign.CENTER,
				0.0f, 0.40625f, 0.359375f, 0.19921875f, 1
		);

		drawItem(gl, toggleTwoButton, texture, 0b1, 1, 1, 1, 1); // Auto sync option
		if (settings.isAutoSync()) {
			drawItem(gl, toggleTwoButton, texture, 0b10, 1, 1, 1, 1);
		}

		if (busy) {
			spinnerTick = (spinnerTick + 1);
			// The angle steps 30 degrees every 3 frames, so a full turn takes 36 frames. The
			// counter keeps growing while the menu stays busy.
			int angle = (spinnerTick / 3) * 30; // Full turn every 36 frames
			SpriteSheet spriteSheet = GameImages.gameImage;
			// The spinner is drawn at the review banner's position, which applyMode may have
			// moved.
			drawTexture(gl,
					reviewButton.x, reviewButton.y,
					160, 160,
					angle,
					spriteSheet.getTextureId(),
					spriteSheet.sprite1836x816w100,
					1, 0, 1, 1);

		} else {
			// Action button, with its label
			drawItem(gl, actionButton, texture, 0b0, 1, 1, 1, 1); // Sync
			drawItemCenterText(gl, actionLabel, actionButton, TextAlign.CENTER, 0.00f, 1, 1, 1, 1);

			drawItem(gl, reviewButton, texture, 0b0, 1, 1, 1, 1); // Sync information
			SpriteSheet spriteSheet = GameImages.gameImage;
			// The icon is offset 300 to the left of the banner's center, and the label is shifted
			// 90 to the right to make room for it.
			drawItemTileRect(gl, reviewButton, -300, 0, 160, 160,
					spriteSheet.getTextureId(), spriteSheet.sprite256x1024w128,
					1, 1, 1, 1
			);

			drawItemText(gl, statusLabel, reviewButton, 90, 0, TextAlign.CENTER, 0, 1, 1, 1, 1);
		}

		drawItem(gl, closeButton, texture, 0b0, 1, 1, 1, 1); // Close
		gl.glDisable(GL10.GL_BLEND);
	}

	/** {@inheritDoc} */
	@Override
	protected void onPreUpdate() {
		backButton.advanceAnimation();
		toggleOneButton.advanceAnimation();
		toggleTwoButton.advanceAnimation();
		actionButton.advanceAnimation();
		reviewButton.advanceAnimation();
		closeButton.advanceAnimation();
	}

	/** {@inheritDoc} */
	@Override
	public void onBackPressed() {
		// Back is swallowed while the menu is busy or animating, so the listener is not told to
		// leave during a sync.
		if (!isAnimating() && !busy) {
			listener.onChange(this, -1);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void release() {
		titleLabel.invalidate();
		introLabel.invalidate();
		toggleLabelA.invalidate();
		toggleLabelB.invalidate();
		actionLabel.invalidate();
		statusLabel.invalidate();
	}
}

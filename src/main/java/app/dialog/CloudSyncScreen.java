package app.dialog;

import android.content.Context;
import android.graphics.Typeface;

import app.zenvadex.ConfigListener;
import app.zenvadex.RemoteConfig;
import app.gameservices.SyncDirection;
import app.gltext.AnimatedButton;
import app.gltext.AnimatedButton.ScaleBy;
import app.gltext.GlRenderHelper;
import app.gltext.GlRenderHelper.LineAlign;
import app.gltext.GlRenderHelper.TextAlign;
import app.gltext.GlRenderHelper.VerticalAlign;
import app.gltext.Language;
import app.gltext.LayoutDirection;
import app.gltext.TextCache;
import app.gltext.TextWrapper;
import app.images.GameImages;
import app.images.SpriteAtlas;
import app.ui.BorderedFrame;
import com.talderix.nyanberplace.R;
import com.talderix.nyanberplace.core.Pref;

import javax.microedition.khronos.opengles.GL10;

/**
 * Asks the player which save wins, cloud or local, or to decide later. Tapping a row only records
 * the choice; the continue button reports 1 to the listener, and proceed then acts on the choice.
 */
public class CloudSyncScreen extends BorderedFrame {
	/** Y coordinate of the top-most text. Depends on language set. */
	private final float bottomY;
	/** The option user just selected. */
	private SyncDirection selection;
	/** Remote configuration data passed with the current dialog. */
	private RemoteConfig pendingInfo;

	private final TextCache titleLabel;
	private final TextCache localLabel;
	private final TextCache cloudLabel;
	private final TextCache hintLabel;
	private final TextCache noteLabel; // Bottom.

	private final AnimatedButton cloudToLocalButton;
	private final AnimatedButton localToCloudButton;
	private final AnimatedButton notNowButton;
	private final AnimatedButton continueButton;

	private LayoutDirection.Callback listener;
	private ConfigListener callback;

	/**
	 * Creates cloud information screen.
	 *
	 * @param context        caller's context
	 * @param titleTypeface  title typeface
	 * @param typeface       text typeface
	 * @param screenWidth    amount of horizontal pixels on the screen
	 * @param screenHeight   amount of vertical pixels on the screen
	 */
	CloudSyncScreen(Context context, Typeface titleTypeface, Typeface typeface, int screenWidth, int screenHeight) {
		super(context, screenWidth, screenHeight,
				1280.0f, 1920.0f, 1.00f,
				GameImages.dialogImage
		);

		{
			SpriteAtlas dialogImage = GameImages.dialogImage;
			float scale_10 = GlRenderHelper.fitTextSizeByHeight(titleTypeface, 130.2f);
			float scale_15 = GlRenderHelper.fitTextSizeByHeight(typeface, 130.2f);
			Language language = Language.fromCode(getString(R.string.language));

			float width;
			float scale;
			switch (language) {
				// Set the location (Y) of top-most text, which is the title, to point correctly.

				default:
					bottomY = 140;
					width = 1000;
					scale = 1.05f;
					break;

				case de:
					bottomY = 120;
					width = 1000;
					scale = 0.90f;
					break;

				case hu:
					bottomY = 120;
					width = 1000;
					scale = 0.90f;
					break;

				case ru:
					bottomY = 120;
					width = 1000;
					scale = 0.90f;
					break;
			}

			titleLabel = createAlignedTextSprite( getString(R.string.tx_cloud_save), scale_10 * 0.65f, titleTypeface, language, LineAlign.LEFT, width, scale);

			// "File on local file system", and "On Cloud"
			localLabel = createAlignedTextSprite("", scale_15 * 0.65f, typeface, language, LineAlign.LEFT, 1500, 1.05f);
			cloudLabel = createAlignedTextSprite("", scale_15 * 0.65f, typeface, language, LineAlign.LEFT, 1500, 1.05f);
			hintLabel = createAlignedTextSprite(getString(R.string.tx_cloud_sync_later), scale_15 * 0.65f, typeface, language, LineAlign.LEFT, 920, 1.05f);
			noteLabel = createTextSprite(getString(R.string.tx_continue), scale_10, titleTypeface);

			// --
			// Buttons
			// --
			cloudToLocalButton = new AnimatedButton(
					200.00f, 600.0f,
					ScaleBy.HEIGHT, 111.600006f,
					dialogImage.tile9,
					dialogImage.tile10
			);
			cloudToLocalButton.dirty = LayoutDirection.ltrLayout;

			localToCloudButton = new AnimatedButton(
					200.00f, 1100.0f,
					ScaleBy.HEIGHT, 111.600006f,
					dialogImage.tile9,
					dialogImage.tile10
			);
			localToCloudButton.dirty = LayoutDirection.ltrLayout;

			notNowButton = new AnimatedButton(
					200.00f, 1475.0f,
					ScaleBy.HEIGHT, 111.600006f,
					dialogImage.tile9,
					dialogImage.tile10
			);
			notNowButton.dirty = LayoutDirection.ltrLayout;

			continueButton = new AnimatedButton(
					640.0f, 1710.0f,
					ScaleBy.HEIGHT, 186,
					dialogImage.midPanel4
			);
		}

		setContentScale(0.5f);
		setDoubled(true);
		setColor(FrameColor.BEIGE);
	}

	/** Applies the chosen sync direction through the scene, or closes and reports it to the callback. */
	void proceed(SyncDirectionScene scene) {
		// Nothing happens until a row is picked. Continue with no selection has no effect here.
		if (selection != null) {
			//noinspection ConstantConditions
			boolean proceed = Pref.get(getContext()).loadBoolean("PrCH", true);
			// "Not now", or a stored false preference, closes the dialog and reports the choice
			// with the remote data. Any other choice is applied by the scene, and the dialog stays
			// open.
			if (!proceed || selection == SyncDirection.NOT_NOW) {
				super.startFrameOut(Side.TOP);
				callback.onConfigChanged(selection, pendingInfo);

			} else {
				scene.applyDirection(selection, pendingInfo);
			}
		}
	}

	/** Hides the dialog. */
	public void hide() {
		super.startFrameOut(Side.TOP);
	}

	/** Sets the dialog listener responsible for receiving menu action callbacks. */
	public void setListener(LayoutDirection.Callback listener) {
		this.listener = listener;
	}

	/** Sets listener responsible for updating subsystem with new status. */
	void setCallback(ConfigListener callback) {
		this.callback = callback;
	}

	/**
	 * Shows the dialog when the game is asking preferred online over local storage.
	 *
	 * @param localPath        local save description
	 * @param cloudPath        cloud save description
	 * @param info             remote configuration data
	 */
	public void showOptions(String localPath, String cloudPath, RemoteConfig info) {
		// Clearing the selection means a reopened dialog never carries over the previous answer.
		selection = null;
		pendingInfo = info;

		// Each label is a localized heading and the description, on two lines.
		localLabel.text = getString(R.string.tx_local_path) + TextWrapper.NEWLINE + localPath;
		localLabel.invalidate();

		cloudLabel.text = getString(R.string.tx_cloud_path) + TextWrapper.NEWLINE + cloudPath;
		cloudLabel.invalidate();

		cloudToLocalButton.reset();
		localToCloudButton.reset();
		notNowButton.reset();
		continueButton.reset();
		setAlpha(1);
		super.startFrameIn(Side.TOP);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onTouchCancel(float x, float y) {
		// Continue is checked first, and the order matches in all three touch handlers so the same
		// button tracks a gesture.
		if (!isAnimating()) {
			// Activate item if its image was clicked
			if (!releaseItem(continueButton) && !releaseItem(cloudToLocalButton) && !releaseItem(localToCloudButton)) {
				releaseItem(notNowButton);
			}
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onTouchDown(float x, float y) {
		if (!isAnimating()) {
			if (!(pressItem(continueButton, x, y) || pressItem(cloudToLocalButton, x, y) || pressItem(localToCloudButton, x, y))) {
				pressItem(notNowButton, x, y);
			}
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onTouchMove(float x, float y) {
		if (!isAnimating()) {
			if (!(dragItemOut(continueButton, x, y) || dragItemOut(cloudToLocalButton, x, y) || dragItemOut(localToCloudButton, x, y))) {
				dragItemOut(notNowButton, x, y);
			}
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onTouchUp(float x, float y) {
		if (!isAnimating()) {
			if (clickItem(continueButton, x, y)) {
				listener.onChange(this, 1);

			} else if (clickItem(cloudToLocalButton, x, y)) {
				// Button toggle
				selection = SyncDirection.CLOUD_TO_LOCAL;

			} else if (clickItem(localToCloudButton, x, y)) {
				selection = SyncDirection.LOCAL_TO_CLOUD;

			} else if (clickItem(notNowButton, x, y)) {
				selection = SyncDirection.NOT_NOW;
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

		drawTextAligned(gl, titleLabel,
				640.0f, bottomY, TextAlign.CENTER, VerticalAlign.TOP,
				0.0f, 0.40625f, 0.359375f, 0.19921875f, 1
		);

		// ---
		// Buttons
		// ---

		// Frame behind each option row
		int texture = GameImages.dialogImage.getTextureId();
		// Each option row has a backing frame centered at the row's button Y. The third row uses
		// half the tiling factor.
		drawTiledFrame(gl, 640.0f, cloudToLocalButton.y, 1040, 200.0f, 2.5f, texture, 1);

		drawTextAlignedMirrored(gl,
				localLabel,
				280, cloudToLocalButton.y, TextAlign.LEFT, VerticalAlign.CENTER,
				0.03f, 1, 1, 1, 1
		);
		drawItem(gl, cloudToLocalButton, texture, 0b01, 1, 1, 1, 1); // Check box

		drawTiledFrame(gl, 640.0f, localToCloudButton.y, 1040, 200.0f, 2.5f, texture, 1);
		drawTextAlignedMirrored(gl,
				cloudLabel,
				280, localToCloudButton.y, TextAlign.LEFT, VerticalAlign.CENTER,
				0.03f, 1, 1, 1, 1
		);
		drawItem(gl, localToCloudButton, texture, 0b01, 1, 1, 1, 1);

		drawTiledFrame(gl, 640.0f, notNowButton.y, 1040, 200.0f, 1.25f, texture, 1);
		drawTextAlignedMirrored(gl,
				hintLabel,
				280, notNowButton.y, TextAlign.LEFT, VerticalAlign.CENTER,
				0.03f, 1, 1, 1, 1
		);
		drawItem(gl, notNowButton, texture, 0b01, 1, 1, 1, 1);

		AnimatedButton selected = null;
		// Only the chosen row gets the 0b10 mark, on top of the plain box drawn for every row.
		if (selection != null) {
			switch (selection) {
				case CLOUD_TO_LOCAL:
					selected = cloudToLocalButton;
					break;

				case LOCAL_TO_CLOUD:
					selected = localToCloudButton;
					break;

				case NOT_NOW:
					selected = notNowButton;
					break;
			}
		}
		if (selected != null) {
			drawItem(gl, selected, texture, 0b10, 1, 1, 1, 1);
		}

		// Action button, on the bottom center
		drawItem(gl, continueButton, texture, 0b01, 1, 1, 1, 1);
		drawItemCenterText(gl, noteLabel, continueButton, TextAlign.CENTER, 0.03f, 1, 1, 1, 1);
		gl.glDisable(GL10.GL_BLEND);
	}

	/** {@inheritDoc} */
	@Override
	protected void onPreUpdate() {
		cloudToLocalButton.advanceAnimation();
		localToCloudButton.advanceAnimation();
		notNowButton.advanceAnimation();
		continueButton.advanceAnimation();
	}

	/** {@inheritDoc} */
	@Override
	protected void release() {
		titleLabel.invalidate();
		localLabel.invalidate();
		cloudLabel.invalidate();
		hintLabel.invalidate();
		noteLabel.invalidate();
	}

}

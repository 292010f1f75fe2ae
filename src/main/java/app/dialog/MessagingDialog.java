/*
 * Shows an administrator message, taken from remote configuration, to devices whose push token is
 * listed there, and records in a "messaging" preference store whether it has been read.
 * shouldShow() decides visibility from three comma-separated token lists and the "MsgA" read flag.
 * show() loads the message text and slides the frame in only when the text is longer than one
 * character. The send button submits the text through the contact callback and marks it read, and
 * dismiss() also marks it read unless the device is listed as needing a reply.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Typeface;

import com.talderix.FirebaseToken;
import com.talderix.MyException;
import com.talderix.firebase.CrashlyticsLogger;
import com.talderix.firebase.FirebaseIdService;
import com.talderix.nyanberplace.R;
import com.talderix.nyanberplace.core.App;

import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

import app.config.RemoteConfig;
import app.gltext.AnimatedButton;
import app.gltext.GlRenderHelper;
import app.gltext.GlSlidePanel;
import app.gltext.LayoutDirection;
import app.gltext.Language;
import app.gltext.TextCache;
import app.gltext.TextureRegion;
import app.images.GameImages;
import app.images.SpriteAtlas;
import app.inquiry.FeedbackView;
import sharedpref.PrefStore;
import app.ui.BorderedFrame;

public class MessagingDialog extends BorderedFrame {
	MessagingDialog(Context context, Typeface typeface, int width, int height) {
		super(context, width, height, 1280, 1920, 0.93f,
				GameImages.dialogImage);

		final SpriteAtlas patchImage = GameImages.dialogImage;
		final float standardSize = GlRenderHelper.fitTextSizeByHeight(typeface, 140);

		Language language = Language.fromCode(getString(R.string.language));
		float titleSizeCoef;

		// Russian gets a title offset of 60. Hungarian and Japanese get the same offset plus a
		// title at 80% of normal size. Every other language uses full size and no offset.
		switch (language) {
		case ru:
			titleSizeCoef = 1.0f;
			titleOffset = 60;
			break;
		case hu:
		case ja:
			titleSizeCoef = 0.80f;
			titleOffset = 60;
			break;
		default:
			titleSizeCoef = 1.0f;
			titleOffset = 0;
			break;
		}

		// Starts empty; show() fills in the remote text and invalidates the cache. The text is
		// left-aligned and wrapped within width 960.
		this.messageLabel = createAlignedTextSprite(
				"",
				standardSize * 0.80f,
				typeface,
				language,
				GlRenderHelper.LineAlign.LEFT,
				960,
				1);

		// Although named a title, this label is drawn on the send button in draw().
		titleLabel = createTextSprite(
				getString(R.string.notice_admin),
				standardSize * titleSizeCoef,
				typeface);

		closeButton = new AnimatedButton(1180, 100,
				AnimatedButton.ScaleBy.HEIGHT, 200,
				new TextureRegion[] {
						patchImage.tile3,
						patchImage.tile7
				});
		closeButton.dirty = LayoutDirection.ltrLayout;

		sendButton = new AnimatedButton(640, 1680,
				AnimatedButton.ScaleBy.HEIGHT, 200,
				new TextureRegion[] {
						patchImage.wideBanner3
				});

		setColor(BorderedFrame.FrameColor.BEIGE);
	}

	public void dismiss() {
		Context context = getContext();
		RemoteConfig remoteConfig = RemoteConfig.getInstance(context);

		// A device in the reply-required list closes without setting the read flag. shouldShow
		// keeps returning true for that device until the send button sets the flag.
		for (String s : remoteConfig.getString(RemoteConfig.messageNeedReplyToken).split(",")) {
			if (s.equals(FirebaseIdService.Companion.getOrFetchToken(App.getInstanceOrThrow()))) {
				super.startFrameOut(GlSlidePanel.Side.LEFT);
				CrashlyticsLogger.recordThrowableOnly(
						new FirebaseToken("MessagingDialog closed.", ""));
				return;
			}
		}
		// Setting the read flag makes shouldShow return false next time, unless the device is in
		// the reset list.
		MessagingPrefs.getInstance().saveBoolean("MsgA", true);
		super.startFrameOut(GlSlidePanel.Side.LEFT);
		CrashlyticsLogger.recordThrowableOnly(
				new FirebaseToken("MessagingDialog closed.", ""));
	}

	/**
	 * Returns true only for a device in the show list that either has not read the message or
	 * appears in the reset list. A reset match deletes the read flag as a side effect inside
	 * anyMatch. Any exception is logged and yields false.
	 */
	boolean shouldShow() {
		try {
			String deviceToken = FirebaseIdService.Companion.getOrFetchToken(App.getInstanceOrThrow());

			// 対象のデバイストークンでなければ表示しない。
			if (Arrays.stream(RemoteConfig
							.getInstance(getContext())
							.getString(RemoteConfig.messageShowDeviceToken)
							.split(","))
					.noneMatch(token -> token.equals(deviceToken))) {
				return false;
			}


			boolean shown = MessagingPrefs.getInstance().loadBoolean("MsgA", false);
			// 未読なら表示する。
			if (!shown) {
				return true;
			}

			// リセット対象のデバイスなら、既読を消して再表示する。
			if (Arrays.stream(RemoteConfig
							.getInstance(getContext())
							.getString(RemoteConfig.messageShownResetToken)
							.split(","))
					.anyMatch(token -> {
						if (token.equals(deviceToken)) {
							MessagingPrefs.getInstance().remove("MsgA");
							return true;
						}
						return false;
					})) {
				return true;
			}

			return false;
		} catch (Exception e) {
			CrashlyticsLogger.recordThrowableOnly(e);
		}
		return false;
	}

	/**
	 * Extra x offset for the title drawn on the send button, chosen per language in the
	 * constructor.
	 */
	private final float titleOffset;
	private final TextCache titleLabel;
	private final TextCache messageLabel;
	private final AnimatedButton closeButton;
	private final AnimatedButton sendButton;


	/**
	 * Gets onChange(this, -1) on a close tap or back press; closing is left to it.
	 */
	private LayoutDirection.Callback listener2;
	/**
	 * Must be set before the send button is tapped, since onTouchUp calls it directly.
	 */
	private FeedbackView.FeedbackListener contactCallback;

	void setContactCallback(FeedbackView.FeedbackListener listener) {
		this.contactCallback = listener;
	}

	public void setListener(LayoutDirection.Callback listener) {
		this.listener2 = listener;
	}

	public void show() {
		RemoteConfig remoteConfig = RemoteConfig.getInstance(getContext());
		messageLabel.text = remoteConfig.getString(RemoteConfig.messageText);
		messageLabel.invalidate();

		int msgLen = messageLabel.text.length();
		// A message of zero or one character is treated as absent: the frame is not shown, and the
		// length is recorded as a logged exception instead.
		if (msgLen > 1) {
			super.startFrameIn(GlSlidePanel.Side.LEFT);
			CrashlyticsLogger.logVerbose("MessagingDialog shown :" + messageLabel.text);
		} else {
			CrashlyticsLogger.recordThrowableOnly(
					new MyException("MessagingDialog is NOT shown because message string length " + msgLen));
		}
	}

	@Override
	public boolean onTouchCancel(float x, float y) {
		if (!isAnimating()) {
			// Touch handlers check the close button first and pass the event to the send button
			// only if close did not handle it.
			if (!releaseItem(closeButton)) {
				releaseItem(sendButton);
			}
		}
		return true;
	}

	@Override
	public boolean onTouchDown(float x, float y) {
		if (!isAnimating()) {
			if (!pressItem(closeButton, x, y)) {
				pressItem(sendButton, x, y);
			}
		}
		return true;
	}

	@Override
	public boolean onTouchMove(float x, float y) {
		if (!isAnimating()) {
			if (!dragItemOut(closeButton, x, y)) {
				dragItemOut(sendButton, x, y);
			}
		}
		return true;
	}

	@Override
	public boolean onTouchUp(float x, float y) {
		if (!isAnimating()) {
			if (clickItem(closeButton, x, y)) {
				listener2.onChange(this, -1);
			} else if (clickItem(sendButton, x, y)) {
				// The submitted text is the displayed message itself. The read flag is set at
				// once, while the dialog stays open.
				final String text = messageLabel.text;

				contactCallback.onSubmit(
						FeedbackView.FeedbackType.CONTACT,
						"C",
						text);

				MessagingPrefs.getInstance().saveBoolean("MsgA", true);
			}
		}
		return true;
	}

	@Override
	protected void draw(GL10 gl) {
		super.draw(gl);

		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		float y = 220;

		drawTextAligned(gl, messageLabel,
				640, y, GlRenderHelper.TextAlign.CENTER, GlRenderHelper.VerticalAlign.TOP,
				0, 0.40625f, 0.359375f, 0.19921875f,
				1);

		final SpriteAtlas patchImage = GameImages.dialogImage;

		drawItem(gl, closeButton, patchImage.getTextureId(),
				0, 1, 1, 1, 1);

		drawItem(gl, sendButton, patchImage.getTextureId(),
				0, 1, 1, 1, 1);

		// Icon tile, 120 square, drawn −300 along x relative to the send button.
		drawItemTileRect(gl, sendButton, -300, 0,
				120, 120,
				patchImage.getTextureId(), patchImage.tile13,
				1, 1, 1, 1);

		drawItemText(gl, titleLabel, sendButton, titleOffset, 0,
				GlRenderHelper.TextAlign.CENTER, 0.03f, 1, 1, 1, 1);

		gl.glDisable(GL10.GL_BLEND);
	}

	@Override
	protected void onPreUpdate() {
		closeButton.advanceAnimation();
		sendButton.advanceAnimation();
	}

	@Override
	public void onBackPressed() {
		if (!isAnimating()) {
			listener2.onChange(this, -1);
		}
	}

	@Override
	protected void release() {
		messageLabel.invalidate();
		titleLabel.invalidate();
	}

	/**
	 * Singleton preference store named "messaging" that holds the read flag. InstanceHolder is
	 * loaded only on the first getInstance call, so the store and the App lookup in its
	 * constructor are created once, on first use. Class initialisation guarantees a single
	 * instance across threads.
	 */
	public static class MessagingPrefs extends PrefStore {
		public static MessagingPrefs getInstance() {
			return InstanceHolder.getInstance();
		}

		private MessagingPrefs() {
			super(App.getInstanceOrThrow(), "messaging");
		}

		private static abstract class InstanceHolder {
			private static final MessagingPrefs INSTANCE =
					new MessagingPrefs();

			static MessagingPrefs getInstance() {
				return INSTANCE;
			}
		}
	}
}

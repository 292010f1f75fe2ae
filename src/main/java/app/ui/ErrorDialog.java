/*
 * Builds a gray OpenGL error dialog that slides in from the bottom. It shows text made from an
 * ErrorReason plus an optional extra message, a confirm button, and either a cancel or a contact
 * button. showWithMessage formats the text, picks which of the two lower buttons is enabled,
 * resets every button and starts the slide-in. The touch handlers pass each event through the
 * buttons in the order confirm, cancel, contact. A release reports to the LayoutDirection.Callback
 * or the FeedbackListener, and the DrawCallback hears when the slide-out ends. All three must be
 * set before those events arrive, since they are called without null checks.
 */
package app.ui;

import com.talderix.nyanberplace.R;
import android.content.Context;
import android.graphics.Typeface;

import javax.microedition.khronos.opengles.GL10;

import app.gltext.AnimatedButton;
import app.gltext.GlRenderHelper;
import app.gltext.GlSlidePanel;
import app.gltext.Language;
import app.gltext.LayoutDirection;
import app.gltext.TextCache;
import app.gltext.TextWrapper;
import app.gltext.TextureRegion;
import app.inquiry.FeedbackView;
import app.images.GameImages;

public class ErrorDialog extends BorderedFrame {

    /**
     * Each constant combines a localized heading with the caller's extra text in its own format
     * override. Its persistent flag decides whether showWithMessage offers the contact button or
     * the cancel button.
     */
    public static enum ErrorReason {

        /**
         * Persistent, and it shows only the caller's text, so a null extra message ends up as an
         * empty dialog body.
         */
        ONLY_EXTRA(true) {

            @Override
            String format(Context ctx, String extraMsg) {
                return extraMsg;
            }
        },
        PURCHASE_FAILURE(true) {

            @Override
            String format(Context ctx, String extraMsg) {
                return ctx.getString(R.string.purchase_failed) + TextWrapper.NEWLINE + extraMsg;
            }
        },
        ITEM_NOT_AVAILABLE(false) {

            @Override
            String format(Context ctx, String extraMsg) {
                return ctx.getString(R.string.no_item) + TextWrapper.NEWLINE + extraMsg;
            }
        },
        /**
         * Not persistent, and like ONLY_EXTRA it shows the extra text unchanged.
         */
        PENCILMARK_NOT_AVAILABLE(false) {

            @Override
            String format(Context ctx, String extraMsg) {
                return extraMsg;
            }
        },
        NUMLOCK_NOT_AVAILABLE(false) {

            @Override
            String format(Context ctx, String extraMsg) {
                return ctx.getString(R.string.no_numlock) + TextWrapper.NEWLINE + extraMsg;
            }
        },
        /**
         * Here the extra text is passed as a format argument inside the string resource instead of
         * being appended after a NEWLINE.
         */
        NO_CONNECTION(false) {

            @Override
            String format(Context ctx, String extraMsg) {
                return ctx.getString(R.string.noconnection_msg, extraMsg);
            }
        },
        SERVER_ERROR(false) {

            @Override
            String format(Context ctx, String extraMsg) {
                return ctx.getString(R.string.server_error) + TextWrapper.NEWLINE + extraMsg;
            }
        };

        private final boolean persistent;

        private ErrorReason(boolean persistent) {
            this.persistent = persistent;
        }

        abstract String format(Context ctx, String extraMsg);

        /**
         * Read by showWithMessage to toggle cancelButton and contactButton in opposite directions.
         */
        static boolean isPersistent(ErrorReason reason) {
            return reason.persistent;
        }
    }
    private final TextCache message;
    private final TextCache title;
    private final TextCache subtitle;
    private final float messageMargin;
    private final AnimatedButton confirmButton;
    private final AnimatedButton cancelButton;
    private final AnimatedButton contactButton;
    private FeedbackView.FeedbackListener callback;
    private LayoutDirection.Callback actionListener;
    private GlSlidePanel.DrawCallback handler;
    private float slideY;

    /**
     * Content is laid out in a 1280 by 1920 coordinate space, and every position below uses that
     * space.
     */
    public ErrorDialog(Context context, Typeface systemFont, int width, int height) {
        super(context, width, height, 1280f, 1920f, 0.93f, GameImages.dialogImage);
        float basicTextScale = GlRenderHelper.fitTextSizeByHeight(systemFont, 140f);
        float referenceLabelScale = 0.8f;
        float specificTextScale;
        Language lang = Language.fromCode(getString(R.string.language));
        // messageMargin is final, so every branch must assign it. hu and ja shrink the subtitle to
        // 0.8. ja also scales the message to 0.8 * 0.9 = 0.72 of the basic size. hu, ja and ru
        // shift the subtitle by 60 units.
        switch (lang) {
            default:
                messageMargin = 0;
                specificTextScale = 1f;
                break;
            case hu:
                messageMargin = 60;
                specificTextScale = 0.8f;
                break;
            case ja:
                messageMargin = 60;
                referenceLabelScale = (float) (0.8f * 0.9);
                specificTextScale = 0.8f;
                break;
            case ru:
                messageMargin = 60;
                specificTextScale = 1f;
                break;
        }
        // Starts empty, because showWithMessage replaces the text on every show.
        message = createAlignedTextSprite("", basicTextScale * referenceLabelScale,
                systemFont, lang, GlRenderHelper.LineAlign.LEFT, 960f, 1f);
        // This error title is later drawn as the label of cancelButton, not as a heading.
        title = createTextSprite(getString(R.string.errortitle), basicTextScale, systemFont);
        subtitle = createTextSprite(getString(R.string.feedback_title), basicTextScale * specificTextScale, systemFont);
        setOffsetY(370f);
        setOffsetX(50f);
        confirmButton = new AnimatedButton(1130f, 470f, AnimatedButton.ScaleBy.HEIGHT, 200f,
                new TextureRegion[]{GameImages.dialogImage.tile3, GameImages.dialogImage.tile7});
        confirmButton.dirty = LayoutDirection.ltrLayout;
        // cancelButton and contactButton share the point 640, 1320, and showWithMessage enables
        // only one of them for any reason.
        cancelButton = new AnimatedButton(640f, 1320f,
                AnimatedButton.ScaleBy.HEIGHT, 200f, new TextureRegion[]{GameImages.dialogImage.midPanel4});
        contactButton = new AnimatedButton(640f, 1320f,
                AnimatedButton.ScaleBy.HEIGHT, 200f, new TextureRegion[]{GameImages.dialogImage.wideBanner3});
        setShowEmblem(false);
        setContentScale(0.5f);
        setColor(FrameColor.GRAY);
    }

    public void dismiss() {
        super.startFrameOut(GlSlidePanel.Side.BOTTOM);
    }

    public void setCallback(FeedbackView.FeedbackListener callback) {
        this.callback = callback;
    }

    public void setListener(LayoutDirection.Callback actionListener) {
        this.actionListener = actionListener;
    }

    public void setHandler(GlSlidePanel.DrawCallback handler) {
        this.handler = handler;
    }

    public void show(ErrorReason regStatus) {
        showWithMessage(regStatus, null);
    }

    public void showWithMessage(ErrorReason regStatus, String extraMsg) {
        // For example, PURCHASE_FAILURE (persistent) disables cancel and enables contact, while
        // SERVER_ERROR does the reverse.
        cancelButton.setEnabled(!ErrorReason.isPersistent(regStatus));
        contactButton.setEnabled(ErrorReason.isPersistent(regStatus));
        // Places the message top at 370 + 220 = 590 in draw.
        slideY = 220;
        // A null extra is turned into "" before format runs. Without this, the appended forms
        // would contain the text "null".
        if (extraMsg == null) {
            extraMsg = "";
        }
        message.text = regStatus.format(getContext(), extraMsg);
        // The text has just changed, so the cache is invalidated, the same call release makes.
        message.invalidate();
        // Resetting clears any press state left over from an earlier show before the slide-in
        // starts.
        confirmButton.reset();
        cancelButton.reset();
        contactButton.reset();
        super.startFrameIn(GlSlidePanel.Side.BOTTOM);
    }

    @Override
    public void onFrameOutEnd() {
        // Always reports true, whichever way the dialog was closed.
        handler.onEnd(this, true);
    }

    @Override
    public boolean onTouchCancel(float x, float y) {
        // Short-circuit order: contactButton is tried only if neither confirm nor cancel took the
        // release. The event is consumed even while animating.
        if (!isAnimating() && !releaseItem(confirmButton) && !releaseItem(cancelButton)) {
            releaseItem(contactButton);
        }
        return true;
    }

    @Override
    public boolean onTouchDown(float x, float y) {
        // The same confirm, cancel, contact order as the other touch handlers.
        if (!isAnimating() && !pressItem(confirmButton, x, y) && !pressItem(cancelButton, x, y)) {
            pressItem(contactButton, x, y);
        }
        return true;
    }

    @Override
    public boolean onTouchMove(float x, float y) {
        if (!isAnimating() && !dragItemOut(confirmButton, x, y) && !dragItemOut(cancelButton, x, y)) {
            dragItemOut(contactButton, x, y);
        }
        return true;
    }

    @Override
    public boolean onTouchUp(float x, float y) {
        if (!isAnimating()) {
            // Confirm sends -1 and cancel sends 2. Contact does not go to the listener: it submits
            // a CONTACT feedback carrying the code "B" and the shown message text.
            if (clickItem(confirmButton, x, y)) {
                actionListener.onChange(this, -1);
            } else if (clickItem(cancelButton, x, y)) {
                actionListener.onChange(this, 2);
            } else if (clickItem(contactButton, x, y)) {
                callback.onSubmit(FeedbackView.FeedbackType.CONTACT, "B", message.text);
            }
        }
        return true;
    }

    @Override
    protected void draw(GL10 gl) {
        super.draw(gl);
        // GL_ONE with GL_ONE_MINUS_SRC_ALPHA blends premultiplied-alpha colors. Blending stays on
        // only for the content drawn after the frame.
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // Centered at x 640 and hung from its top edge, tinted by the color (416, 368, 204) /
        // 1024.
        drawTextAligned(gl, message, 640, 370 + slideY, GlRenderHelper.TextAlign.CENTER, GlRenderHelper.VerticalAlign.TOP, 0, 416f / 1024, 368f / 1024, 204f / 1024, 1f);
        drawItem(gl, confirmButton, GameImages.dialogImage.getTextureId(), 0, 1f, 1f, 1f, 1f);
        drawItem(gl, cancelButton, GameImages.dialogImage.getTextureId(), 0, 1f, 1f, 1f, 1f);
        drawItemCenterText(gl, title, cancelButton, GlRenderHelper.TextAlign.CENTER, 0.03f, 1f, 1f, 1f, 1f);
        drawItem(gl, contactButton, GameImages.dialogImage.getTextureId(), 0, 1f, 1f, 1f, 1f);
        // Draws a 120 by 120 icon 300 units left of the contact button's center. The subtitle is
        // then shifted by the language margin.
        drawItemTileRect(gl, contactButton, -300, 0, 120, 120,
                GameImages.dialogImage.getTextureId(), GameImages.dialogImage.tile13, 1f, 1f, 1f, 1f);
        drawItemText(gl, subtitle, contactButton, messageMargin, 0, GlRenderHelper.TextAlign.CENTER, 0.03f, 1f, 1f, 1f, 1f);
        gl.glDisable(GL10.GL_BLEND);
    }

    @Override
    protected void onPreUpdate() {
        // Advances all three button animations once per update, before drawing.
        confirmButton.advanceAnimation();
        cancelButton.advanceAnimation();
        contactButton.advanceAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back acts like confirm, and is ignored while the frame is still sliding.
        if (!isAnimating()) {
            actionListener.onChange(this, -1);
        }
    }

    @Override
    protected void release() {
        // Invalidates all three text caches when the frame releases its resources.
        message.invalidate();
        title.invalidate();
        subtitle.invalidate();
    }
}

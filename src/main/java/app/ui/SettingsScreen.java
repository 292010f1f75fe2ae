/*
 * Runs a scrolling settings panel drawn with OpenGL ES inside a bordered frame. It turns touches
 * into numeric codes for a listener and saves toggle states through Pref and SoundEffect. The
 * constructor builds every text cache and button once. loadScene must then run each time the panel
 * opens: it resets buttons and labels, reads the saved keyboard, volume and privacy states, stacks
 * the rows and sets the scroll range before the frame-in animation starts. The touch handlers walk
 * the buttons in one fixed order and stop at the first hit. draw paints them from the y positions
 * loadScene computed, and onFrameOutEnd reports whether the privacy choice changed since then.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;

import com.talderix.nyanberplace.R;
import com.talderix.nyanberplace.core.App;
import com.talderix.nyanberplace.core.Pref;
import com.talderix.nyanberplace.core.ProgressOverlay;

import javax.microedition.khronos.opengles.GL10;

import app.config.*;
import app.dialog.ConfirmDialog;
import app.game.Browser;
import app.game.menu.MapStage;
import app.images.GameImages;
import app.images.SpriteAtlas;
import app.inquiry.FeedbackView;
import app.gltext.AnimatedButton;
import app.gltext.GlRenderHelper;
import app.gltext.GlSlidePanel;
import app.gltext.LayoutDirection;
import app.gltext.Language;
import app.gltext.Scene;
import app.gltext.TextCache;
import app.gltext.TextureRegion;
import app.sound.SoundEffect;
import app.util.DeviceInfo;
import audio.Volume;

/**
 * Scrolling, pressing, clicking and the draw helpers called without a qualifier are inherited.
 * Layout uses one fixed space in which a row centred at x 640 with width 1040 spans 120 to 1160.
 */
public class SettingsScreen extends BorderedFrame {

    private final TextCache titleLabel;
    private final TextCache versionLabel;
    /**
     * Labels whose text field can change at run time. Every such change in this class is followed
     * by invalidate on the same cache.
     */
    private final GlSlidePanel.CachedText purchaseLabel, keyboardLabel, highlightLabel, extraLabel, cloudLabel, creditsLabel, termsLabel, licensesLabel, supportLabel, closeLabel;
    private final TextCache feedbackLabel;
    private final AnimatedButton feedbackButton;
    private final AnimatedButton menuButton;
    private final AnimatedButton privacyRow, keyboardRow, highlightRow, qualityRow;
    private final AnimatedButton privacyOnButton, privacyOffButton;
    private final AnimatedButton extraRow, cloudRow, creditsRow, termsRow, licensesRow, supportRow, closeRow;

    /**
     * labelX is the x of every row's icon, and each row's text starts 120 * iconScale to its
     * right. firstRowY is both the top of the first row and the start of the vertical scroll.
     */
    private final float labelX, firstRowY, iconScale, iconOffset;
    /**
     * privacyInitial keeps the privacy value read in loadScene, so onFrameOutEnd can tell whether
     * the user changed it while the panel was open.
     */
    private boolean keyboardEnabled, privacyEnabled, privacyInitial;
    /**
     * Stays null until loadScene reads it from SoundEffect. Both draw and applyQuality dereference
     * it, so loadScene must run first.
     */
    private Volume qualityLevel;
    /**
     * Decides together the layout, the hit tests and the drawing of extraRow and cloudRow. All
     * three places test this one flag, so the rows are hidden consistently.
     */
    private boolean hasExtraRow;
    /**
     * Only controls whether tile10 is drawn on the first row. loadScene clears it on every open,
     * and only applyPurchase sets it.
     */
    private boolean hasPurchased;
    /**
     * The side the frame animated in from. openMenu reuses it so the frame leaves the same way.
     */
    private GlSlidePanel.Side screenTheme;

    /**
     * None of these listeners is set in the constructor. The owner must call the setters before
     * touches arrive or the frame finishes leaving, because the handlers call them without a null
     * check.
     */
    private LayoutDirection.Callback menuListener;
    private GlSlidePanel.DrawCallback toggleListener;
    private ProgressOverlay.Callback licenseDialog;
    private FeedbackView.FeedbackListener linkHandler;

    /**
     * Builds all labels and buttons once. The fixed x, width and height values here assume the
     * 1280 by 1920 size passed to the superclass, and loadScene later sets each row's y.
     */
    public SettingsScreen(Context context, Typeface typeface, int width, int height) {
        super(context, width, height, 1280, 1920, 0.93f, GameImages.dialogImage);

        // Base text size that the other labels scale from. Row labels use 0.75 or 0.8 of it and
        // the version line uses 0.45.
        final float textHeight = GlRenderHelper.fitTextSizeByHeight(typeface, 140);

        final float versionScale;
        // Tunes three values per language. With ja, iconScale 1.0 puts the row text at x 200 + 120
        // = 320. With fr, 0.6 puts it at 200 + 72 = 272. iconOffset moves the feedback label 60 to
        // the right for ja, ru and hu. versionScale sizes only feedbackLabel.
        final Language language = Language.fromCode(getString(R.string.language));
        switch (language) {
            case ja:
                iconScale = 1.0f;
                iconOffset = +60.0f;
                versionScale = 0.8f;
                break;
            case fr:
            case de:
            case in:
                iconScale = 0.6f;
                iconOffset = 0.0f;
                versionScale = 1.0f;
                break;
            case ru:
                iconScale = 0.6f;
                iconOffset = +60.0f;
                versionScale = 1.0f;
                break;
            case hu:
                iconScale = 1.0f;
                iconOffset = +60.0f;
                versionScale = 0.8f;
                break;
            default:
                iconScale = 1.0f;
                iconOffset = 0.0f;
                versionScale = 1.0f;
                break;
        }

        // The version text is the localized prefix with a fixed suffix appended.
        final String version = getString(R.string.versionName) + "26.2.3014";
        titleLabel = createTextSprite(getString(R.string.gameName), textHeight, typeface);
        versionLabel = createTextSprite(version, textHeight * 0.45f, typeface);
        purchaseLabel = createAlignedLabel("", textHeight * 0.75f, typeface, language, GlRenderHelper.LineAlign.LEFT, 800, 0.9f); // will be overwritten
        keyboardLabel = createAlignedLabel("", textHeight * 0.75f, typeface, language, GlRenderHelper.LineAlign.LEFT, 800, 0.9f); // will be overwritten
        highlightLabel = createAlignedLabel(getString(R.string.setting_label_highlight), textHeight * 0.75f, typeface, language, GlRenderHelper.LineAlign.LEFT, 800, 0.9f);
        extraLabel = createAlignedLabel(getString(R.string.setting_label_flag), textHeight * 0.8f, typeface, language, GlRenderHelper.LineAlign.LEFT, 800, 0.65f);
        cloudLabel = createAlignedLabel(getString(R.string.setting_label_cloud), textHeight * 0.8f, typeface, language, GlRenderHelper.LineAlign.LEFT, 800, 0.65f);

        // The credits and close labels use createLabel rather than the aligned variant, and draw
        // pairs them with drawItemLabelOffset instead of drawItemLabel.
        creditsLabel = createLabel(getString(R.string.setting_label_credit), textHeight * 0.8f, typeface);
        termsLabel = createAlignedLabel(getString(R.string.setting_label_terms), textHeight * 0.8f, typeface, language, GlRenderHelper.LineAlign.LEFT, 800, 0.65f);
        licensesLabel = createAlignedLabel(getString(R.string.setting_label_licenses), textHeight * 0.8f, typeface, language, GlRenderHelper.LineAlign.LEFT, 800, 0.65f);
        supportLabel = createAlignedLabel(getString(R.string.menu_label_help), textHeight * 0.8f, typeface, language, GlRenderHelper.LineAlign.LEFT, 800, 0.65f);
        closeLabel = createLabel(getString(R.string.setting_label_close), textHeight * 0.8f, typeface);

        feedbackLabel = createTextSprite(getString(R.string.feedback_title), textHeight * versionScale, typeface);

        labelX = 200.0f;
        firstRowY = 300.0f;
        final float rowHeight = 200.0f;

        final SpriteAtlas atlas = GameImages.dialogImage;
        // Top-right button at (1180, 100), scaled to the 200 row height. It is given two tile
        // regions, while the feedback button below gets one.
        menuButton = new AnimatedButton(1180, 100, AnimatedButton.ScaleBy.HEIGHT, rowHeight, new TextureRegion[]{atlas.tile3, atlas.tile7});
        menuButton.dirty = LayoutDirection.ltrLayout;

        // loadScene sets each row's y from the stacked layout. Only x, width and height from here
        // shape the layout. The first row is 300 high and every other row is 200.
        privacyRow = new AnimatedButton(640, 500, 1040, 300);
        keyboardRow = new AnimatedButton(640, 800, 1040, rowHeight);
        highlightRow = new AnimatedButton(640, 800, 1040, rowHeight);
        qualityRow = new AnimatedButton(640, 800, 1040, rowHeight);
        qualityRow.dirty = LayoutDirection.ltrLayout;
        // Two half-width buttons centred at 380 and 900, each 520 wide, so they span 120 to 640
        // and 640 to 1160. Together they cover the same width as one full row.
        privacyOnButton = new AnimatedButton(380, 800, 520, rowHeight);
        privacyOnButton.dirty = LayoutDirection.ltrLayout;
        privacyOffButton = new AnimatedButton(900, 800, 520, rowHeight);
        privacyOffButton.dirty = LayoutDirection.ltrLayout;
        extraRow = new AnimatedButton(640, 1400, 1040, rowHeight);
        cloudRow = new AnimatedButton(640, 1400, 1040, rowHeight);
        creditsRow = new AnimatedButton(640, 1400, 1040, rowHeight);
        termsRow = new AnimatedButton(640, 1400, 1040, rowHeight);
        licensesRow = new AnimatedButton(640, 1400, 1040, rowHeight);
        supportRow = new AnimatedButton(640, 1400, 1040, rowHeight);
        closeRow = new AnimatedButton(640, 1400, 1040, rowHeight);
        // Sits at y 1680, and the touch and draw code treat it with the non-scroll helpers, like
        // menuButton, not like the rows.
        feedbackButton = new AnimatedButton(640, 1680, AnimatedButton.ScaleBy.HEIGHT, rowHeight, new TextureRegion[]{atlas.wideBanner3});

        setOrientation(GlSlidePanel.Orientation.VIRTICAL);
        setContentScale(0.5f);
        setDoubled(true);
        setColor(BorderedFrame.FrameColor.BEIGE);
    }

    public void setLinkHandler(FeedbackView.FeedbackListener handler) {
        linkHandler = handler;
    }

    public void setLicenseDialog(ProgressOverlay.Callback callback) {
        licenseDialog = callback;
    }

    /**
     * Both setters write the new value to Pref at once. onFrameOutEnd compares against
     * privacyInitial, so setting the value back to where it started counts as no change.
     */
    public void disablePrivacy() {
        privacyEnabled = false;
        Pref.get(getContext()).saveBoolean("PrCL", privacyEnabled);
    }

    public void enablePrivacy() {
        privacyEnabled = true;
        Pref.get(getContext()).saveBoolean("PrCL", privacyEnabled);
    }

    /**
     * Marks the purchase, always stores the PrCH key, and stores the two extra keys only when
     * showThx is true. The first row's label becomes the thanks text. loadScene puts the rate text
     * back and clears hasPurchased on the next open.
     */
    public void applyPurchase(boolean showThx) {
        hasPurchased = true;
        if (showThx) {
            Pref.get(getContext()).saveBoolean("PrCF", true);
            Pref.get(getContext()).saveBoolean("PrCG", true);
        }
        Pref.get(getContext()).saveBoolean("PrCH", true);
        purchaseLabel.text = getString(R.string.setting_label_thx);
        purchaseLabel.invalidate();
    }

    /**
     * Flips the static MapStage.highlighted flag and saves it. draw reads the same static to
     * decide the highlight row's tile10, so any other writer of that flag changes this panel too.
     */
    public void toggleSound() {
        MapStage.highlighted = !MapStage.highlighted;
        Pref.get(getContext()).saveBoolean("PrCY", MapStage.highlighted);
    }

    /**
     * Flips the keyboard state, swaps the label between its two strings, saves it, and returns the
     * new value to the caller.
     */
    public boolean toggleKeyboard() {
        keyboardEnabled = !keyboardEnabled;
        keyboardLabel.text = getString(keyboardEnabled ? R.string.setting_label_keybaord1 : R.string.setting_label_keybaord0);
        keyboardLabel.invalidate();
        Pref.get(getContext()).saveBoolean("PrKDB", keyboardEnabled);
        return keyboardEnabled;
    }

    public void setMenuListener(LayoutDirection.Callback menuListener) {
        this.menuListener = menuListener;
    }

    public void setToggleListener(GlSlidePanel.DrawCallback toggleListener) {
        this.toggleListener = toggleListener;
    }

    /**
     * Must be called each time before the panel is shown. hasExtraRow comes from the scene's exact
     * class, and the keyboard state comes from the caller rather than from Pref. The volume and
     * privacy states are re-read on each call.
     */
    public void loadScene(Scene scene, GlSlidePanel.Side theme, boolean keyboardEnabled) {
        hasExtraRow = scene.getClass() == ConfirmDialog.class;
        screenTheme = theme;

        // ============ button ==============
        menuButton.reset();
        privacyRow.reset();
        keyboardRow.reset();
        highlightRow.reset();
        qualityRow.reset();
        privacyOnButton.reset();
        privacyOffButton.reset();
        extraRow.reset();
        cloudRow.reset();
        creditsRow.reset();
        termsRow.reset();
        licensesRow.reset();
        supportRow.reset();
        closeRow.reset();
        // Resetting every button, the hidden extra rows included, clears any pressed state left
        // from the previous showing.
        feedbackButton.reset();
        // label
        hasPurchased = false;
        // The purchase label goes back to the rate text on every open, whatever was shown before.
        purchaseLabel.text = getString(R.string.setting_label_rate);
        purchaseLabel.invalidate();
        this.keyboardEnabled = keyboardEnabled;
        keyboardLabel.text = getString(this.keyboardEnabled ? R.string.setting_label_keybaord1 : R.string.setting_label_keybaord0);
        keyboardLabel.invalidate();
        // Volume comes from SoundEffect, not Pref. applyQuality writes it back there.
        qualityLevel = SoundEffect.getVolume();
        // When the PrCL key has never been saved, the default comes from whether the device helper
        // says consent is needed. Both fields get the same value, so onFrameOutEnd starts from no
        // change.
        privacyInitial = privacyEnabled = Pref.get(getContext()).loadBoolean("PrCL", DeviceInfo.helper.needsConsent(App.getInstanceOrThrow()));
        // Rows are stacked top-down from firstRowY. Each row's y is its centre, half its height
        // below the running top edge, which then advances by the full height. With the 300-high
        // privacy row, privacyRow.y = 300 + 150 = 450 and the next row starts at 600. Without the
        // extra rows (language, cloud save) the close row ends at 2400; with them, at 2800.
        float buttonY = firstRowY;
        privacyRow.y = privacyRow.height / 2.0f + buttonY;
        buttonY += privacyRow.height;
        keyboardRow.y = keyboardRow.height / 2.0f + buttonY;
        buttonY += keyboardRow.height;
        highlightRow.y = highlightRow.height / 2.0f + buttonY;
        buttonY += highlightRow.height;
        qualityRow.y = qualityRow.height / 2.0f + buttonY;
        buttonY += qualityRow.height;
        // the two privacy buttons share one row
        privacyOnButton.y = privacyOnButton.height / 2.0f + buttonY;
        privacyOffButton.y = privacyOffButton.height / 2.0f + buttonY;
        buttonY += privacyOffButton.height;
        // The extra rows (language, cloud save) take space only when the scene is exactly a
        // ConfirmDialog. A subclass of it does not count, because getClass() is compared, not
        // instanceof. Otherwise every later row moves up by two row heights.
        if (hasExtraRow) {
            extraRow.y = extraRow.height / 2.0f + buttonY;
            buttonY += extraRow.height;
            cloudRow.y = cloudRow.height / 2.0f + buttonY;
            buttonY += cloudRow.height;
        }
        creditsRow.y = creditsRow.height / 2.0f + buttonY;
        buttonY += creditsRow.height;
        termsRow.y = termsRow.height / 2.0f + buttonY;
        buttonY += termsRow.height;
        licensesRow.y = licensesRow.height / 2.0f + buttonY;
        buttonY += licensesRow.height;
        supportRow.y = supportRow.height / 2.0f + buttonY;
        buttonY += supportRow.height;
        closeRow.y = closeRow.height / 2.0f + buttonY;
        buttonY += closeRow.height;
        // scroll
        setVerticalStart(firstRowY);
        setVerticalEnd(1550);
        // The scroll range is the content height past the visible bottom of 1550. That gives 2400
        // - 1550 = 850 without the extra rows and 1250 with them. Adding or resizing a row changes
        // this automatically only if its height is added to buttonY above.
        setMaxScroll(buttonY - 1550);
        // start animation
        setAlpha(1.0f);
        // Runs only after the row positions and scroll range are set, and with the saved
        // screenTheme.
        super.startFrameIn(screenTheme);
    }

    /**
     * Does nothing during the frame animation. Otherwise it sends -1, the same code as the menu
     * button.
     */
    @Override
    public void onBackPressed() {
        if (!isAnimating()) {
            menuListener.onChange(SettingsScreen.this, -1);
        }
    }

    /**
     * Moves to the next Volume value and applies it through SoundEffect at once. draw picks the
     * digit tile from the stored value, so the row shows the new level on the next frame.
     */
    public void applyQuality() {
        qualityLevel = qualityLevel.next();
        SoundEffect.setVolume(qualityLevel);
    }

    /**
     * Ends any drag, then releases the first button that reports it was held, trying them in the
     * same fixed order as onTouchDown. The result is always true, so the touch counts as handled
     * even while animating.
     */
    @Override
    public boolean onTouchCancel(float x, float y) {
        if (!isAnimating()) {
            stopDrag();
            if (!releaseItem(menuButton)) {
                if (!releaseItem(feedbackButton)) {
                    if (!releaseItem(privacyRow)) {
                        if (!releaseItem(keyboardRow)) {
                            if (!releaseItem(highlightRow)) {
                                if (!releaseItem(qualityRow)) {
                                    if (!releaseItem(privacyOnButton)) {
                                        if (!releaseItem(privacyOffButton)) {
                                            // When the extra rows are hidden, the chain goes on to
                                            // creditsRow at once. When they are shown, it goes on
                                            // only if neither extraRow nor cloudRow was released.
                                            if (!hasExtraRow || !releaseItem(extraRow) && !releaseItem(cloudRow)) {
                                                if (!releaseItem(creditsRow)) {
                                                    if (!releaseItem(termsRow)) {
                                                        if (!releaseItem(licensesRow)) {
                                                            if (!releaseItem(supportRow)) {
                                                                releaseItem(closeRow);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Records the start point for drag detection, then presses at most one button. menuButton and
     * feedbackButton use pressItem, and every row uses pressItemInScroll, matching how they are
     * drawn.
     */
    @Override
    public boolean onTouchDown(float x, float y) {
        if (!isAnimating()) {
            setTouchStart(x, y);
            if (!pressItem(menuButton, x, y)) {
                if (!pressItem(feedbackButton, x, y)) {
                    if (!pressItemInScroll(privacyRow, x, y)) {
                        if (!pressItemInScroll(keyboardRow, x, y)) {
                            if (!pressItemInScroll(highlightRow, x, y)) {
                                if (!pressItemInScroll(qualityRow, x, y)) {
                                    if (!pressItemInScroll(privacyOnButton, x, y)) {
                                        if (!pressItemInScroll(privacyOffButton, x, y)) {
                                            // Same gate as in onTouchCancel: hidden extra rows are
                                            // never pressed, so a tap on their empty space cannot
                                            // select them.
                                            if (!hasExtraRow || !pressItemInScroll(extraRow, x, y) && !pressItemInScroll(cloudRow, x, y)) {
                                                if (!pressItemInScroll(creditsRow, x, y)) {
                                                    if (!pressItemInScroll(termsRow, x, y)) {
                                                        if (!pressItemInScroll(licensesRow, x, y)) {
                                                            if (!pressItemInScroll(supportRow, x, y)) {
                                                                pressItemInScroll(closeRow, x, y);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Once onDrag returns true, the touch is treated as a scroll and every pressed button is
     * released. That way lifting the finger after scrolling does not click a row.
     */
    @Override
    public boolean onTouchMove(float x, float y) {
        if (!isAnimating()) {
            if (onDrag(x, y)) {
                if (!releaseItem(menuButton)) {
                    if (!releaseItem(feedbackButton)) {
                        if (!releaseItem(privacyRow)) {
                            if (!releaseItem(keyboardRow)) {
                                if (!releaseItem(highlightRow)) {
                                    if (!releaseItem(qualityRow)) {
                                        if (!releaseItem(privacyOnButton)) {
                                            if (!releaseItem(privacyOffButton)) {
                                                if (!hasExtraRow || !releaseItem(extraRow) && !releaseItem(cloudRow)) {
                                                    if (!releaseItem(creditsRow)) {
                                                        if (!releaseItem(termsRow)) {
                                                            if (!releaseItem(licensesRow)) {
                                                                if (!releaseItem(supportRow)) {
                                                                    releaseItem(closeRow);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Runs on every move, drag or not. It lets the first button the finger has left drop
            // its press, in the same order as the other handlers.
            if (!dragItemOut(menuButton, x, y)) {
                if (!dragItemOut(feedbackButton, x, y)) {
                    if (!dragItemOutOfScroll(privacyRow, x, y)) {
                        if (!dragItemOutOfScroll(keyboardRow, x, y)) {
                            if (!dragItemOutOfScroll(highlightRow, x, y)) {
                                if (!dragItemOutOfScroll(qualityRow, x, y)) {
                                    if (!dragItemOutOfScroll(privacyOnButton, x, y)) {
                                        if (!dragItemOutOfScroll(privacyOffButton, x, y)) {
                                            if (!hasExtraRow || !dragItemOutOfScroll(extraRow, x, y) && !dragItemOutOfScroll(cloudRow, x, y)) {
                                                if (!dragItemOutOfScroll(creditsRow, x, y)) {
                                                    if (!dragItemOutOfScroll(termsRow, x, y)) {
                                                        if (!dragItemOutOfScroll(licensesRow, x, y)) {
                                                            if (!dragItemOutOfScroll(supportRow, x, y)) {
                                                                dragItemOutOfScroll(closeRow, x, y);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Each hit maps to a fixed code passed to menuListener. The menu button sends -1, the same
     * code the back key sends, and the rows send 13 to 24 in display order (the cloud-save row, after the language row, 25). The listener decides
     * what each code does, so these numbers must stay in step with it. The first matching button
     * wins.
     */
    @Override
    public boolean onTouchUp(float x, float y) {
        // releaseFling runs first so the scroll keeps its momentum whether or not a button is
        // clicked.
        if (!isAnimating()) {
            releaseFling(x, y);
            if (clickItem(menuButton, x, y)) {
                menuListener.onChange(SettingsScreen.this, -1);
            } else if (clickItem(feedbackButton, x, y)) {
                // The feedback button alone goes to linkHandler instead of menuListener, with the
                // CONTACT type and fixed strings.
                linkHandler.onSubmit(FeedbackView.FeedbackType.CONTACT, "A", "");
            } else if (clickItemInScroll(privacyRow, x, y)) {
                menuListener.onChange(SettingsScreen.this, 13);
            } else if (clickItemInScroll(keyboardRow, x, y)) {
                menuListener.onChange(SettingsScreen.this, 14);
            } else if (clickItemInScroll(highlightRow, x, y)) {
                menuListener.onChange(SettingsScreen.this, 15);
            } else if (clickItemInScroll(qualityRow, x, y)) {
                menuListener.onChange(SettingsScreen.this, 16);
            } else if (clickItemInScroll(privacyOnButton, x, y)) {
                menuListener.onChange(SettingsScreen.this, 17);
            } else if (clickItemInScroll(privacyOffButton, x, y)) {
                menuListener.onChange(SettingsScreen.this, 18);
            } else if (hasExtraRow && clickItemInScroll(extraRow, x, y)) {
                menuListener.onChange(SettingsScreen.this, 19);
            } else if (hasExtraRow && clickItemInScroll(cloudRow, x, y)) {
                menuListener.onChange(SettingsScreen.this, 25);
            } else if (clickItemInScroll(creditsRow, x, y)) {
                menuListener.onChange(SettingsScreen.this, 20);
            } else if (clickItemInScroll(termsRow, x, y)) {
                menuListener.onChange(SettingsScreen.this, 21);
            } else if (clickItemInScroll(licensesRow, x, y)) {
                menuListener.onChange(SettingsScreen.this, 22);
            } else if (clickItemInScroll(supportRow, x, y)) {
                menuListener.onChange(SettingsScreen.this, 23);
            } else if (clickItemInScroll(closeRow, x, y)) {
                menuListener.onChange(SettingsScreen.this, 24);
            }
        }
        return true;
    }

    /**
     * Draws on top of the frame painted by super.draw. Each toggle row follows one pattern: a bar,
     * tile9 at labelX, tile10 laid over it only when the setting is on, then the label.
     */
    @Override
    protected void draw(GL10 gl) {
        super.draw(gl);

        // Blend factors ONE and ONE_MINUS_SRC_ALPHA expect colors premultiplied by alpha. Blending
        // stays on for the whole method and is turned off at its end.
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // ============ static text ============
        drawTextCentered(gl, titleLabel, 640, 200, GlRenderHelper.TextAlign.CENTER, 0.0f, 0.40625f, 0.35937500f, 0.19921875f, 1.0f);
        // Right-aligned at x 1120 and drawn with the mirrored helper, unlike the centred title.
        drawTextMirrored(gl, versionLabel, 1120, 270, GlRenderHelper.TextAlign.RIGHT, 0.0f, 0.40625f, 0.35937500f, 0.19921875f, 1.0f);
        // ============ button ============
        drawItem(gl, menuButton, GameImages.dialogImage.getTextureId(), 0, 1, 1, 1, 1);
        // ============ purchase ===========
        drawTiledFrame(gl, 640, privacyRow.y, 1040, 200, 1.5f, GameImages.dialogImage.getTextureId(), 1.0f);
        drawItemTile(gl, privacyRow, labelX, privacyRow.y, 120.00001f, 120.00001f, GameImages.dialogImage.getTextureId(), GameImages.dialogImage.tile9, 1, 1, 1, 1);
        if (hasPurchased) {
            drawItemTile(gl, privacyRow, labelX, privacyRow.y, 120.00001f, 120.00001f, GameImages.dialogImage.getTextureId(), GameImages.dialogImage.tile10, 1, 1, 1, 1);
        }
        // Text starts after the icon at labelX + 120 * iconScale, for example 320 with iconScale
        // 1.0.
        drawItemLabel(gl, privacyRow, purchaseLabel, labelX + 120.00001f * iconScale, privacyRow.y, GlRenderHelper.TextAlign.LEFT, GlRenderHelper.VerticalAlign.CENTER, 0.03f, 1, 1, 1, 1);
        // ============ keyboad ============
        drawTopBar(gl, 640, keyboardRow.y, 1040, 200, GameImages.dialogImage.getTextureId(), 1);
        drawItemTile(gl, keyboardRow, labelX, keyboardRow.y, 120.00001f, 120.00001f, GameImages.dialogImage.getTextureId(), GameImages.dialogImage.tile9, 1, 1, 1, 1);
        if (keyboardEnabled) {
            drawItemTile(gl, keyboardRow, labelX, keyboardRow.y, 120.00001f, 120.00001f, GameImages.dialogImage.getTextureId(), GameImages.dialogImage.tile10, 1, 1, 1, 1);
        }
        drawItemLabel(gl, keyboardRow, keyboardLabel, labelX + 120.00001f * iconScale, keyboardRow.y, GlRenderHelper.TextAlign.LEFT, GlRenderHelper.VerticalAlign.CENTER, 0.03f, 1, 1, 1, 1);
        // ============ highlight ============
        drawTopBar(gl, 640, highlightRow.y, 1040, 200, GameImages.dialogImage.getTextureId(), 1);
        drawItemTile(gl, highlightRow, labelX, highlightRow.y, 120.00001f, 120.00001f, GameImages.dialogImage.getTextureId(), GameImages.dialogImage.tile9, 1, 1, 1, 1);
        if (MapStage.highlighted) {
            drawItemTile(gl, highlightRow, labelX, highlightRow.y, 120.00001f, 120.00001f, GameImages.dialogImage.getTextureId(), GameImages.dialogImage.tile10, 1, 1, 1, 1);
        }
        drawItemLabel(gl, highlightRow, highlightLabel, labelX + 120.00001f * iconScale, highlightRow.y, GlRenderHelper.TextAlign.LEFT, GlRenderHelper.VerticalAlign.CENTER, 0.03f, 1, 1, 1, 1);
        // ============ quality ============
        drawTopBar(gl, 640, qualityRow.y, 1040, 200, GameImages.dialogImage.getTextureId(), 1);
        // Picks the digit tile for the current volume. Any value other than HIGH, MID or LOW, ZERO
        // included, gets tile17.
        final TextureRegion numberTextTile;
        switch (qualityLevel) {
            case HIGH:
                numberTextTile = GameImages.dialogImage.tile14;
                break;
            case MID:
                numberTextTile = GameImages.dialogImage.tile15;
                break;
            case LOW:
                numberTextTile = GameImages.dialogImage.tile16;
                break;
            default:
                numberTextTile = GameImages.dialogImage.tile17;
                break;
        }
        {
            // The shadow is drawn first, shifted 2.73 down and right, with RGB scaled to 0.30. The
            // full-color tile is then drawn over it, so swapping the two calls would hide the
            // digit under its shadow.
            final float shadowScale = 0.30f;

            // shadow
            drawItemTile(gl, qualityRow, 380 + 2.73f, qualityRow.y + 2.73f,
                    160, 160,
                    GameImages.dialogImage.getTextureId(),
                    numberTextTile,
                    shadowScale, shadowScale, shadowScale, 1);
            // foreground
            drawItemTile(gl, qualityRow, 380, qualityRow.y,
                    160, 160,
                    GameImages.dialogImage.getTextureId(),
                    numberTextTile,
                    1, 1, 1, 1);
        }
        drawItemTile(gl, qualityRow, labelX, qualityRow.y, 120.00001f, 120.00001f, GameImages.dialogImage.getTextureId(), GameImages.dialogImage.tile9, 1, 1, 1, 1);
        // The quality row counts as on for every level except ZERO.
        if (qualityLevel != Volume.ZERO) {
            drawItemTile(gl, qualityRow, labelX, qualityRow.y, 120.00001f, 120.00001f, GameImages.dialogImage.getTextureId(), GameImages.dialogImage.tile10, 1, 1, 1, 1);
        }
        // ============ privacy on ============
        drawTopBar(gl, 380, privacyOnButton.y, 520, 200, GameImages.dialogImage.getTextureId(), 1);
        {
            final float shadowScale = 0.30f;

            // shadow
            drawItemTile(gl, privacyOnButton, 380 + 2.73f, privacyOnButton.y + 2.73f,
                    160, 160,
                    GameImages.dialogImage.getTextureId(),
                    GameImages.dialogImage.tile11,
                    shadowScale, shadowScale, shadowScale, 1);
            // foreground
            drawItemTile(gl, privacyOnButton, 380, privacyOnButton.y,
                    160, 160,
                    GameImages.dialogImage.getTextureId(),
                    GameImages.dialogImage.tile11,
                    1, 1, 1, 1);
        }
        drawItemTile(gl, privacyOnButton, labelX, privacyOnButton.y, 120.00001f, 120.00001f, GameImages.dialogImage.getTextureId(), GameImages.dialogImage.tile9, 1, 1, 1, 1);
        // privacyOnButton shows tile10 when privacyEnabled is true and privacyOffButton when it is
        // false. Exactly one of the pair always shows as selected.
        if (privacyEnabled) {
            drawItemTile(gl, privacyOnButton, labelX, privacyOnButton.y, 120.00001f, 120.00001f, GameImages.dialogImage.getTextureId(), GameImages.dialogImage.tile10, 1, 1, 1, 1);
        }
        // ============ privacy off ============
        drawTopBar(gl, 900, privacyOffButton.y, 520, 200, GameImages.dialogImage.getTextureId(), 1);
        {
            final float shadowScale = 0.30f;

            // shadow
            drawItemTile(gl, privacyOffButton, 900 + 2.73f, privacyOffButton.y + 2.73f,
                    160, 160,
                    GameImages.dialogImage.getTextureId(),
                    GameImages.dialogImage.tile12,
                    shadowScale, shadowScale, shadowScale, 1);
            // foreground
            drawItemTile(gl, privacyOffButton, 900, privacyOffButton.y,
                    160, 160,
                    GameImages.dialogImage.getTextureId(),
                    GameImages.dialogImage.tile12,
                    1, 1, 1, 1);
        }
        // labelX + 520 = 720 sits 80 into the right half (640 to 1160), matching labelX 200
        // sitting 80 into the left half (120 to 640).
        drawItemTile(gl, privacyOffButton, labelX + 520, privacyOffButton.y, 120.00001f, 120.00001f, GameImages.dialogImage.getTextureId(), GameImages.dialogImage.tile9, 1, 1, 1, 1);
        if (!privacyEnabled) {
            drawItemTile(gl, privacyOffButton, labelX + 520, privacyOffButton.y, 120.00001f, 120.00001f, GameImages.dialogImage.getTextureId(), GameImages.dialogImage.tile10, 1, 1, 1, 1);
        }
        // ============ extra ============
        if (hasExtraRow) {
            drawTopBar(gl, 640, extraRow.y, 1040, 200, GameImages.dialogImage.getTextureId(), 1.0f);
            drawItemTile(gl, extraRow, labelX, extraRow.y, 120.00001f, 120.00001f, GameImages.dialogImage.getTextureId(), GameImages.dialogImage.tile27, 1, 1, 1, 1);
            drawItemLabel(gl, extraRow, extraLabel, labelX + 120.00001f * iconScale, extraRow.y, GlRenderHelper.TextAlign.LEFT, GlRenderHelper.VerticalAlign.CENTER, 0.03f, 1, 1, 1, 1);
            drawTopBar(gl, 640, cloudRow.y, 1040, 200, GameImages.dialogImage.getTextureId(), 1.0f);
            drawItemTile(gl, cloudRow, labelX, cloudRow.y, 120.00001f, 120.00001f, GameImages.dialogImage.getTextureId(), GameImages.dialogImage.tile26, 1, 1, 1, 1);
            drawItemLabel(gl, cloudRow, cloudLabel, labelX + 120.00001f * iconScale, cloudRow.y, GlRenderHelper.TextAlign.LEFT, GlRenderHelper.VerticalAlign.CENTER, 0.03f, 1, 1, 1, 1);
        }
        // ============ credit ============
        drawTopBar(gl, 640, creditsRow.y, 1040, 200, GameImages.dialogImage.getTextureId(), 1);
        drawItemTile(gl, creditsRow, labelX, creditsRow.y, 120.00001f, 120.00001f, GameImages.dialogImage.getTextureId(), GameImages.dialogImage.tile6, 1, 1, 1, 1);
        // The offset variant takes no vertical-align argument, unlike the drawItemLabel calls on
        // the other rows.
        drawItemLabelOffset(gl, creditsRow, creditsLabel, labelX + 120.00001f * iconScale, creditsRow.y, GlRenderHelper.TextAlign.LEFT, 0.03f, 1, 1, 1, 1);
        // ============ terms ============
        drawTopBar(gl, 640, termsRow.y, 1040, 200, GameImages.dialogImage.getTextureId(), 1);
        drawItemTile(gl, termsRow, labelX, termsRow.y, 120.00001f, 120.00001f, GameImages.dialogImage.getTextureId(), GameImages.dialogImage.tile26, 1, 1, 1, 1);
        drawItemLabel(gl, termsRow, termsLabel, labelX + 120.00001f * iconScale, termsRow.y, GlRenderHelper.TextAlign.LEFT, GlRenderHelper.VerticalAlign.CENTER, 0.03f, 1, 1, 1, 1);
        // ============ licenses ============
        drawTopBar(gl, 640, licensesRow.y, 1040, 200, GameImages.dialogImage.getTextureId(), 1);
        drawItemTile(gl, licensesRow, labelX, licensesRow.y, 120.00001f, 120.00001f, GameImages.dialogImage.getTextureId(), GameImages.dialogImage.tile26, 1, 1, 1, 1);
        drawItemLabel(gl, licensesRow, licensesLabel, labelX + 120.00001f * iconScale, licensesRow.y, GlRenderHelper.TextAlign.LEFT, GlRenderHelper.VerticalAlign.CENTER, 0.03f, 1, 1, 1, 1);
        // ============ help ============
        drawTopBar(gl, 640, supportRow.y, 1040, 200, GameImages.dialogImage.getTextureId(), 1);
        drawItemTile(gl, supportRow, labelX, supportRow.y, 120.00001f, 120.00001f, GameImages.dialogImage.getTextureId(), GameImages.dialogImage.tile26, 1, 1, 1, 1);
        drawItemLabel(gl, supportRow, supportLabel, labelX + 120.00001f * iconScale, supportRow.y, GlRenderHelper.TextAlign.LEFT, GlRenderHelper.VerticalAlign.CENTER, 0.03f, 1, 1, 1, 1);
        // ============ close ============
        drawTopBar(gl, 640, closeRow.y, 1040, 200, GameImages.dialogImage.getTextureId(), 1);
        drawItemTile(gl, closeRow, labelX, closeRow.y, 120.00001f, 120.00001f, GameImages.dialogImage.getTextureId(), GameImages.dialogImage.tile28, 1, 1, 1, 1);
        drawItemLabelOffset(gl, closeRow, closeLabel, labelX + 120.00001f * iconScale, closeRow.y, GlRenderHelper.TextAlign.LEFT, 0.03f, 1, 1, 1, 1);
        // ============ scroll bar ===============
        drawScrollBarMirrored(gl, 1170, 10, 0.8f, 0, 0.8f, 0.5f);
        drawItem(gl, feedbackButton, GameImages.dialogImage.getTextureId(), 0, 1, 1, 1, 1);
        // The feedback icon sits 300 left of the button's centre, and its label is shifted by
        // iconOffset.
        drawItemTileRect(gl, feedbackButton, -300, 0, 120, 120, GameImages.dialogImage.getTextureId(), GameImages.dialogImage.tile13, 1, 1, 1, 1);
        drawItemText(gl, feedbackLabel, feedbackButton, iconOffset, 0.0f, GlRenderHelper.TextAlign.CENTER, 0.03f, 1, 1, 1, 1);

        gl.glDisable(GL10.GL_BLEND);
    }

    /**
     * Steps the animation of all 15 buttons each update. The hidden extra rows are stepped too, so
     * they stay in sync when the next loadScene shows them.
     */
    @Override
    protected void onPreUpdate() {
        menuButton.advanceAnimation();
        privacyRow.advanceAnimation();
        keyboardRow.advanceAnimation();
        highlightRow.advanceAnimation();
        qualityRow.advanceAnimation();
        privacyOnButton.advanceAnimation();
        privacyOffButton.advanceAnimation();
        extraRow.advanceAnimation();
        cloudRow.advanceAnimation();
        creditsRow.advanceAnimation();
        termsRow.advanceAnimation();
        licensesRow.advanceAnimation();
        supportRow.advanceAnimation();
        closeRow.advanceAnimation();
        feedbackButton.advanceAnimation();
    }

    /**
     * Starts the exit animation from the side saved in loadScene. Calling it before any loadScene
     * passes a null theme.
     */
    public void openMenu() {
        super.startFrameOut(screenTheme);
    }

    /**
     * Both open a localized string resource in the browser. The address comes from resources, not
     * from code.
     */
    public void openCredits() {
        Browser.open(getString(R.string.credit_url));
    }

    public void openTerms() {
        Browser.open(getString(R.string.terms_url));
    }

    /**
     * Passes the help label as the title, a fixed text location and a fixed heading line to the
     * license callback. It must be set through setLicenseDialog first.
     */
    public void showLicenses() {
        licenseDialog.onResult(getString(R.string.menu_label_help), "https://www.studio.example/apps/open_source_licenses.txt", "The following sets forth attribution notices");
    }

    /**
     * Reports through toggleListener only whether the privacy choice differs from the value read
     * in loadScene, not the new value itself.
     */
    @Override
    public void onFrameOutEnd() {
        toggleListener.onEnd(this, privacyEnabled != privacyInitial);
    }

    /**
     * Calls invalidate on all 13 text caches, including the labels for rows that may never have
     * been shown.
     */
    @Override
    protected void release() {
        titleLabel.invalidate();
        versionLabel.invalidate();
        purchaseLabel.invalidate();
        keyboardLabel.invalidate();
        highlightLabel.invalidate();
        extraLabel.invalidate();
        cloudLabel.invalidate();
        creditsLabel.invalidate();
        termsLabel.invalidate();
        licensesLabel.invalidate();
        supportLabel.invalidate();
        closeLabel.invalidate();
        feedbackLabel.invalidate();
    }
}

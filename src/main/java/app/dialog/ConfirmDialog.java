package app.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.talderix.firebase.CrashlyticsLogger;
import com.talderix.nyanberplace.core.Pref;
import com.talderix.nyanberplace.core.ProgressOverlay;

import app.game.GameUtils;
import app.gameservices.GameServices;
import app.gltext.GlSlidePanel;
import app.gltext.LayoutDirection;
import app.gltext.Scene;
import app.inquiry.FeedbackView;
import app.screens.ChoiceScreen;
import app.screens.FeedbackScreen;
import app.screens.OptionsScreen;
import app.screens.ReviewChoice;
import app.ui.ErrorDialog;
import app.ui.ExitDialog;
import app.ui.SettingsScreen;
import app.zenvadex.ConfigListener;
import app.zenvadex.RemoteConfig;

/**
 * The scene that hosts the settings, language, pause/quit, error, update, notice, admin-message
 * and review panels, and decides what each panel's result code leads to. The activity gives it
 * a SceneNavigator (restart, quit), a FeedbackListener (contact and feedback forms) and a
 * ProgressOverlay.Callback (the licence text).
 */
public class ConfirmDialog extends Scene implements LayoutDirection.Callback, GlSlidePanel.DrawCallback {

    /**
     * Every panel is also a layer of this scene. onChange and onEnd tell the panels apart by
     * identity, so each field must hold its own instance.
     */
    private final SettingsScreen settings;
    private final LanguageDialog languageDialog;
    private final ExitDialog exitDialog;
    private final ErrorDialog errorDialog;
    private final ErrorScreen errorScreen;
    private final UpdateRequestScreen updateRequest;
    private final ConfirmScene notice;
    private final MessagingDialog messaging;
    private final ChoiceScreen reviewChoice;
    private final OptionsScreen reviewRating;
    private final FeedbackScreen reviewFeedback;
    /**
     * This is fully qualified because the imported OptionsScreen is the app.screens class, which
     * reviewRating uses.
     */
    private final app.dialog.OptionsScreen cloudOptions;
    private final CloudSyncScreen cloudSync;
    private final SyncDirectionScene syncDirection;

    /**
     * This is null until setNavigator runs. Every navigate call dereferences it, so it must be set
     * before any panel can finish.
     */
    private SceneNavigator navigator;
    /**
     * This is null until setFeedbackListener runs. The contact row (settings code 23) calls it
     * directly.
     */
    private FeedbackView.FeedbackListener feedbackListener;
    /**
     * This holds the kind of the last dialog opened by showExit, and onChange and onEnd read it to
     * tell quit from pause. It is null before the first showExit.
     */
    private ExitDialog.ExitOption exitOption;
    /** Whether back with no panel open is this scene's (the quit dialog) rather than the scene below's. */
    private boolean idleBackQuits = true;
    /**
     * This is null until setGameServices runs. openCloudOptions and the sign-in banner codes call
     * it directly.
     */
    private GameServices services;
    /**
     * This is the last known sign-in state, kept so that setCloudBusy(false) can redraw the mode
     * that markBusy replaced.
     */
    private boolean cloudOnline;

    /**
     * Every panel gets the same typeface and the full surface size, and every panel reports back
     * to this scene.
     */
    public ConfirmDialog(Context context, Typeface typeface, int width, int height) {
        super(context);
        settings = new SettingsScreen(context, typeface, width, height);
        languageDialog = new LanguageDialog(context, typeface, width, height);
        exitDialog = new ExitDialog(context, typeface, width, height);
        errorDialog = new ErrorDialog(context, typeface, width, height);
        errorScreen = new ErrorScreen(context, typeface, width, height);
        updateRequest = new UpdateRequestScreen(context, typeface, width, height);
        notice = new ConfirmScene(context, typeface, typeface, width, height);
        messaging = new MessagingDialog(context, typeface, width, height);
        reviewChoice = new ChoiceScreen(context, typeface, width, height);
        reviewRating = new OptionsScreen(context, typeface, width, height);
        reviewFeedback = new FeedbackScreen(context, typeface, width, height);
        cloudOptions = new app.dialog.OptionsScreen(context, typeface, typeface, width, height);
        cloudSync = new CloudSyncScreen(context, typeface, typeface, width, height);
        syncDirection = new SyncDirectionScene(context, typeface, typeface, width, height);

        settings.setMenuListener(this);
        settings.setToggleListener(this);
        languageDialog.setListener(this);
        languageDialog.setCallback(this);
        exitDialog.setListener(this);
        exitDialog.setHandler(this);
        errorDialog.setListener(this);
        errorDialog.setHandler(this);
        errorScreen.setListener(this);
        updateRequest.setListener(this);
        notice.setListener(this);
        messaging.setListener(this);
        reviewChoice.setListener(this);
        reviewRating.setListener(this);
        reviewFeedback.setListener(this);
        cloudOptions.setListener(this);
        cloudSync.setListener(this);
        syncDirection.setListener(this);

        // Later layers draw on top and get touches first: the language list opens over the
        // settings, and the error panels over everything.
        addLayer(settings);
        addLayer(languageDialog);
        addLayer(notice);
        addLayer(messaging);
        addLayer(updateRequest);
        addLayer(reviewChoice);
        addLayer(reviewRating);
        addLayer(reviewFeedback);
        addLayer(cloudOptions);
        addLayer(cloudSync);
        addLayer(syncDirection);
        // The exit dialog and the two error panels stay above every other layer, so they cover any
        // panel left open.
        addLayer(exitDialog);
        addLayer(errorDialog);
        addLayer(errorScreen);
    }

    public void setNavigator(SceneNavigator navigator) {
        this.navigator = navigator;
    }

    /**
     * One listener serves the settings links, the error dialog, the admin message's contact and
     * the review feedback. A second call replaces it in all of them.
     */
    public void setFeedbackListener(FeedbackView.FeedbackListener listener) {
        feedbackListener = listener;
        settings.setLinkHandler(listener);
        errorDialog.setCallback(listener);
        messaging.setContactCallback(listener);
        reviewFeedback.setFeedbackListener(listener);
    }

    public void setLicenseDialog(ProgressOverlay.Callback callback) {
        settings.setLicenseDialog(callback);
    }

    public void openSettings(GlSlidePanel.Side side, boolean keyboardEnabled) {
        settings.loadScene(this, side, keyboardEnabled);
    }

    /**
     * The option is stored before the dialog opens, because the dialog's results are read against
     * it.
     */
    public void showExit(ExitDialog.ExitOption option, boolean paused) {
        exitOption = option;
        exitDialog.show(option, false, paused, GlSlidePanel.Side.TOP);
    }

    public void showError(ErrorDialog.ErrorReason reason, String message) {
        errorDialog.showWithMessage(reason, message);
    }

    public void showUpdateRequest(boolean mandatory, String message) {
        updateRequest.show(mandatory, message);
    }

    /** Opens the admin message only for the devices the remote config names; returns whether it did. */
    public boolean showAdminMessageIfNeeded() {
        if (messaging.shouldShow()) {
            messaging.show();
            return true;
        }
        return false;
    }

    public void showReviewPrompt() {
        reviewChoice.hideOptions();
    }

    /** The cloud save's handler for the cloud options, and where the chosen sync direction goes. */
    public void setGameServices(GameServices services, ConfigListener syncListener) {
        this.services = services;
        cloudOptions.setSettings(services);
        cloudSync.setCallback(syncListener);
        syncDirection.setPresenter(syncListener);
    }

    /** Opens the cloud save options (sign-in and auto-sync toggles, sync now). */
    public void openCloudOptions() {
        // The state is read afresh on every open, and the services must be set by then.
        cloudOnline = services.isReady();
        cloudOptions.show(cloudOnline);
    }

    /** Signed in or out: the options offer the sync, or the sign-in banner. */
    public void setCloudOnline(boolean online) {
        cloudOnline = online;
        cloudOptions.applyMode(online);
    }

    /** While the cloud is busy the options show a spinner and take no input. */
    public void setCloudBusy(boolean busy) {
        if (busy) {
            cloudOptions.markBusy();
        } else {
            // Leaving the busy state redraws whichever mode openCloudOptions or setCloudOnline
            // stored last.
            cloudOptions.applyMode(cloudOnline);
        }
    }

    /** Asks which way a cloud record that differs from the local data is to be synced. */
    public void showCloudSync(String localText, String cloudText, RemoteConfig data) {
        cloudSync.showOptions(localText, cloudText, data);
    }

    public boolean hasOpenPanel() {
        // getNavigator() returns the scene's top open panel (a GlSlidePanel), not the navigator
        // field. Null means nothing is open.
        return getNavigator() != null;
    }

    public void setIdleBackQuits(boolean idleBackQuits) {
        this.idleBackQuits = idleBackQuits;
    }

    /** With no panel open, back goes to the scene below unless it is this scene's quit dialog. */
    @Override
    protected boolean isBackAllowed() {
        // With no panel open and idleBackQuits false this gives false, so back goes below. With a
        // panel open the field no longer matters, and super's check must pass in every case.
        return super.isBackAllowed() && (idleBackQuits || hasOpenPanel());
    }

    /** With no panel open the touches go to the scenes below. */
    @Override
    protected boolean onTouch(MotionEvent event) {
        // The && skips super.onTouch entirely when no panel is open, so no layer sees the event
        // and false lets it through.
        return hasOpenPanel() && super.onTouch(event);
    }

    /**
     * Back goes to the open panel; with none open it asks whether to quit.
     */
    @Override
    protected void dispatchBack() {
        if (getNavigator() != null) {
            super.dispatchBack();
        } else {
            showExit(ExitDialog.ExitOption.QUIT, true);
        }
    }

    @Override
    public void onChange(LayoutDirection view, int code) {
        // A result code means something different for each panel, and each branch below reads only
        // its own panel's codes.
        if (view == settings) {
            onSettings(code);
        } else if (view == languageDialog) {
            languageDialog.dismiss();
        } else if (view == exitDialog) {
            // The message button quits from the quit dialog and resumes from the pause dialog;
            // the corner button and back only close it.
            if (code == 2 && exitOption == ExitDialog.ExitOption.QUIT) {
                exitDialog.open(false);
            } else {
                exitDialog.dismiss();
            }
        } else if (view == errorDialog) {
            errorDialog.dismiss();
        } else if (view == errorScreen) {
            // The report goes first, and QUIT_APP follows for every code.
            errorScreen.reportAndExit();
            navigate(SceneNavigator.TransitionDirection.QUIT_APP);
        } else if (view == updateRequest) {
            onUpdateRequest(code);
        } else if (view == notice) {
            notice.alignTopLayout();
        } else if (view == messaging) {
            messaging.dismiss();
        } else if (view == reviewChoice) {
            onReviewChoice(code);
        } else if (view == reviewRating) {
            onReviewRating(code);
        } else if (view == cloudOptions) {
            // The banner signs out ("Google Play") or, while cloud save is off, in.
            if (code == 2) {
                services.signOut();
            } else if (code == 3) {
                services.signIn(0);
            } else {
                // Every code other than 2 and 3 closes the options.
                cloudOptions.hide();
            }
        } else if (view == cloudSync) {
            // Any result of the sync question moves on to the direction panel.
            cloudSync.proceed(syncDirection);
        } else if (view == syncDirection) {
            // Code 1 also closes the sync question underneath. Other codes leave it open.
            if (code == 1) {
                syncDirection.refreshLayout();
                cloudSync.hide();
            } else {
                syncDirection.alignTopLayout();
            }
        } else if (view == reviewFeedback) {
            // Feedback is sent only on code 2, but the panel slides out on every code.
            if (code == 2) {
                reviewFeedback.sendFeedback();
            }
            reviewFeedback.slideOutBottom();
        }
    }

    private void onSettings(int code) {
        switch (code) {
            // Codes -1 and 24 both reopen the menu. Codes not listed are ignored.
            case -1:
            case 24:
                settings.openMenu();
                break;
            case 13:
                // The rate row opens the store page; applyPurchase is for a completed purchase.
                GameUtils.openStore(getContext());
                break;
            case 14:
                settings.toggleKeyboard();
                break;
            case 15:
                settings.toggleSound();
                break;
            case 16:
                settings.applyQuality();
                break;
            case 17:
                settings.enablePrivacy();
                break;
            case 18:
                settings.disablePrivacy();
                break;
            case 19:
                languageDialog.show();
                break;
            case 25:
                openCloudOptions();
                break;
            case 20:
                settings.openCredits();
                break;
            case 21:
                settings.openTerms();
                break;
            case 22:
                settings.showLicenses();
                break;
            case 23:
                // This needs setFeedbackListener to have run first.
                feedbackListener.onSubmit(FeedbackView.FeedbackType.CONTACT, "A", "");
                break;
            default:
                break;
        }
    }

    private void onUpdateRequest(int code) {
        // Codes other than -1, 1 and 2 change nothing.
        if (code == -1) {
            updateRequest.close();
        } else if (code == 1) {
            updateRequest.openStore();
        } else if (code == 2) {
            // Back on a mandatory update leaves the game.
            navigate(SceneNavigator.TransitionDirection.QUIT_APP);
        }
    }

    private void onReviewChoice(int code) {
        // The choice panel slides out on every code, before its result is stored.
        reviewChoice.slideOutBottom();
        // Code 2 resets the rating panel and code 4 stores a decline. Any other code stores the
        // current time instead.
        if (code == 2) {
            reviewRating.resetSelection();
        } else if (code == 4) {
            ReviewChoice.saveReviewChoice(ReviewChoice.DECLINE);
        } else {
            ReviewChoice.setReviewTimestamp(System.currentTimeMillis());
        }
    }

    private void onReviewRating(int code) {
        reviewRating.slideOutBottom();
        // Code 1 stores an accept and hands the selected index to the feedback panel as its
        // rating. Code -1 declines, and other codes store the current time.
        if (code == 1) {
            ReviewChoice.saveReviewChoice(ReviewChoice.ACCEPT);
            reviewFeedback.setRating(reviewRating.getSelectedIndex());
        } else if (code == -1) {
            ReviewChoice.saveReviewChoice(ReviewChoice.DECLINE);
        } else {
            ReviewChoice.setReviewTimestamp(System.currentTimeMillis());
        }
    }

    @Override
    public void onBegin(GlSlidePanel panel, boolean value, Object... args) {
    }

    @Override
    public void onEnd(GlSlidePanel panel, boolean value, Object... args) {
        // Crashlytics is touched only when the settings panel ends with value true.
        if (panel == settings) {
            if (value) {
                // Privacy on keeps crash reports and analytics off; the default follows the
                // consent rule, as at start-up.
                boolean privacy = Pref.get(getContext()).loadBoolean("PrCL", true);
                // An unset key reads as true, so crash reporting stays off until privacy is stored
                // as false.
                CrashlyticsLogger.setCrashlyticsEnabled(getContext(), !privacy);
            }
        } else if (panel == languageDialog) {
            if (value) {
                // Only a value of true restarts the activity. False leaves the app as it is.
                navigate(SceneNavigator.TransitionDirection.ACTIVITY_RESTART);
            }
        } else if (panel == exitDialog) {
            // A value of true quits from either dialog. False after the quit dialog does nothing.
            if (value) {
                navigate(SceneNavigator.TransitionDirection.QUIT_APP);
            } else if (exitOption == ExitDialog.ExitOption.PAUSE) {
                // The pause dialog closed: back to the game.
                navigate(SceneNavigator.TransitionDirection.BACK);
            }
        }
    }

    private void navigate(SceneNavigator.TransitionDirection direction) {
        // Every transition here is immediate. This throws a NullPointerException while the
        // navigator is unset.
        navigator.navigate(this, direction, SceneNavigator.TransitionTiming.IMMEDIATELY);
    }
}

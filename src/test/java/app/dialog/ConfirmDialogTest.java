/*
 * These tests drive one ConfirmDialog scene, built at 1280x1920, through the panels it hosts. Each
 * test opens a panel with a dialog method or with back, runs slide frames with settle, and taps
 * points given in the panel's own reference layout. The navigator and feedback listener set in
 * setUp write into two lists, and the assertions read those lists. Privacy changes reach analytics
 * asynchronously, so that test polls with await while it drains the main looper.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talderix.firebase.TokenPrefs;
import com.talderix.nyanberplace.core.Pref;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.config.RemoteConfig;
import app.gltext.GlSlidePanel;
import app.gltext.LayoutDirection;
import app.gltext.LocaleContextWrapper;
import app.gltext.Scene;
import app.images.GameImages;
import app.inquiry.FeedbackView;
import app.screens.ChoiceScreen;
import app.screens.FeedbackScreen;
import app.screens.OptionsScreen;
import app.ui.ExitDialog;
import app.ui.SettingsScreen;

/** The settings, language, quit, update and review jobs through the scene that hosts their panels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfirmDialogTest {
    /**
     * The screen size given to the dialog, which tap also uses to turn reference points into
     * pixels; its ratio W/H is about 0.667.
     */
    private static final int W = 1280;
    private static final int H = 1920;

    private Context context;
    private ConfirmDialog dialog;
    /**
     * Records every transition direction in order. Tests compare the whole list with List.of, so
     * an extra or repeated navigation fails them.
     */
    private final List<Scene.SceneNavigator.TransitionDirection> navigations = new ArrayList<>();
    /**
     * Each entry joins type, caller and text with spaces, so empty text leaves a trailing space,
     * as in "FEEDBACK R4 ".
     */
    private final List<String> submitted = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        dialog = new ConfirmDialog(context, Typeface.DEFAULT, W, H);
        dialog.setNavigator((scene, direction, timing, data) -> navigations.add(direction));
        dialog.setFeedbackListener((type, caller, text) -> submitted.add(type + " " + caller + " " + text));
    }

    @SuppressWarnings("unchecked")
    private <T> T layer(Class<T> type) {
        // Returns the first panel of that type in the dialog's iteration order. If no panel
        // matches, it throws an AssertionError that names the type.
        for (LayoutDirection layer : dialog) {
            if (type.isInstance(layer)) {
                return (T) layer;
            }
        }
        throw new AssertionError(type);
    }

    /** Runs enough frames for every slide to end. */
    private void settle() {
        for (int i = 0; i < 40; i++) {
            // Only GlSlidePanel layers are advanced; other layers get no frames here.
            for (LayoutDirection layer : dialog) {
                if (layer instanceof GlSlidePanel) {
                    ((GlSlidePanel) layer).update();
                }
            }
        }
    }

    /**
     * Presses and releases a panel at a point of its reference space (as the panel was built with
     * reference width x height and scale 0.93), scrolled down by scroll reference units.
     */
    private static void tap(GlSlidePanel panel, float refW, float refH, float x, float y, float scroll) {
        final float scaledW, scaledH;
        // The reference box is fitted into 0.93 of the screen on its limiting side. For the exit
        // dialog's 1280x1400 layout, 0.914 > 0.667, so the width limits: scaledW = 1190.4 and
        // scaledH = 1302. A 1280x1920 layout has a ratio equal to the screen's, so the height
        // branch runs: scaledH = 1785.6 and scaledW = 1190.4. Both cases give a scale of 0.93.
        if ((float) W / H < refW / refH) {
            scaledW = 0.93f * W;
            scaledH = scaledW * refH / refW;
        } else {
            scaledH = 0.93f * H;
            scaledW = scaledH * refW / refH;
        }
        final float scale = scaledH / refH;
        final float sx = (W - scaledW) / 2f + x * scale;
        // Reference y counts up from the panel's bottom while touch y counts down, hence the flip.
        // Scroll moves the point by the scrolled distance. Example: exit (640, 830) gives sx =
        // 44.8 + 595.2 = 640 and sy = 309 + 1302 - 771.9 = 839.1.
        final float sy = (H - scaledH) / 2f + scaledH - y * scale + scroll * scale;
        panel.onTouchDown(sx, sy);
        panel.onTouchUp(sx, sy);
    }

    /**
     * Gives up after 10 seconds. Each pass idles the main looper and then sleeps 20 ms, so queued
     * work can change the condition.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Logs a probe event and tells whether analytics kept it. */
    private static boolean analyticsKeeps() {
        // The nanoTime suffix makes the name unique, so an earlier event cannot be mistaken for
        // this probe.
        String name = "probe" + System.nanoTime();
        FirebaseAnalytics.getInstance().logEvent(name, new Bundle());
        List<kotlin.Pair<String, Bundle>> events = FirebaseAnalytics.getInstance().getLoggedEvents();
        return !events.isEmpty() && events.get(events.size() - 1).getFirst().equals(name);
    }

    /**
     * The settings panel is opened and its slide finished. The code and then -1 are delivered as
     * changes from that panel, and the frames after them let any closing slide end.
     */
    private void setPrivacy(int code) {
        SettingsScreen settings = layer(SettingsScreen.class);
        dialog.openSettings(GlSlidePanel.Side.TOP, false);
        settle();
        dialog.onChange(settings, code);
        dialog.onChange(settings, -1);
        settle();
    }

    @Test
    public void privacyOnTurnsAnalyticsOffAndOffTurnsItOn() throws Exception {
        // The sequence runs 18, 17, 18. The default passed to each loadBoolean is the opposite of
        // the expected value, so a missing PrCL key fails the check.
        setPrivacy(18);
        setPrivacy(17);
        assertTrue(Pref.get(context).loadBoolean("PrCL", false));
        await(() -> !analyticsKeeps());
        setPrivacy(18);
        assertFalse(Pref.get(context).loadBoolean("PrCL", true));
        await(ConfirmDialogTest::analyticsKeeps);
    }

    @Test
    public void pickedLanguageIsSavedAndTheActivityRestartsInIt() {
        dialog.openSettings(GlSlidePanel.Side.TOP, false);
        settle();
        dialog.onChange(layer(SettingsScreen.class), 19);
        settle();
        LanguageDialog languages = layer(LanguageDialog.class);
        assertTrue(languages.isVisible());
        // Nothing saved yet: the list opens on the first English row, scrolled to show it two rows
        // down, so German (Luxembourg), one row above it, is on screen.
        LanguageDialog.LanguageOption first = LanguageDialog.LanguageOption.loadSaved(context);
        // Rows are 200 reference units apart, and the list is scrolled so that the saved option's
        // row sits two rows down.
        float scroll = (first.ordinal() - 2) * 200f;
        LanguageDialog.LanguageOption picked = LanguageDialog.LanguageOption.de_LU;
        // In the unscrolled list, the row centre is y = 460 + 200 * ordinal; tap adds the scroll
        // so the tap lands on that row.
        tap(languages, 1280, 1920, 640, 460 + 200f * picked.ordinal(), scroll);
        // Back closes the language list; the test expects the pick to be saved and exactly one
        // ACTIVITY_RESTART to be requested.
        dialog.dispatchBack();
        settle();

        assertEquals("de_LU", Pref.get(context).loadString("PrCW", null));
        assertEquals(List.of(Scene.SceneNavigator.TransitionDirection.ACTIVITY_RESTART), navigations);
        // The saved option's locale is applied to a wrapped context to check that the restarted
        // resources would be German.
        Context restarted = LocaleContextWrapper.wrap(context,
                LanguageDialog.LanguageOption.loadSaved(context).language.toLocale());
        assertEquals("de", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void backWithNoPanelOpenAsksToQuitAndQuitFinishes() {
        dialog.dispatchBack();
        settle();
        ExitDialog exit = layer(ExitDialog.class);
        assertTrue(exit.isVisible());
        assertTrue(navigations.isEmpty());
        // (640, 830) on the exit panel's 1280x1400 layout maps to screen point (640, 839.1), as
        // traced in tap.
        tap(exit, 1280, 1400, 640, 830, 0);
        settle();
        assertFalse(exit.isVisible());
        assertEquals(List.of(Scene.SceneNavigator.TransitionDirection.QUIT_APP), navigations);
    }

    @Test
    public void adminMessageShowsOnceOnAListedDevice() {
        // The stored token "device-2" is one of the comma-separated tokens put into the remote
        // config defaults below.
        TokenPrefs.Companion.get(context).saveString("Token", "device-2");
        RemoteConfig.getInstance(context);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of(
                RemoteConfig.messageShowDeviceToken, "device-1,device-2",
                RemoteConfig.messageText, "Hello from the team"));
        assertTrue(dialog.showAdminMessageIfNeeded());
        settle();
        MessagingDialog message = layer(MessagingDialog.class);
        assertTrue(message.isVisible());
        dialog.dispatchBack();
        settle();
        assertFalse(message.isVisible());
        // After the message has been shown and closed once, a second request returns false on the
        // same device.
        assertFalse(dialog.showAdminMessageIfNeeded());
    }

    @Test
    public void updateButtonOpensTheStore() {
        dialog.showUpdateRequest(false, "A new version is out.");
        settle();
        tap(layer(UpdateRequestScreen.class), 1280, 1920, 640, 1580, 0);
        // The tap on the update button must have started a view intent for the store page of this
        // app's own package.
        Intent intent = shadowOf((Application) context).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + context.getPackageName(), intent.getDataString());
    }

    @Test
    public void reviewCarriesTheRatingToFeedback() {
        dialog.showReviewPrompt();
        settle();
        tap(layer(ChoiceScreen.class), 1280, 1600, 640, 1000, 0);
        settle();
        OptionsScreen rating = layer(OptionsScreen.class);
        assertTrue(rating.isVisible());
        tap(rating, 1280, 1600, 640 + 120f * 95f / 69f, 760, 0);
        tap(rating, 1280, 1600, 640, 1140, 0);
        settle();
        FeedbackScreen feedback = layer(FeedbackScreen.class);
        assertTrue(feedback.isVisible());
        // The banner, scaled to height 190, is centred in the 1280 layout; rightX is its left edge
        // plus half the strip's width. The value 1280 - rightX mirrors that point to the
        // right-hand side.
        float rightX = (1280 - GameImages.dialogImage.wideBanner4.getWidthOverHeight() * 190) / 2
                + GameImages.dialogImage.narrowStrip2.getWidthOverHeight() * 190 / 2;
        tap(feedback, 1280, 1600, 1280 - rightX, 1140, 0);
        assertEquals(List.of(FeedbackView.FeedbackType.FEEDBACK + " R4 "), submitted);
    }
}

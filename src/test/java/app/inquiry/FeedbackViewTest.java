/*
 * Exercises the feedback form against a stub inquiry server whose address goes into a system
 * property before each test. Each test inflates the form layout in an activity, opens it with
 * FeedbackView.show, fills the fields and clicks a button. await idles the main looper until the
 * expected toast, server record or started activity shows up. The cases are a successful post, an
 * empty message that is refused, a cancel, and a server error that leads to an email intent.
 */
package app.inquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talderix.nyanberplace.R;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.InquiryServer;

/** The feedback form posting to the stand-in inquiry server on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackViewTest {
    /**
     * Property through which the form finds the inquiry server; tearDown clears it.
     */
    private static final String SETTING = "endpoint.www.vendor.example";

    private InquiryServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new InquiryServer(0);
        System.setProperty(SETTING, server.address());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The form layout is set first so that findViewById finds the form's fields once show has
        // run.
        activity.setContentView(R.layout.feedback_form);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(SETTING);
    }

    /** Runs the main looper until the condition holds (the send runs on a background thread). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // A 20-second cap; each pass fails if time is up, runs posted main-thread work, then
        // sleeps 20 ms to let the background send progress.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void fillContactForm(String message) {
        // Caller code "A" and the extra "|extra" should come back in the post as callerCode and as
        // the start of codeMessage.
        new FeedbackView(activity).show(FeedbackView.FeedbackType.CONTACT, "A", "|extra");
        ((EditText) activity.findViewById(R.id.etFeedbackEmail)).setText("player@mail.example");
        ((CheckBox) activity.findViewById(R.id.cbFeedbackPolicy)).setChecked(true);
        ((EditText) activity.findViewById(R.id.etFeedbackMessage)).setText(message);
        activity.findViewById(R.id.btnFeedbackSubmit).performClick();
    }

    @Test
    public void filledFormIsPostedAndUserIsToldItWasSent() throws Exception {
        fillContactForm("The stars did not count.");

        String sent = activity.getString(R.string.feedback_sent);
        // The sent toast comes first; after it, the container must be gone.
        await(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.llFeedbackContainer).getVisibility());

        // One submit produces two records at the server; only the one carrying emailAddress is
        // checked.
        await(() -> server.received().size() == 2);
        JSONObject withAddress = server.received().stream()
                .filter(j -> j.has("emailAddress")).findFirst().orElse(null);
        assertNotNull(withAddress);
        assertEquals("player@mail.example", withAddress.getString("emailAddress"));
        assertEquals("The stars did not count.", withAddress.getString("feedback"));
        assertEquals("A", withAddress.getString("callerCode"));
        assertEquals("A_NYP1.3014", withAddress.getString("appID"));
        assertTrue(withAddress.getString("codeMessage").startsWith("|extra"));
    }

    @Test
    public void emptyMessageIsRefusedWithItsWarning() throws Exception {
        new FeedbackView(activity).show(FeedbackView.FeedbackType.FEEDBACK, "R", "");
        ((EditText) activity.findViewById(R.id.etFeedbackMessage)).setText("   ");
        activity.findViewById(R.id.btnFeedbackSubmit).performClick();

        TextView warning = activity.findViewById(R.id.tvFeedbackMessageWarning);
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertEquals(activity.getString(R.string.feedback_hint_feedback), warning.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llFeedbackContainer).getVisibility());
        // The pause and idle give a send, had one started, time to reach the server, so a count of
        // zero means none was made.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.received().size());
    }

    @Test
    public void cancelClosesTheFormWithoutSending() throws Exception {
        new FeedbackView(activity).show(FeedbackView.FeedbackType.FEEDBACK, "R", "");
        ((EditText) activity.findViewById(R.id.etFeedbackMessage)).setText("Nice game.");
        activity.findViewById(R.id.btnFeedbackCancel).performClick();

        assertEquals(View.GONE, activity.findViewById(R.id.llFeedbackContainer).getVisibility());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.received().size());
    }

    @Test
    public void failingServerLeadsToTheEmailOffer() throws Exception {
        // Loopback server on a free port that reads each request and answers 500 with no body
        // (length -1).
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            // Overrides the address set in setUp; tearDown still stops the stub server and clears
            // the property.
            System.setProperty(SETTING, "http://127.0.0.1:" + failing.getAddress().getPort());
            ComponentName mailer = new ComponentName("mail.example", "mail.example.Compose");
            // A mailto SENDTO handler is registered so the email intent resolves and the activity
            // records it as started.
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mailer);
            IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
            mailto.addCategory(Intent.CATEGORY_DEFAULT);
            mailto.addDataScheme("mailto");
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mailer, mailto);

            fillContactForm("Please help.");

            await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent mail = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            // The subject must start with an inquiry number built from the appID and caller code
            // "A", and the body must contain the message; the sent toast must not appear.
            assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("InquiryNo:A_NYP1.3014.A."));
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Please help."));
            assertNotEquals(activity.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopped with no delay, in finally, so the port is released even when an assertion
            // fails.
            failing.stop(0);
        }
    }
}

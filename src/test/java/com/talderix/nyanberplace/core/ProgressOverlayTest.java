/*
 * Runs a local HTTP server that answers every path with a fixed body, points the overlay at it
 * through a system property, and builds an activity with the main layout. Constructing
 * ProgressOverlay shows the loading bar at once. The helper then pumps the main looper until the
 * notice text leaves the waiting string, and each test checks what that text became. tearDown
 * stops the server and clears the property, so later tests see neither.
 */
package com.talderix.nyanberplace.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talderix.nyanberplace.R;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The licence overlay: the server's text when it starts with the match word, else the fallback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProgressOverlayTest {
    /**
     * Set to the local server's address in each test and cleared in tearDown.
     */
    private static final String SETTING = "endpoint.www.studio.example";
    private static final String URL = "https://www.studio.example/apps/open_source_licenses.txt";
    private static final String MATCH = "The following sets forth attribution notices";

    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
        System.clearProperty(SETTING);
    }

    private TextView showWithServerAnswering(String body) throws Exception {
        // Port 0 lets the system pick a free loopback port; the real port is read back from
        // getAddress to build the property's value.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The content length is the byte count of the UTF-8 body, not its character count.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty(SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
        // setup drives the activity through create, start and resume before the main layout is set
        // on it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_main);

        new ProgressOverlay(activity, "Licences", URL, MATCH);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llLoadingBar).getVisibility());
        TextView notice = activity.findViewById(R.id.tvLoadingBarNotice);
        String waiting = activity.getString(R.string.toCleanService);
        long end = System.currentTimeMillis() + 20000;
        // The loop ends as soon as the notice shows anything but the waiting string. Idling the
        // looper runs posted updates, and the sleep gives the fetch time to answer. The 20-second
        // limit fails the test instead of letting it hang.
        while (waiting.contentEquals(notice.getText())) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return notice;
    }

    @Test
    public void licenceTextFromTheServerIsShown() throws Exception {
        TextView notice = showWithServerAnswering(MATCH + " for lib-a 1.0");
        assertEquals(MATCH + " for lib-a 1.0", notice.getText().toString());
    }

    @Test
    public void anotherAnswerShowsTheFallback() throws Exception {
        // An HTML body does not start with MATCH, so the fallback string, formatted with the title
        // "Licences", is expected.
        TextView notice = showWithServerAnswering("<html>maintenance</html>");
        assertEquals(notice.getContext().getString(R.string.preventingDuplicate, "Licences"), notice.getText().toString());
    }
}

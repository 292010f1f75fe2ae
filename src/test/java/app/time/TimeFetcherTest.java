/*
 * Checks that TimeFetcher reports the time server's current Unix time in seconds through its
 * listener, and reports null when nothing is listening. The address it contacts comes from a
 * system property that each test sets and the @After method clears. fetchOnce turns the
 * asynchronous listener call into a value the test thread can wait for.
 */
package app.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import stubserver.TimeServer;

/** The roulette's server time, read from the stand-in time server on this machine. */
public class TimeFetcherTest {
    /**
     * The system property holding the endpoint address; each test sets it before fetching.
     */
    private static final String SETTING = "endpoint.time.example";

    @After
    public void clearSetting() {
        // Cleared after every test so no later test sees a stopped server's address.
        System.clearProperty(SETTING);
    }

    private static Optional<Long> fetchOnce() throws InterruptedException {
        BlockingQueue<Optional<Long>> got = new LinkedBlockingQueue<>();
        TimeFetcher fetcher = new TimeFetcher();
        // A LinkedBlockingQueue refuses null, so a null answer is wrapped as an empty Optional;
        // this keeps "answered null" apart from "never answered".
        fetcher.setListener(unix -> got.add(Optional.ofNullable(unix)));
        fetcher.fetch();
        // poll gives null after 30 seconds with no answer, which the next assert turns into a
        // failure instead of a hang.
        Optional<Long> result = got.poll(30, TimeUnit.SECONDS);
        assertNotNull("no answer from TimeFetcher", result);
        return result;
    }

    @Test
    public void fetchGivesTheServersCurrentUnixTime() throws Exception {
        TimeServer server = new TimeServer(0);
        try {
            System.setProperty(SETTING, server.address());
            Optional<Long> unix = fetchOnce();
            assertTrue(unix.isPresent());
            // Milliseconds divided by 1000 give seconds, and the delta of 5 allows for clock drift
            // and the round trip.
            assertEquals(System.currentTimeMillis() / 1000L, unix.get(), 5);
        } finally {
            server.stop();
        }
    }

    @Test
    public void unreachableServerGivesNull() throws Exception {
        int closedPort;
        // Binding port 0 takes a free port from the system; closing the socket leaves that port
        // with nothing listening, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(SETTING, "http://127.0.0.1:" + closedPort);
        assertFalse(fetchOnce().isPresent());
    }
}

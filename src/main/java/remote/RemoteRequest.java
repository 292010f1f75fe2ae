package remote;

import http.HttpRequests;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import net.Endpoints;

/**
 * An asynchronous GET over http.HttpRequests, started by the constructor. The callback gets the
 * body, or null when the request fails; it runs on the request's own thread, and not at all once
 * {@link #cancel()} was called. The address goes through {@link Endpoints}.
 */
public final class RemoteRequest {
    private volatile boolean cancelled;
    private final Thread thread;

    public RemoteRequest(String url, Function1<? super String, Unit> callback) {
        thread = new Thread(() -> {
            String body;
            try {
                body = HttpRequests.Requester.fetch(Endpoints.resolve(url));
            } catch (Exception e) {
                body = null;
            }
            // Checked only after the fetch: a cancel before this point suppresses the callback, a
            // cancel after it does not.
            if (!cancelled) {
                callback.invoke(body);
            }
        }, "RemoteRequest");
        // A daemon thread, so a pending request never keeps the process from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    public void cancel() {
        cancelled = true;
        thread.interrupt();
    }
}

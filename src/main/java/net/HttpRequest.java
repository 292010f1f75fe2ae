package net;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import http.HttpRequests;

/**
 * One GET of a text resource (the server time for cloud saves) over http.HttpRequests, bounded
 * in time. The address goes through {@link Endpoints}.
 */
public final class HttpRequest {
    private final String url;

    public HttpRequest(String url) {
        this.url = url;
    }

    /**
     * Returns the body, or null when the request fails or takes longer than timeoutSeconds
     * (the request is then abandoned).
     */
    public String fetch(long timeoutSeconds) {
        FutureTask<String> task = new FutureTask<>(() -> HttpRequests.Requester.fetch(Endpoints.resolve(url)));
        Thread thread = new Thread(task, "HttpRequest");
        // A daemon thread, so an abandoned request never keeps the process from exiting.
        thread.setDaemon(true);
        thread.start();
        try {
            return task.get(timeoutSeconds, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            // Interrupts the worker; a fetch that ignores interrupts may still run to its end, but
            // its result is discarded.
            task.cancel(true);
            return null;
        } catch (ExecutionException e) {
            // Any exception thrown by the fetch ends up here and becomes null.
            return null;
        } catch (InterruptedException e) {
            task.cancel(true);
            // Restores the interrupt flag so the caller still sees the interruption.
            Thread.currentThread().interrupt();
            return null;
        }
    }
}

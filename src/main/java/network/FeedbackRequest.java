package network;

import java.io.IOException;

import org.json.JSONObject;

import http.HttpRequests;
import net.Endpoints;

/**
 * POSTs one inquiry JSON over http.HttpRequests. Blocking: call it off the main thread. The
 * address goes through {@link Endpoints}.
 */
public final class FeedbackRequest {
    private final String url;
    private final JSONObject json;

    public FeedbackRequest(String url, JSONObject json) {
        this.url = url;
        this.json = json;
    }

    /** Returns the server's answer ("200" when the inquiry was taken); throws when the POST fails. */
    public String send() throws IOException {
        // trim removes surrounding whitespace, so an answer such as "200\n" compares equal to
        // "200".
        return HttpRequests.Requester.postJson(Endpoints.resolve(url), json).trim();
    }
}

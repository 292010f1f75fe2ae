// Stand-in inquiry server (for runs and tests on this machine): replaces the vendor's inquiry
// endpoint that network.FeedbackRequest posts to. It takes the inquiry JSON of
// app.inquiry.InquiryReporter, keeps each one it receives, and answers "200" as the app expects
// (400 for a body that is not a JSON object). Point the app at it with
// -Dendpoint.www.vendor.example=http://127.0.0.1:PORT (see net.Endpoints).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class InquiryServer {
    private final HttpServer server;
    private final List<JSONObject> received = new CopyOnWriteArrayList<>();

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public InquiryServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String answer = "200";
        if (!"POST".equals(exchange.getRequestMethod())) {
            code = 405;
            answer = "POST only";
        } else {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try {
                received.add(new JSONObject(body));
            } catch (JSONException e) {
                code = 400;
                answer = "bad JSON";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The base address to give the app, e.g. http://127.0.0.1:41234 */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The inquiries received so far, oldest first. */
    public List<JSONObject> received() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        InquiryServer s = new InquiryServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("inquiry server at " + s.address());
    }
}

// Stand-in time server (for runs and tests on this machine): replaces the vendor's server-time
// endpoint read by net.HttpRequest (cloud save) and app.time.TimeFetcher (roulette). It answers
// every GET with the real current Unix time in whole seconds, as plain decimal text, the format
// both callers parse with Long.parseLong. Point the app at it with
// -Dendpoint.time.example=http://127.0.0.1:PORT (see net.Endpoints).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class TimeServer {
    private final HttpServer server;

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public TimeServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", TimeServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        byte[] bytes = Long.toString(System.currentTimeMillis() / 1000L).getBytes(StandardCharsets.US_ASCII);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The base address to give the app, e.g. http://127.0.0.1:41235 */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        TimeServer s = new TimeServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("time server at " + s.address());
    }
}

// Stand-in web site (for runs on this machine): replaces the studio's site, from which the
// settings' licences row reads apps/open_source_licenses.txt through ProgressOverlay. It answers a
// GET with the file under its folder at the same path (stubs/stubserver/site), or 404. Point the app
// at it with -Dendpoint.www.studio.example=http://127.0.0.1:PORT (see net.Endpoints).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public final class SiteServer {
    private final HttpServer server;
    private final Path root;

    /** Starts on 127.0.0.1:port (0 = any free port), serving the files under root. */
    public SiteServer(int port, Path root) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The base address to give the app, e.g. http://127.0.0.1:41235 */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}

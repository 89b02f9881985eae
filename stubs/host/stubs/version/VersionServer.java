// Stand-in for the version server that task.VersionCheckTask asks (string resource
// version_check_url = http://localhost:8089/version.json). It answers GET /version.json with the
// file version.json kept beside this class (or the file given), as {"versionName":"x.y.z"}.
// Used by the start and the tests; a missing file gets no answer.
package stubs.version;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class VersionServer {
    public static final int PORT = 8089;
    public static final Path DEFAULT_FILE = Paths.get("stubs/host/stubs/version/version.json");

    private VersionServer() {
    }

    /** Serves {@code file} at http://localhost:{@code port}/version.json until stopped. */
    public static HttpServer start(int port, final Path file) throws IOException {
        return serve(port, "/version.json", file);
    }

    /** Serves the JSON {@code file} at http://localhost:{@code port}{@code path} until stopped. */
    public static HttpServer serve(int port, String path, final Path file) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(path, exchange -> {
            try {
                byte[] body = Files.readAllBytes(file);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(PORT, args.length > 0 ? Paths.get(args[0]) : DEFAULT_FILE);
        System.out.println("version server on http://localhost:" + PORT + "/version.json");
    }
}

// Stand-in for the remote-config server that the Firebase Remote Config stand-in asks (string
// resource remote_config_url = http://localhost:8090/remote_config.json). It answers GET
// /remote_config.json with the JSON file of parameters given (remote_config.json beside this
// class by default), e.g. {"config_data":"..."}. Used by the start and the tests; a missing file
// gets no answer.
package stubs.remoteconfig;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubs.version.VersionServer;

public final class RemoteConfigServer {
    public static final int PORT = 8090;
    public static final Path DEFAULT_FILE = Paths.get("stubs/host/stubs/remoteconfig/remote_config.json");

    private RemoteConfigServer() {
    }

    /** Serves {@code file} at http://localhost:{@code port}/remote_config.json until stopped. */
    public static HttpServer start(int port, Path file) throws IOException {
        return VersionServer.serve(port, "/remote_config.json", file);
    }
}

// Stand-in for the ZoOm licence server (the vendor's service, not available here).
package jalvolia.license;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A local HTTP server that the SDK reaches through the setting {@code jalvolia.zoom.license.url}
 * (com.jalvolia.zoom.sdk.ZoomSDK). It refuses every licence.
 */
public class ZoomLicenseServer {

    private HttpServer server;

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/license", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                while (in.read() != -1) {
                    // the request is read and not looked at: every licence is refused
                }
            }
            byte[] body = "{\"status\":\"LICENSE_EXPIRED_OR_INVALID\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}

package ixrerex.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

/**
 * Stands in for the Authentication SDK's backend (the vendor's cloud service, not available here):
 * a small HTTP server on this machine that the SDK reaches through the setting
 * {@code ixrerex.api.url} (com.ixrerex.core.network.ApiCall). The SDK's data-center folders and
 * URIs are hidden strings that read as empty in this build, so its identity call arrives at the
 * server's root: for one account's API token and secret, an enrollment or authentication
 * reference gets a transaction with the account's ZoOm face settings.
 */
public class AuthenticationBackendServer {

    private final String authorization;
    private final List<String> transactions = new ArrayList<>();
    private JsonObject vendorConfiguration = new JsonObject();
    private HttpServer server;

    public AuthenticationBackendServer(String apiToken, String apiSecret) {
        authorization = "Basic " + Base64.getEncoder().encodeToString((apiToken + ":" + apiSecret).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Gives the account the ZoOm licence key, licence token and FaceMap public key (PEM) that the
     * face step runs with.
     */
    public void setZoomConfiguration(String zoomKey, String zoomToken, String zoomPublicKeyPem, int maxAttempts) {
        vendorConfiguration = new JsonObject();
        vendorConfiguration.addProperty("zoomKey", Base64.getEncoder().encodeToString(zoomKey.getBytes(StandardCharsets.UTF_8)));
        vendorConfiguration.addProperty("zoomToken", zoomToken);
        vendorConfiguration.addProperty("zoomEncryption", Base64.getEncoder().encodeToString(zoomPublicKeyPem.getBytes(StandardCharsets.UTF_8)));
        vendorConfiguration.addProperty("authMaxAttempts", maxAttempts);
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The references of the transactions created, in order.
     */
    public synchronized List<String> getTransactions() {
        return new ArrayList<>(transactions);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body = NetverifyBackendServer.readAll(exchange.getRequestBody());
        if (!"POST".equals(exchange.getRequestMethod())) {
            NetverifyBackendServer.respond(exchange, 405, NetverifyBackendServer.error("method not allowed"));
        } else if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            NetverifyBackendServer.respond(exchange, 401, NetverifyBackendServer.error("unauthorized"));
        } else if (!"/".equals(exchange.getRequestURI().getPath())) {
            NetverifyBackendServer.respond(exchange, 404, NetverifyBackendServer.error("not found"));
        } else {
            createIdentity(exchange, body);
        }
    }

    private void createIdentity(HttpExchange exchange, byte[] body) throws IOException {
        JsonObject request;
        try {
            request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            NetverifyBackendServer.respond(exchange, 400, NetverifyBackendServer.error("malformed request"));
            return;
        }
        if (!request.has("enrollmentTransactionReference") && !request.has("authenticationTransactionReference")) {
            NetverifyBackendServer.respond(exchange, 400, NetverifyBackendServer.error("no transaction reference"));
            return;
        }
        String reference = UUID.randomUUID().toString();
        transactions.add(reference);
        JsonObject response = new JsonObject();
        response.addProperty("authenticationTransactionReference", reference);
        response.add("vendorConfiguration", vendorConfiguration);
        NetverifyBackendServer.respond(exchange, 200, response);
    }
}

// Stand-in for the API gateway that the security module (RNMAFSecurity) calls, which is not here.
// It runs on 127.0.0.1 and does the gateway's checks for real: client-credentials tokens (Basic
// client id:secret), single-use nonces, the login of an account, and for every other path the
// signed-call headers (x-api-key, Bearer token, nonce, cipher-nonce = SHA-256 of nonce + client id
// + client secret, cipher-text = Base64 HMAC-SHA256 of [ML-Authorization] ":partner:timestamp:body"),
// answering with an echo of the call. Errors come as {code, status, title, detail, timestamp}.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class ApiGatewayServer implements AutoCloseable {
    private final String clientId;
    private final String clientSecret;
    private final String apiKey;
    private final String hmacKey;
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final Set<String> gatewayTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> userTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> nonces = ConcurrentHashMap.newKeySet();
    private final HttpServer server;
    private volatile long tokenLifetime = 3600;
    /** Signed calls received, in order: "METHOD path". */
    public final java.util.List<String> calls = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

    public ApiGatewayServer(String clientId, String clientSecret, String apiKey, String hmacKey) throws IOException {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.apiKey = apiKey;
        this.hmacKey = hmacKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void addAccount(String msisdn, String pin) {
        accounts.put(msisdn, pin);
    }

    /** Lifetime in seconds of the user tokens issued from now on. */
    public void setTokenLifetime(long seconds) {
        tokenLifetime = seconds;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (path.equals("/api/sg/v1/oauth/token")) {
                String basic = "Basic " + Base64.getEncoder().encodeToString(
                        (clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8));
                if (!basic.equals(header(exchange, "Authorization")) || !body.contains("grant_type=client_credentials")) {
                    error(exchange, 401, "Unauthorized", "Unknown client");
                    return;
                }
                String token = UUID.randomUUID().toString();
                gatewayTokens.add(token);
                send(exchange, 200, new JSONObject().put("access_token", token).put("token_type", "Bearer")
                        .put("expires_in", 3599).toString(), false);
            } else if (path.equals("/api/sg/v1/asu/issuenonce")) {
                if (!isGatewayToken(header(exchange, "Authorization"))) {
                    error(exchange, 401, "Unauthorized", "No gateway token");
                    return;
                }
                send(exchange, 200, "", true);
            } else {
                String problem = checkSignedCall(exchange, body);
                if (problem != null) {
                    error(exchange, 401, "Unauthorized", problem);
                    return;
                }
                calls.add(exchange.getRequestMethod() + " " + path);
                if (path.equals("/api/sg/v1/remit/auth/login")) {
                    login(exchange, new JSONObject(body));
                } else {
                    JSONObject echo = new JSONObject().put("method", exchange.getRequestMethod()).put("path", path)
                            .put("query", exchange.getRequestURI().getQuery() == null ? "" : exchange.getRequestURI().getQuery())
                            .put("body", body).put("secure", header(exchange, "ML-Authorization") != null);
                    send(exchange, 200, echo.toString(), true);
                }
            }
        } catch (Exception e) {
            error(exchange, 500, "Server error", String.valueOf(e.getMessage()));
        }
    }

    private void login(HttpExchange exchange, JSONObject body) throws Exception {
        String pin = accounts.get(body.optString("msisdn"));
        if (!clientId.equals(body.optString("client_id")) || !clientSecret.equals(body.optString("client_secret"))
                || pin == null || !pin.equals(body.optString("pin"))) {
            error(exchange, 401, "Unauthorized", "Wrong mobile number or PIN");
            return;
        }
        String token = UUID.randomUUID().toString();
        userTokens.add("Bearer " + token);
        send(exchange, 200, new JSONObject().put("access_token", token)
                .put("expires_in", String.valueOf(tokenLifetime)).toString(), true);
    }

    private String checkSignedCall(HttpExchange exchange, String body) throws Exception {
        if (!apiKey.equals(header(exchange, "x-api-key"))) return "Wrong API key";
        if (!isGatewayToken(header(exchange, "Authorization"))) return "No gateway token";
        String nonce = header(exchange, "nonce");
        if (nonce == null || !nonces.remove(nonce)) return "Unknown or used nonce";
        if (!sha256(nonce + clientId + clientSecret).equals(header(exchange, "cipher-nonce"))) return "Wrong cipher-nonce";
        String userToken = header(exchange, "ML-Authorization");
        if (userToken != null && !userTokens.contains(userToken)) return "Unknown user token";
        String message = (userToken == null ? "" : userToken) + ":" + header(exchange, "partner-id") + ":"
                + header(exchange, "timestamp") + ":" + body;
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(hmacKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String signature = Base64.getEncoder().encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
        return signature.equals(header(exchange, "cipher-text")) ? null : "Wrong signature";
    }

    private boolean isGatewayToken(String authorization) {
        return authorization != null && authorization.startsWith("Bearer ")
                && gatewayTokens.contains(authorization.substring("Bearer ".length()));
    }

    private static String header(HttpExchange exchange, String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private void error(HttpExchange exchange, int status, String title, String detail) throws IOException {
        send(exchange, status, "{\"code\":" + (status * 10 + 1) + ",\"status\":" + status + ",\"title\":" + JSONObject.quote(title)
                + ",\"detail\":" + JSONObject.quote(detail) + ",\"timestamp\":\"" + System.currentTimeMillis() + "\"}", false);
    }

    /** A 2xx answer may carry a fresh nonce, which the client keeps for its next signed call. */
    private void send(HttpExchange exchange, int status, String body, boolean withNonce) throws IOException {
        if (withNonce) {
            String nonce = UUID.randomUUID().toString();
            nonces.add(nonce);
            exchange.getResponseHeaders().add("nonce", nonce);
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

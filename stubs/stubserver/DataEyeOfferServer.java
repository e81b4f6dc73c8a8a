// Stand-in for the offers server of the usage and offers SDK (com.brirevio.dataeyesdk), which is
// not here. It runs on 127.0.0.1 and does the server's work for real: it knows the app by its id
// and key (X-App-Id, X-App-Key) and the users by their tokens (Authorization: Bearer), lists its
// offers and each user's purchases, and sells an offer only where the test has set it paid: any
// other purchase is refused as unpaid (resultCode 2). Devices register for push (/register).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DataEyeOfferServer implements AutoCloseable {
    private final String appId;
    private final String appKey;
    private final HttpServer server;
    private final Map<String, JSONObject> offers = new ConcurrentHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Set<String> paid = ConcurrentHashMap.newKeySet();
    private final Map<String, JSONArray> purchases = new ConcurrentHashMap<>();

    public DataEyeOfferServer(String appId, String appKey) throws IOException {
        this.appId = appId;
        this.appKey = appKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void addOffer(JSONObject offer) {
        offers.put(offer.optString("id"), offer);
    }

    /** A user the server knows, by the token the app is given. */
    public void addUser(String token) {
        tokens.add(token);
    }

    /** The billing of that offer has been paid. */
    public void setPaid(String offerId) {
        paid.add(offerId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject body = new JSONObject(text.isEmpty() ? "{}" : text);
            if (path.equals("/register")) {
                String topic = "topic-" + Math.abs(body.getString("token").hashCode() % 4);
                send(exchange, 200, new JSONObject().put("topicId", topic).put("topicName", topic));
                return;
            }
            if (!appId.equals(exchange.getRequestHeaders().getFirst("X-App-Id"))
                    || !appKey.equals(exchange.getRequestHeaders().getFirst("X-App-Key"))) {
                send(exchange, 403, new JSONObject().put("message", "unknown app"));
                return;
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String user = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            if (user == null || !tokens.contains(user)) {
                send(exchange, 401, new JSONObject().put("message", "not signed in"));
                return;
            }
            JSONArray mine = purchases.computeIfAbsent(user, u -> new JSONArray());
            switch (path) {
                case "/offers":
                    send(exchange, 200, new JSONObject().put("offers", new JSONArray(offers.values())));
                    break;
                case "/purchases":
                    send(exchange, 200, new JSONObject().put("purchases", mine).put("history", new JSONArray()));
                    break;
                case "/purchase": {
                    JSONObject offer = offers.get(body.optString("offerId"));
                    if (offer == null) {
                        send(exchange, 404, new JSONObject().put("resultCode", 2).put("message", "no such offer"));
                    } else if (!paid.contains(offer.getString("id"))) {
                        send(exchange, 402, new JSONObject().put("resultCode", 2).put("message", "unpaid"));
                    } else {
                        long now = System.currentTimeMillis();
                        mine.put(new JSONObject().put("id", UUID.randomUUID().toString())
                                .put("offerId", offer.getString("id")).put("purchaseTime", now)
                                .put("expiryTime", now + offer.optLong("timeLimit")).put("dataLimit", offer.optLong("dataLimit"))
                                .put("dataUsed", 0).put("responseCode", "OK").put("responseMsg", "paid"));
                        send(exchange, 200, new JSONObject().put("resultCode", 1).put("message", "paid"));
                    }
                    break;
                }
                case "/logout":
                    tokens.remove(user);
                    send(exchange, 200, new JSONObject());
                    break;
                default:
                    send(exchange, 404, new JSONObject().put("message", "no such call"));
            }
        } catch (Exception e) {
            byte[] bytes = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

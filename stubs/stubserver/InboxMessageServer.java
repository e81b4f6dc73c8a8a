// Stand-in for the message server of the in-app messaging SDK (com.evdenor.manager), which is not here.
// It runs on 127.0.0.1 (the SDK finds it through the setting "evdenor.server.url") and keeps, per account
// (API key and account token), the devices registered with their push token and user, and each user's
// message-centre messages with their rich HTML content and in-app messages.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public final class InboxMessageServer implements AutoCloseable {
    private final String apiKey;
    private final String accountToken;
    private final HttpServer server;
    private final List<String[]> messages = new CopyOnWriteArrayList<>();
    private final Map<String, String> richContent = new ConcurrentHashMap<>();
    private final List<String[]> inAppMessages = new CopyOnWriteArrayList<>();
    /** Device id -> the last registration body it sent. */
    public final Map<String, String> registrations = new ConcurrentHashMap<>();
    /** How many times rich content was sent. */
    public final AtomicInteger richContentServed = new AtomicInteger();

    public InboxMessageServer(String apiKey, String accountToken) throws IOException {
        this.apiKey = apiKey;
        this.accountToken = accountToken;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A message for a user in a message centre; sent is epoch milliseconds. */
    public void addMessage(String userId, String center, String id, String subject, String message,
                           String deeplinkUrl, long sent, String richHtml) {
        messages.add(new String[]{userId, center, id, subject, message, deeplinkUrl, String.valueOf(sent)});
        richContent.put(id, richHtml);
    }

    /** An in-app message for a user: the HTML shown over the app's screen. */
    public void addInAppMessage(String userId, String id, String html) {
        inAppMessages.add(new String[]{userId, id, html});
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!apiKey.equals(header(exchange, "X-Api-Key")) || !accountToken.equals(header(exchange, "X-Account-Token"))) {
            send(exchange, 401, "Unknown account");
            return;
        }
        try {
            if (path.equals("/configure")) {
                send(exchange, 200, "{}");
            } else if (path.equals("/register")) {
                registrations.put(header(exchange, "X-Device-Id"), body);
                send(exchange, 200, "{}");
            } else if (path.equals("/messages")) {
                String query = exchange.getRequestURI().getRawQuery();
                String center = query == null ? "" : URLDecoder.decode(query.replaceFirst("^center=", ""), "UTF-8");
                String userId = header(exchange, "X-User-Id");
                JSONArray array = new JSONArray();
                for (String[] m : messages) {
                    if (m[0].equals(userId) && m[1].equals(center)) {
                        array.put(new JSONObject().put("id", m[2]).put("subject", m[3]).put("message", m[4])
                                .put("deeplinkUrl", m[5]).put("sentTimestamp", Long.parseLong(m[6]))
                                .put("expiryTimestamp", JSONObject.NULL));
                    }
                }
                send(exchange, 200, array.toString());
            } else if (path.equals("/inapp")) {
                String userId = header(exchange, "X-User-Id");
                JSONArray array = new JSONArray();
                for (String[] m : inAppMessages) {
                    if (m[0].equals(userId)) {
                        array.put(new JSONObject().put("id", m[1]).put("content", m[2]));
                    }
                }
                send(exchange, 200, array.toString());
            } else if (path.startsWith("/messages/") && path.endsWith("/rich")) {
                String html = richContent.get(path.substring("/messages/".length(), path.length() - "/rich".length()));
                if (html == null) {
                    send(exchange, 404, "No such message");
                } else {
                    richContentServed.incrementAndGet();
                    send(exchange, 200, html);
                }
            } else {
                send(exchange, 404, "Not found");
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e.getMessage()));
        }
    }

    private static String header(HttpExchange exchange, String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the feedback web service of the About page, which can't be had here. It takes the
 * form posted to /webservices.php, keeps it, and answers in the service's JSON. The app's URL stays
 * as it is: the JVM's http.proxyHost and http.proxyPort point it at this server.
 * Run: java stubs/servers/stubs/FeedbackServer.java [port]
 */
public class FeedbackServer {
    public final int port;
    private final HttpServer server;
    private final List<Map<String, String>> feedbacks = new ArrayList<>();

    public FeedbackServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/webservices.php", this::handle);
        server.start();
        this.port = server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        FeedbackServer server = new FeedbackServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("listening on " + server.port);
    }

    /** Every form that was posted, in order. */
    public synchronized List<Map<String, String>> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        boolean ok = "feedback".equals(form.get("feedback"))
                && !(form.getOrDefault("email", "").isEmpty() && form.getOrDefault("yazi", "").isEmpty());
        synchronized (this) {
            feedbacks.add(form);
        }
        System.out.println(form);
        byte[] reply = ("{\"Android\":[{\"name\":\"" + (ok ? "Basarili" : "Hata") + "\"}]}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }
}

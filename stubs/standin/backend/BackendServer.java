/*
 * A stand-in for the product's backend, for development and tests. It serves app configs from
 * JSON files, tells callers their address, and keeps the metrics events posted to it.
 */
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the product's backend, for development and tests. Routes:
 * <ul>
 *     <li>GET /apps/{appId}/config: the file {appId}.json of the apps folder, as is; 404 for an
 *     unknown id or one that is not plain letters, digits, '-' and '_'.</li>
 *     <li>GET /address: {"ipv4": "...", "ipv6": "..."}, the caller's address as seen here, the
 *     other one empty.</li>
 *     <li>POST /metrics/events: keeps the body, prints it on one line, answers 204.</li>
 * </ul>
 * Listens on the loopback address only. Run: {@code java -cp target/classes standin.backend.BackendServer 8080 [appsDir]}.
 */
public final class BackendServer {

    private static final Pattern CONFIG_PATH = Pattern.compile("/apps/([A-Za-z0-9_-]+)/config");

    private final HttpServer server;
    private final Path appsDir;
    private final List<String> events = new ArrayList<>();

    private BackendServer(HttpServer server, Path appsDir) {
        this.server = server;
        this.appsDir = appsDir;
    }

    /**
     * Starts a server on the loopback address; port 0 takes any free port.
     */
    public static BackendServer start(int port, Path appsDir) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer backend = new BackendServer(httpServer, appsDir);
        httpServer.createContext("/apps/", backend::handleConfig);
        httpServer.createContext("/address", backend::handleAddress);
        httpServer.createContext("/metrics/events", backend::handleEvents);
        httpServer.start();
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The address to give the SDK as its backend (system property belsario.backend.url).
     */
    public String getBaseUrl() {
        return "http://localhost:" + getPort();
    }

    /**
     * The event bodies posted so far, in order.
     */
    public List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handleConfig(HttpExchange exchange) throws IOException {
        Matcher matcher = CONFIG_PATH.matcher(exchange.getRequestURI().getPath());
        if (!matcher.matches()) {
            send(exchange, 404, null);
            return;
        }
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 405, null);
            return;
        }
        Path file = appsDir.resolve(matcher.group(1) + ".json");
        if (!Files.isRegularFile(file)) {
            send(exchange, 404, null);
            return;
        }
        send(exchange, 200, new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    private void handleAddress(HttpExchange exchange) throws IOException {
        if (!"/address".equals(exchange.getRequestURI().getPath())) {
            send(exchange, 404, null);
            return;
        }
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 405, null);
            return;
        }
        InetAddress caller = exchange.getRemoteAddress().getAddress();
        String ip = caller.getHostAddress();
        boolean isV6 = caller instanceof Inet6Address;
        send(exchange, 200, "{\"ipv4\": \"" + (isV6 ? "" : ip) + "\", \"ipv6\": \"" + (isV6 ? ip : "") + "\"}");
    }

    private void handleEvents(HttpExchange exchange) throws IOException {
        if (!"/metrics/events".equals(exchange.getRequestURI().getPath())) {
            send(exchange, 404, null);
            return;
        }
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (events) {
                events.add(body);
            }
            System.out.println("[backend] event " + body.replaceAll("[\\r\\n]+", " "));
            send(exchange, 204, null);
        } else {
            send(exchange, 405, null);
        }
    }

    /**
     * Answers with a JSON body, or with none when body is null.
     */
    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        try {
            if (body == null) {
                exchange.sendResponseHeaders(status, -1);
                return;
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * Args: port (default 8080), then the apps folder (default stubs/standin/backend/apps, from the
     * project folder).
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path appsDir = args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs", "standin", "backend", "apps");
        BackendServer backend = start(port, appsDir);
        System.out.println("[backend] listening on " + backend.getBaseUrl() + ", apps from " + appsDir.toAbsolutePath());
        Thread.currentThread().join();
    }
}

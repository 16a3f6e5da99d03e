// Stand-in replacement of the app's web service: the HTTP server, its start point and its API for tests.
package yoldas.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

/**
 * Replacement of the app's web service, in memory, on 127.0.0.1: POST JSON under
 * /api/yoldas/web (/rest, /social-service, /vehicle-service, /location-service) and the reverse
 * geocoding GET /maps/api/geocode/json. It sends no pushes.
 * <p>
 * Seed accounts (back after every {@link #reset()}), both with country 1 (Türkiye), rank 1, no
 * points, default location İstanbul, radius 20 km, notifications, sound and vibration on:
 * <ul>
 * <li>Id 1: user name "ahmet", password "sifre123", Ahmet Yılmaz, ahmet@example.com, 05321234567</li>
 * <li>Id 2: user name "ayse", password "sifre456", Ayşe Demir, ayse@example.com, 05427654321</li>
 * </ul>
 * Tests in the same JVM reach the state through {@link #store()}; lock it while changing it from
 * another thread than the server's.
 */
public class StubServer {

    public static final String SERVICE_PATH = "/api/yoldas/web", GEOCODING_PATH = "/maps/api/geocode/json";

    private final HttpServer _server;
    private final ExecutorService _executor = Executors.newFixedThreadPool(4);
    private final Data _data;
    private final Store _store = new Store();
    private final Handlers _handlers;

    private StubServer(int port) throws IOException {
        _data = new Data();
        _store.reset(_data);
        _handlers = new Handlers(_store, _data);
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _server.createContext("/", this::handle);
        _server.setExecutor(_executor);
        _server.start();
    }

    /** Starts a server on the port (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return _server.getAddress().getPort();
    }

    /** The value for AppConstants.SERVICE_URL (system property yoldas.serviceUrl). */
    public String serviceUrl() {
        return "http://127.0.0.1:" + port() + SERVICE_PATH;
    }

    /** The value for the geocoding URL (system property yoldas.geocodingUrl). */
    public String geocodingUrl() {
        return "http://127.0.0.1:" + port() + GEOCODING_PATH;
    }

    public Store store() {
        return _store;
    }

    public Data data() {
        return _data;
    }

    /** Back to the seed data. */
    public void reset() {
        _store.reset(_data);
    }

    public void stop() {
        _server.stop(0);
        _executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try (InputStream in = exchange.getRequestBody()) {
            String path = exchange.getRequestURI().getPath(), body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            synchronized (_store) {
                if (path.equals(GEOCODING_PATH)) {
                    answer = _handlers.geocode(exchange.getRequestURI().getRawQuery());
                } else if (path.startsWith(SERVICE_PATH + "/")) {
                    String operation = path.substring(SERVICE_PATH.length());
                    _store.calls.merge(operation, 1, Integer::sum);
                    if (_store.failing.contains(operation)) throw new IOException("set to fail");
                    answer = _handlers.post(operation, new JSONObject(body.isEmpty() ? "{}" : body));
                } else {
                    answer = null;
                }
            }
            if (answer == null) {
                status = 404;
                answer = "null";
            }
        } catch (Exception ex) {
            System.out.println("[server] " + exchange.getRequestURI() + ": " + ex);
            status = 500;
            answer = "null";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Starts the server on the port given (default 8080) and prints its URLs. */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Service URL:   " + server.serviceUrl());
        System.out.println("Geocoding URL: " + server.geocodingUrl());
    }
}

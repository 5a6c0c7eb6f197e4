// Stand-in for the ad server (not part of this SDK). A small HTTP server on 127.0.0.1 that answers the
// retrieve call with the ad for the requested slotId from ads.json in its data folder (unknown slot:
// HTTP 404), serves the folder's files under /files/ (with HTTP Range) and records the retrieve calls
// and tracking events it receives. {{host}} in ads.json stands for this server's own address.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class AdServer {
    public final HttpServer server;
    public final File data;
    /** The ads by slot id; a test may add its own. */
    public final JSONObject ads;
    /** Each retrieve call and tracking event received, as "retrieve body" or "event body". */
    public final List<String> events = new CopyOnWriteArrayList<>();

    public AdServer(File data, int port) throws IOException, JSONException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ads = new JSONObject(new String(Files.readAllBytes(new File(data, "ads.json").toPath()), StandardCharsets.UTF_8)
                .replace("{{host}}", base()));
        server.createContext("/api/v4/sales/retrieve/game/rewarded", this::retrieve);
        server.createContext("/api/v4/sales/track/game/", this::track);
        server.createContext("/files/", this::file);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** What the SDK's tapdb.monetize.api property is set to. */
    public String apiBase() {
        return base() + "api/";
    }

    public void stop() {
        server.stop(0);
    }

    void retrieve(HttpExchange exchange) throws IOException {
        try {
            String body = body(exchange);
            events.add("retrieve " + body);
            String slot = String.valueOf(new JSONObject(body).getInt("slotId"));
            JSONObject ad = ads.optJSONObject(slot);
            if (ad == null) {
                send(exchange, 404, "{\"error\":\"no ad for slot " + slot + "\"}");
            } else {
                send(exchange, 200, new JSONObject().put("data", ad).toString());
            }
        } catch (JSONException e) {
            send(exchange, 400, "{\"error\":\"bad request\"}");
        }
    }

    void track(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        events.add(path.substring(path.lastIndexOf('/') + 1) + " " + body(exchange));
        send(exchange, 200, "{}");
    }

    void file(HttpExchange exchange) throws IOException {
        File file = new File(data, exchange.getRequestURI().getPath().substring("/files/".length()));
        if (!file.isFile()) {
            send(exchange, 404, "not found");
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
        if (from > 0) {
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, bytes.length - from);
        // Sent in pieces over some time, as a download from afar arrives.
        try (OutputStream out = exchange.getResponseBody()) {
            for (int at = from; at < bytes.length; at += 256) {
                out.write(bytes, at, Math.min(256, bytes.length - at));
                out.flush();
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(bytes);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

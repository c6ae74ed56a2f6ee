package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ad server (the real ad service is not rebuilt), on the JDK's HttpServer alone.
 *
 * <ul>
 * <li>GET /adx_sdk/?posid=P... (the SDK's ad request): {"code":0,"ads":[...]} with the ads that
 * ads.json holds for P; for a posid "status-N", HTTP status N; for any other posid
 * {"code":40001,"msg":"unknown posid: P"}. "{base}" in ads.json stands for this server's address.</li>
 * <li>GET /media/NAME: the file NAME of the media folder.</li>
 * <li>any other GET (tracking URLs): 200.</li>
 * </ul>
 * Every request is printed and kept in hits().
 *
 * Run: java stubs/adserver/AdServer.java [port] (default 9088) from the project root, then start
 * the app with -Dmobi.api.url=http://127.0.0.1:PORT/adx_sdk/ . The folder holding ads.json and
 * media/ is the system property mobi.stubs.dir, default "stubs".
 */
public class AdServer {

    public static final String AD_PATH = "/adx_sdk/";

    private final HttpServer server;
    private final File dir;
    private final List<String> hits = new CopyOnWriteArrayList<>();

    public AdServer(File dir, int port) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        AdServer adServer = new AdServer(new File(System.getProperty("mobi.stubs.dir", "stubs")),
                args.length > 0 ? Integer.parseInt(args[0]) : 9088);
        System.out.println("Ad server stand-in: " + adServer.baseUrl());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + AD_PATH;
    }

    /** The raw path and query of every request, in the order they came. */
    public List<String> hits() {
        return hits;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        hits.add(exchange.getRequestURI().getRawPath() + (rawQuery == null ? "" : "?" + rawQuery));
        System.out.println("hit: " + hits.get(hits.size() - 1));
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        int status = 200;
        byte[] body;
        if (path.equals(AD_PATH)) {
            String posid = query(rawQuery).get("posid");
            String ads = members(read(new File(dir, "ads.json"))).get(posid);
            if (posid != null && posid.matches("status-\\d{3}")) {
                status = Integer.parseInt(posid.substring(7));
                body = "error".getBytes(StandardCharsets.UTF_8);
            } else if (ads != null) {
                body = ("{\"code\":0,\"ads\":" + ads.replace("{base}", base) + "}").getBytes(StandardCharsets.UTF_8);
            } else {
                body = ("{\"code\":40001,\"msg\":\"unknown posid: " + posid + "\"}").getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else {
            File media = new File(new File(dir, "media"), path.substring(path.lastIndexOf('/') + 1));
            if (path.startsWith("/media/") && media.isFile()) {
                body = Files.readAllBytes(media.toPath());
                String type = URLConnection.guessContentTypeFromName(media.getName());
                exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            } else if (path.startsWith("/media/")) {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            } else {
                body = "ok".getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int split = pair.indexOf('=');
                if (split > 0) {
                    params.put(pair.substring(0, split), URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    /** The members of a JSON object: each key with the raw JSON text of its value. */
    static Map<String, String> members(String json) {
        Map<String, String> members = new LinkedHashMap<>();
        int depth = 0;
        int stringStart = -1;
        int valueStart = -1;
        String key = null;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (stringStart >= 0) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    if (depth == 1 && valueStart < 0) {
                        key = json.substring(stringStart + 1, i);
                    }
                    stringStart = -1;
                }
            } else if (c == '"') {
                stringStart = i;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (depth == 1 && c == ':') {
                valueStart = i + 1;
            } else if ((depth == 1 && c == ',') || ((c == '}' || c == ']') && --depth == 0)) {
                if (key != null && valueStart >= 0) {
                    members.put(key, json.substring(valueStart, i).trim());
                }
                key = null;
                valueStart = -1;
            }
        }
        return members;
    }
}

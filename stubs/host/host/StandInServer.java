/*
 * Stand-in, not the real services: one local HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1
 * that plays the SDK server (POST /app/, field a = submit_config | sdk_config | login), the game's
 * login server (any other POST path, e.g. http://game.example/login), the short-link server
 * (POST /api/add, GET /s/<code>) and a web icon (GET /icon.png). The app reaches it unchanged
 * because useAsProxy() makes it the JVM's HTTP proxy. Configs come from stubs/host/server-config.json.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes every request through one handler that picks a reply by method and path, binding the
 * loopback address on a free port the system chooses, so port() must be read after start(). JSON
 * replies are always HTTP 200, with {"status":"ok"|"fail","result":...}, and any exception becomes
 * a 500 carrying the exception text. Short links live only in memory, keyed by the first eight hex
 * digits of the URL's MD5, so the same URL always gets the same code. The config file is read
 * again on each /app/ request, from a path relative to the working directory.
 */
public final class StandInServer {
    public static final String CONFIG = "stubs/host/server-config.json";

    private final HttpServer server;
    private final Map<String, String> links = new ConcurrentHashMap<>();

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public static StandInServer start() throws IOException {
        StandInServer s = new StandInServer();
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    /** Makes this server the HTTP proxy of the JVM, so http://any.host/... reaches it. */
    public StandInServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
        return this;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        try {
            Map<String, String> form = "POST".equals(method) ? form(ex) : new HashMap<>();
            System.out.println("[server] " + method + " " + ex.getRequestURI()
                    + (form.containsKey("a") ? " a=" + form.get("a") : "") + (form.isEmpty() ? "" : " " + form.keySet()));
            if ("GET".equals(method) && path.startsWith("/s/")) {
                String url = links.get(path.substring(3));
                if (url == null) { send(ex, 404, "text/plain", "no such link".getBytes()); return; }
                ex.getResponseHeaders().set("Location", url);
                send(ex, 302, "text/plain", new byte[0]);
            } else if ("GET".equals(method) && path.equals("/icon.png")) {
                send(ex, 200, "image/png", icon());
            } else if (!"POST".equals(method)) {
                send(ex, 404, "text/plain", "not found".getBytes());
            } else if (path.equals("/api/add")) {
                String url = form.get("url");
                if (url == null || url.isEmpty()) { json(ex, false, "url missing"); return; }
                String code = md5(url).substring(0, 8);
                links.put(code, url);
                json(ex, true, "http://shortlink.example/s/" + code);
            } else if (path.equals("/app/") && !"login".equals(form.get("a"))) {
                String a = String.valueOf(form.get("a"));
                JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get(CONFIG)), StandardCharsets.UTF_8));
                if (a.equals("submit_config") || a.equals("sdk_config")) json(ex, true, config.optJSONObject(a));
                else json(ex, false, "unknown action");
            } else {
                login(ex, form);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The login answer: a uid computed from app_id and sdk_uid (decimal digits of their MD5). */
    private void login(HttpExchange ex, Map<String, String> form) throws Exception {
        String sdkUid = form.getOrDefault("sdk_uid", ""), token = form.getOrDefault("token", "");
        if (sdkUid.isEmpty() || token.isEmpty()) { json(ex, false, "sdk_uid and token are required"); return; }
        String uid = new BigInteger(md5(form.getOrDefault("app_id", "") + ":" + sdkUid), 16)
                .mod(BigInteger.valueOf(9_000_000_000L)).add(BigInteger.valueOf(1_000_000_000L)).toString();
        JSONObject result = new JSONObject().put("uid", uid).put("sdk_uid", sdkUid)
                .put("data", form.getOrDefault("data", ""));
        json(ex, true, result);
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    private static void json(HttpExchange ex, boolean ok, Object result) throws Exception {
        String body = new JSONObject().put("status", ok ? "ok" : "fail").put("result", result).toString();
        send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static byte[] icon() throws IOException {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 32; y++) for (int x = 0; x < 32; x++)
            img.setRGB(x, y, (x / 8 + y / 8) % 2 == 0 ? Color.ORANGE.getRGB() : Color.WHITE.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }
}

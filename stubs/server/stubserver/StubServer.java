package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the SDK's three servers (the fuse server, the evtelix account/pay server and the
 * jq server): one in-memory HTTP server on a free loopback port. Each part keeps its own state and
 * computes every answer from the request. Paths: /fuse/..., /evtelix/..., /jq/...
 */
public final class StubServer {

    private static final Gson GSON = new Gson();

    public final String url;
    public final FuseServer fuse;
    public final EvtelixServer evtelix;
    public final JqServer jq;

    private StubServer() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        fuse = new FuseServer(this);
        evtelix = new EvtelixServer(this);
        jq = new JqServer(this);
        fuse.register(http);
        evtelix.register(http);
        jq.register(http);
        http.start();
    }

    public static StubServer start() {
        try {
            return new StubServer();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String body(HttpExchange ex) {
        try {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            return buf.toString("UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The form fields of a POST body and the query string. */
    public static Map<String, String> form(HttpExchange ex) {
        Map<String, String> map = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), map);
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || contentType.contains("x-www-form-urlencoded")) {
            parse(body(ex), map);
        }
        return map;
    }

    private static void parse(String text, Map<String, String> map) {
        if (text == null || text.isEmpty()) {
            return;
        }
        try {
            for (String pair : text.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void send(HttpExchange ex, int status, String contentType, String text) {
        try {
            byte[] bytes = text.getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", contentType);
            ex.sendResponseHeaders(status, bytes.length);
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The fuse and evtelix answer: {"code":..,"msg":..,"data":..}; data is any Gson-serialisable value or null. */
    public static void answer(HttpExchange ex, int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data == null ? null : GSON.toJsonTree(data));
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(o));
    }

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }
}

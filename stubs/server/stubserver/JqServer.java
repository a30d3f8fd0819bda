package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The jq server part of the stand-in server (see StubServer): its state in memory, its paths under
 * /jq/ (jq_url = url + "/jq/"). Requests are JSON bodies; every answer is
 * {"head":{"responseCode":..,"responseMsg":..},"body":..}, "00000" for success.
 * Paths: init, order/add, login/fusion, realname/check, gametime/send.
 */
public class JqServer {

    public static final String OK = "00000";
    /** A request without a field it needs or with a bad value. */
    public static final String BAD_REQUEST = "30001";
    /** A cp_sign the fuse part did not make for that user id. */
    public static final String BAD_SIGN = "30002";
    /** A uid/token pair this server did not issue (or issued before a newer login). */
    public static final String NOT_LOGGED_IN = "30010";
    /** The device id is banned (init). */
    public static final String BANNED_DEVICE = "30046";

    private static final String SIGN_KEY = "jq-stand-in-key";

    private final StubServer root;

    private final Set<String> bannedDevices = new HashSet<>();
    private String closeState = "0";
    private String closeUrl = "";
    private String updateState = "0";
    private String updateUrl = "";
    private int failingInits;
    private String loginRefusal;
    private String initRefusal;

    /** Players by the channel's user id, and the same records by jq uid. */
    private final Map<String, Player> byUserId = new HashMap<>();
    private final Map<String, Player> byUid = new HashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, JsonObject> lastRequests = new HashMap<>();
    private int inits;
    private int seq;

    private static class Player {
        String uid;
        String userId;
        String userName;
        String token;
        long onlineSince = -1;
        long playedMillis;
    }

    JqServer(StubServer root) {
        this.root = root;
    }

    void register(HttpServer http) {
        http.createContext("/jq/", this::handle);
    }

    // ---- state a test sets ----

    public synchronized void banDevice(String deviceId) {
        bannedDevices.add(deviceId);
    }

    /** closed: init answers closeState "1" with the url. */
    public synchronized void setClosed(boolean closed, String url) {
        closeState = closed ? "1" : "0";
        closeUrl = url == null ? "" : url;
    }

    /** state "0" none, "1" optional, "2" forced. */
    public synchronized void setUpdate(String state, String url) {
        updateState = state;
        updateUrl = url == null ? "" : url;
    }

    /** The next n init requests fail at the transport level (HTTP 500, no ResultContent). */
    public synchronized void failNextInits(int n) {
        failingInits = n;
    }

    /** Every fusion login answers this code (e.g. "30002", "30010", "30047") until set to null. */
    public synchronized void refuseLogins(String code) {
        loginRefusal = code;
    }

    /** Every init answers this code (e.g. "30001") until set to null. */
    public synchronized void refuseInits(String code) {
        initRefusal = code;
    }

    // ---- what a test reads ----

    /** Init requests received, the failed ones included. */
    public synchronized int initCount() {
        return inits;
    }

    /** The last JSON body sent to a path ("init", "order/add", ...), or null. */
    public synchronized JsonObject lastRequest(String path) {
        return lastRequests.get(path);
    }

    /** The order's request fields plus orderId and sign, or null. */
    public synchronized JsonObject order(String orderId) {
        return orders.get(orderId);
    }

    public synchronized int orderCount() {
        return orders.size();
    }

    /** The jq uid given to a channel user id, or null before its first login. */
    public synchronized String uidOf(String userId) {
        Player p = byUserId.get(userId);
        return p == null ? null : p.uid;
    }

    public synchronized boolean isOnline(String uid) {
        Player p = byUid.get(uid);
        return p != null && p.onlineSince >= 0;
    }

    // ---- requests ----

    private void handle(HttpExchange ex) {
        String path = ex.getRequestURI().getPath().substring("/jq/".length());
        JsonObject req;
        try {
            JsonElement e = JsonParser.parseString(StubServer.body(ex));
            req = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            req = new JsonObject();
        }
        synchronized (this) {
            lastRequests.put(path, req);
            if ("init".equals(path)) {
                inits++;
            }
            if ("init".equals(path) && failingInits > 0) {
                failingInits--;
                StubServer.send(ex, 500, "text/plain", "init unavailable");
                return;
            }
            switch (path) {
                case "init":
                    init(ex, req);
                    return;
                case "order/add":
                    addOrder(ex, req);
                    return;
                case "login/fusion":
                    fusionLogin(ex, req);
                    return;
                case "realname/check":
                    checkRealName(ex, req);
                    return;
                case "gametime/send":
                    gameTime(ex, req);
                    return;
                default:
                    StubServer.send(ex, 404, "text/plain", "no such path: " + path);
            }
        }
    }

    private void init(HttpExchange ex, JsonObject req) {
        String deviceId = str(req, "deviceId");
        if (bannedDevices.contains(deviceId)) {
            reply(ex, BANNED_DEVICE, "设备已被封禁", null);
            return;
        }
        if (initRefusal != null) {
            reply(ex, initRefusal, "初始化被拒绝", null);
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("closeState", closeState);
        body.addProperty("closeUrl", closeUrl);
        body.addProperty("updateState", updateState);
        body.addProperty("updateUrl", updateUrl);
        body.addProperty("isFloatDisable", "0");
        body.addProperty("linkQq", "");
        body.addProperty("linkTel", "");
        reply(ex, OK, "success", body);
    }

    private void fusionLogin(HttpExchange ex, JsonObject req) {
        String userId = str(req, "userId");
        String cpSign = str(req, "cpSign");
        if (loginRefusal != null) {
            reply(ex, loginRefusal, "登录被拒绝", null);
        } else if (userId.isEmpty() || cpSign.isEmpty()) {
            reply(ex, BAD_REQUEST, "缺少 userId 或 cpSign", null);
        } else if (!root.fuse.checkCpSign(userId, cpSign)) {
            reply(ex, BAD_SIGN, "签名错误", null);
        } else {
            Player p = byUserId.get(userId);
            if (p == null) {
                p = new Player();
                p.uid = "jq" + (100000 + ++seq);
                p.userId = userId;
                p.userName = "jq_" + userId;
                byUserId.put(userId, p);
                byUid.put(p.uid, p);
            }
            p.token = UUID.randomUUID().toString().replace("-", "");
            JsonObject body = new JsonObject();
            body.addProperty("uid", p.uid);
            body.addProperty("userName", p.userName);
            body.addProperty("token", p.token);
            reply(ex, OK, "success", body);
        }
    }

    private void addOrder(HttpExchange ex, JsonObject req) {
        Player p = byUid.get(str(req, "uid"));
        if (p == null || !p.userId.equals(str(req, "userId"))) {
            reply(ex, NOT_LOGGED_IN, "用户未登录", null);
            return;
        }
        String amount = str(req, "orderAmount");
        try {
            if (new BigDecimal(amount).signum() <= 0 || str(req, "productId").isEmpty()) {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException e) {
            reply(ex, BAD_REQUEST, "订单参数错误", null);
            return;
        }
        String orderId = "JQ" + System.currentTimeMillis() + (1000 + ++seq);
        String sign = md5(orderId + "|" + p.uid + "|" + amount + "|" + str(req, "productId") + "|" + SIGN_KEY);
        JsonObject order = req.deepCopy();
        order.addProperty("orderId", orderId);
        order.addProperty("sign", sign);
        orders.put(orderId, order);
        JsonObject body = new JsonObject();
        body.addProperty("orderId", orderId);
        body.addProperty("sign", sign);
        reply(ex, OK, "success", body);
    }

    private void checkRealName(HttpExchange ex, JsonObject req) {
        Player p = player(req);
        if (p == null) {
            reply(ex, NOT_LOGGED_IN, "用户未登录", null);
            return;
        }
        String idNumber = root.fuse.realNameIdNumber(p.userId);
        JsonObject body = new JsonObject();
        body.addProperty("isAuth", idNumber == null ? "0" : "1");
        body.addProperty("birthday", idNumber == null ? "" : birthday(idNumber));
        reply(ex, OK, "success", body);
    }

    private void gameTime(HttpExchange ex, JsonObject req) {
        Player p = player(req);
        String status = str(req, "status");
        if (p == null) {
            reply(ex, NOT_LOGGED_IN, "用户未登录", null);
            return;
        }
        if (!"1".equals(status) && !"0".equals(status)) {
            reply(ex, BAD_REQUEST, "status 应为 1 或 0", null);
            return;
        }
        long now = System.currentTimeMillis();
        if ("1".equals(status)) {
            if (p.onlineSince < 0) {
                p.onlineSince = now;
            }
        } else if (p.onlineSince >= 0) {
            p.playedMillis += now - p.onlineSince;
            p.onlineSince = -1;
        }
        JsonObject body = new JsonObject();
        body.addProperty("uid", p.uid);
        body.addProperty("times", String.valueOf(played(p) / 1000));
        reply(ex, OK, "success", body);
    }

    // ---- helpers ----

    /** The player whose current token the request carries. */
    private Player player(JsonObject req) {
        Player p = byUid.get(str(req, "uid"));
        return p != null && p.token != null && p.token.equals(str(req, "token")) ? p : null;
    }

    private long played(Player p) {
        return p.playedMillis + (p.onlineSince >= 0 ? System.currentTimeMillis() - p.onlineSince : 0);
    }

    /** yyyy-MM-dd from an 18- or 15-digit ID number. */
    static String birthday(String idNumber) {
        String d = idNumber.length() == 15 ? "19" + idNumber.substring(6, 12) : idNumber.substring(6, 14);
        return d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange ex, String code, String msg, JsonObject body) {
        JsonObject head = new JsonObject();
        head.addProperty("responseCode", code);
        head.addProperty("responseMsg", msg);
        JsonObject o = new JsonObject();
        o.add("head", head);
        o.add("body", body);
        StubServer.send(ex, 200, "application/json; charset=utf-8", StubServer.toJson(o));
    }
}

package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The evtelix server part of the stand-in server (see StubServer): stands in for the evtelix
 * account/pay server. In memory: accounts (name, password, user id), the tokens it issued, the
 * events it got and the orders paid at its cashier. Paths under /evtelix/:
 * account/suggest, account/register, account/login, account/login/token, account/login/onepass,
 * account/logout, account/heartbeat, event, pay/cashier (GET, an HTML page), pay/query.
 * Billing answers unpaid: only a test's call (here {@link #markPaid(String)}, or the fuse part's
 * markPaid; the fuse part owns the orders) makes an order paid.
 */
public class EvtelixServer {

    /** Codes of the answers. */
    public static final int CODE_OK = 0;
    public static final int CODE_BAD_PARAMS = 100;
    public static final int CODE_ACCOUNT_TAKEN = 101;
    public static final int CODE_WRONG_PASSWORD = 102;
    public static final int CODE_TOKEN_INVALID = 103;
    public static final int CODE_ONE_PASS_REFUSED = 104;

    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz0123456789";

    private final StubServer root;
    private final SecureRandom random = new SecureRandom();

    private static final class Account {
        final String userId;
        final String name;
        final String password;

        Account(String userId, String name, String password) {
            this.userId = userId;
            this.name = name;
            this.password = password;
        }
    }

    private final Map<String, Account> accountsByName = new LinkedHashMap<>();
    private final Map<String, Account> accountsById = new HashMap<>();
    /** One-pass phone number (from the carrier token) -> account. */
    private final Map<String, Account> onePassAccounts = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, String> lastTokenByName = new HashMap<>();
    private final List<Map<String, String>> events = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final Set<String> paidOrders = new HashSet<>();
    private int nextUserId = 10001;
    private boolean onePassRefused = false;

    EvtelixServer(StubServer root) {
        this.root = root;
    }

    void register(HttpServer http) {
        http.createContext("/evtelix/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                try {
                    handleRequest(ex);
                } catch (RuntimeException e) {
                    StubServer.answer(ex, 500, "stand-in error: " + e, null);
                }
            }
        });
    }

    private void handleRequest(HttpExchange ex) {
        String path = ex.getRequestURI().getPath().substring("/evtelix/".length());
        Map<String, String> f = StubServer.form(ex);
        synchronized (this) {
            requests.add(path);
        }
        switch (path) {
            case "account/suggest":
                suggest(ex);
                break;
            case "account/register":
                registerAccount(ex, f);
                break;
            case "account/login":
                loginByPassword(ex, f);
                break;
            case "account/login/token":
                loginByToken(ex, f);
                break;
            case "account/login/onepass":
                loginByOnePass(ex, f);
                break;
            case "account/logout":
                logout(ex, f);
                break;
            case "account/heartbeat":
                heartbeat(ex, f);
                break;
            case "event":
                event(ex, f);
                break;
            case "pay/cashier":
                cashier(ex, f);
                break;
            case "pay/query":
                queryOrder(ex, f);
                break;
            default:
                StubServer.send(ex, 404, "text/plain; charset=utf-8", "no such path: " + path);
        }
    }

    // ------------------------------- accounts -------------------------------

    private void suggest(HttpExchange ex) {
        String name;
        synchronized (this) {
            do {
                name = "evt" + (100000 + random.nextInt(900000));
            } while (accountsByName.containsKey(name));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("account", name);
        data.put("password", randomText(8));
        StubServer.answer(ex, CODE_OK, "ok", data);
    }

    private void registerAccount(HttpExchange ex, Map<String, String> f) {
        String name = f.get("account");
        String password = f.get("password");
        if (!validName(name) || password == null || password.length() < 6 || password.length() > 20) {
            StubServer.answer(ex, CODE_BAD_PARAMS, "账号或密码格式不正确", null);
            return;
        }
        Account account;
        synchronized (this) {
            if (accountsByName.containsKey(name)) {
                account = null;
            } else {
                account = newAccount(name, password);
            }
        }
        if (account == null) {
            StubServer.answer(ex, CODE_ACCOUNT_TAKEN, "该账号已被注册", null);
            return;
        }
        StubServer.answer(ex, CODE_OK, "注册成功", loginData(account, issueToken(account), null));
    }

    private void loginByPassword(HttpExchange ex, Map<String, String> f) {
        String name = f.get("account");
        String password = f.get("password");
        Account account;
        synchronized (this) {
            account = name == null ? null : accountsByName.get(name);
        }
        if (account == null || !account.password.equals(password)) {
            StubServer.answer(ex, CODE_WRONG_PASSWORD, "账号或密码错误", null);
            return;
        }
        StubServer.answer(ex, CODE_OK, "登录成功", loginData(account, issueToken(account), null));
    }

    private void loginByToken(HttpExchange ex, Map<String, String> f) {
        String token = f.get("token");
        Account account;
        synchronized (this) {
            account = token == null ? null : tokens.get(token);
        }
        if (account == null) {
            StubServer.answer(ex, CODE_TOKEN_INVALID, "登录已失效，请重新登录", null);
            return;
        }
        StubServer.answer(ex, CODE_OK, "登录成功", loginData(account, token, null));
    }

    private void loginByOnePass(HttpExchange ex, Map<String, String> f) {
        String accessToken = f.get("accessToken");
        String[] parts = accessToken == null ? new String[0] : accessToken.trim().split(" ");
        boolean refused;
        synchronized (this) {
            refused = onePassRefused;
        }
        if (refused || parts.length != 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
            StubServer.answer(ex, CODE_ONE_PASS_REFUSED, "一键登录失败，请使用账号登录", null);
            return;
        }
        // the carrier's token resolves to the phone number; the stand-in carrier's token,
        // "OL-<appId>-<phone>-n", holds it next to last
        String[] token = parts[1].split("-");
        String key = token.length > 2 ? token[token.length - 2] : parts[1];
        Account account;
        boolean isNew = false;
        synchronized (this) {
            account = onePassAccounts.get(key);
            if (account == null) {
                String name;
                do {
                    name = "m" + (10000000 + random.nextInt(90000000));
                } while (accountsByName.containsKey(name));
                account = newAccount(name, randomText(10));
                onePassAccounts.put(key, account);
                isNew = true;
            }
        }
        StubServer.answer(ex, CODE_OK, "登录成功", loginData(account, issueToken(account), isNew ? 1 : 0));
    }

    private void logout(HttpExchange ex, Map<String, String> f) {
        String token = f.get("token");
        Account account;
        synchronized (this) {
            account = token == null ? null : tokens.remove(token);
        }
        if (account == null) {
            StubServer.answer(ex, CODE_TOKEN_INVALID, "登录已失效", null);
            return;
        }
        StubServer.answer(ex, CODE_OK, "已退出登录", null);
    }

    private void heartbeat(HttpExchange ex, Map<String, String> f) {
        String token = f.get("token");
        Account account;
        synchronized (this) {
            account = token == null ? null : tokens.get(token);
        }
        if (account == null) {
            StubServer.answer(ex, CODE_TOKEN_INVALID, "登录已失效", null);
            return;
        }
        StubServer.answer(ex, CODE_OK, "ok", null);
    }

    private void event(HttpExchange ex, Map<String, String> f) {
        String name = f.get("event");
        if (name == null || name.isEmpty()) {
            StubServer.answer(ex, CODE_BAD_PARAMS, "事件名为空", null);
            return;
        }
        synchronized (this) {
            events.add(new LinkedHashMap<>(f));
        }
        StubServer.answer(ex, CODE_OK, "ok", null);
    }

    // ------------------------------- cashier -------------------------------

    private void cashier(HttpExchange ex, Map<String, String> f) {
        String orderId = f.get("order_id");
        String token = f.get("token");
        if (orderId == null || orderId.isEmpty()) {
            StubServer.send(ex, 400, "text/html; charset=utf-8", page("收银台", "<p>订单号为空</p>"));
            return;
        }
        Account account;
        synchronized (this) {
            account = token == null ? null : tokens.get(token);
        }
        boolean paid = isPaid(orderId);
        String body = "<p id=\"order\">订单号：" + escape(orderId) + "</p>"
                + "<p id=\"account\">账号：" + (account == null ? "未登录" : escape(account.name)) + "</p>"
                + "<p id=\"state\">状态：" + (paid ? "已支付" : "待支付") + "</p>";
        StubServer.send(ex, 200, "text/html; charset=utf-8", page("收银台", body));
    }

    private void queryOrder(HttpExchange ex, Map<String, String> f) {
        String orderId = f.get("order_id");
        if (orderId == null || orderId.isEmpty()) {
            StubServer.answer(ex, CODE_BAD_PARAMS, "订单号为空", null);
            return;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("order_id", orderId);
        data.put("paid", isPaid(orderId) ? 1 : 0);
        StubServer.answer(ex, CODE_OK, "ok", data);
    }

    // ------------------------------- helpers -------------------------------

    private Account newAccount(String name, String password) {
        Account account = new Account(String.valueOf(nextUserId++), name, password);
        accountsByName.put(name, account);
        accountsById.put(account.userId, account);
        return account;
    }

    private synchronized String issueToken(Account account) {
        String token = randomText(32);
        tokens.put(token, account);
        lastTokenByName.put(account.name, token);
        return token;
    }

    private static Map<String, Object> loginData(Account account, String token, Integer isRegUser) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user_id", account.userId);
        data.put("username", account.name);
        data.put("token", token);
        if (isRegUser != null) {
            data.put("is_reg_user", isRegUser);
        }
        return data;
    }

    private static boolean validName(String name) {
        return name != null && name.matches("[A-Za-z0-9_]{6,20}");
    }

    private String randomText(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
        }
        return sb.toString();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<h3>" + title + "</h3>" + body + "</body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ------------------------------- for tests and the other parts -------------------------------

    /** Creates an account (a returning player); its user id. Null when the name is taken. */
    public synchronized String addAccount(String name, String password) {
        if (accountsByName.containsKey(name)) {
            return null;
        }
        return newAccount(name, password).userId;
    }

    /** The user id of an account, or null. */
    public synchronized String userIdOf(String name) {
        Account a = accountsByName.get(name);
        return a == null ? null : a.userId;
    }

    /** The account name of a user id, or null. */
    public synchronized String accountNameOf(String userId) {
        Account a = accountsById.get(userId);
        return a == null ? null : a.name;
    }

    /** Checks a token this server issued: the user id, or null when unknown or logged out. */
    public synchronized String userIdForToken(String token) {
        Account a = token == null ? null : tokens.get(token);
        return a == null ? null : a.userId;
    }

    /** The last token issued to an account, or null. */
    public synchronized String lastTokenOf(String name) {
        return lastTokenByName.get(name);
    }

    /** Forgets a token (as if it expired). */
    public synchronized void revokeToken(String token) {
        tokens.remove(token);
    }

    /** Whether the token is still valid. */
    public synchronized boolean isTokenValid(String token) {
        return token != null && tokens.containsKey(token);
    }

    /** Refuses every one-pass login from now (or accepts them again). */
    public synchronized void setOnePassRefused(boolean refused) {
        onePassRefused = refused;
    }

    /** The events received, in order: each its form fields (event, value, cid, form_id, aid, ...). */
    public synchronized List<Map<String, String>> events() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> e : events) {
            copy.add(Collections.unmodifiableMap(new LinkedHashMap<>(e)));
        }
        return copy;
    }

    /** The names of the events received, in order. */
    public synchronized List<String> eventNames() {
        List<String> names = new ArrayList<>();
        for (Map<String, String> e : events) {
            names.add(e.get("event"));
        }
        return names;
    }

    /** The paths requested under /evtelix/, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /**
     * A test pays an order at the cashier: from now the cashier answers paid, and the fuse part,
     * which owns the order, is told (as the channel's payment notice would tell it).
     */
    public void markPaid(String orderId) {
        synchronized (this) {
            paidOrders.add(orderId);
        }
        if (root.fuse.orderState(orderId) != -1) {
            root.fuse.markPaid(orderId);
        }
    }

    /** Whether the order is paid: paid at this cashier, or paid on the fuse part. */
    private boolean isPaid(String orderId) {
        synchronized (this) {
            if (paidOrders.contains(orderId)) {
                return true;
            }
        }
        return root.fuse.orderState(orderId) == 1;
    }
}

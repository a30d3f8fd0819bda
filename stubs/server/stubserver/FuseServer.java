package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the fuse (aggregation) server of the SDK: the fuse part of the stand-in server (see
 * StubServer), in memory, every answer computed from the request and this state. Paths under /fuse/
 * (the settings' fuse_url is root.url + "/fuse"; RequestFuse posts to fuse_url + "/<action>").
 * Billing answers unpaid: only a test's markPaid(orderId) pays an order.
 */
public class FuseServer {

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /** Minutes a player without a real-name record may play (per day). */
    public static final int DEFAULT_GUEST_MINUTES = 60;
    /** Minutes a minor may play per day. */
    public static final int DEFAULT_MINOR_MINUTES = 90;

    private final StubServer root;
    private final String secret = Long.toHexString(System.nanoTime());

    // ---- state ----
    private final Set<Integer> channels = new HashSet<>();
    private final List<Map<String, String>> requests = new ArrayList<>();
    private String downStart, downEnd, downContent;
    private Update update;
    private Notice notice;
    private int realNamePay, realNameModel;
    private int buoyShow = 1;
    private final List<Map<String, Object>> adConfig = new ArrayList<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Map<String, String>> roleReports = new ArrayList<>();
    private final List<Map<String, String>> adLogs = new ArrayList<>();
    private int orderSeq = 0;
    private int updateSeq = 0;
    private int signSeq = 0;

    FuseServer(StubServer root) {
        this.root = root;
        channels.add(1);
        channels.add(249);
        Map<String, Object> ad = new LinkedHashMap<>();
        ad.put("ad_type", "reward_video");
        ad.put("app_id", "stub-ad-app");
        ad.put("position_id", "reward_video_1");
        ad.put("type", 1);
        ad.put("content_type", 0);
        adConfig.add(ad);
    }

    void register(HttpServer http) {
        route(http, "down_time", new Action() { public void run(HttpExchange ex, Map<String, String> f) { downTime(ex); } });
        route(http, "host", new Action() { public void run(HttpExchange ex, Map<String, String> f) { host(ex); } });
        route(http, "init", new Action() { public void run(HttpExchange ex, Map<String, String> f) { init(ex, f); } });
        route(http, "ad_config", new Action() { public void run(HttpExchange ex, Map<String, String> f) { adConfig(ex); } });
        route(http, "login_check", new Action() { public void run(HttpExchange ex, Map<String, String> f) { loginCheck(ex, f); } });
        route(http, "order/create", new Action() { public void run(HttpExchange ex, Map<String, String> f) { createOrder(ex, f); } });
        route(http, "order/state", new Action() { public void run(HttpExchange ex, Map<String, String> f) { orderState(ex, f); } });
        route(http, "order/notify", new Action() { public void run(HttpExchange ex, Map<String, String> f) { orderNotify(ex, f); } });
        route(http, "role/submit", new Action() { public void run(HttpExchange ex, Map<String, String> f) { roleSubmit(ex, f); } });
        route(http, "real_name", new Action() { public void run(HttpExchange ex, Map<String, String> f) { realName(ex, f); } });
        route(http, "heartbeat", new Action() { public void run(HttpExchange ex, Map<String, String> f) { heartbeat(ex, f); } });
        route(http, "ad_log", new Action() { public void run(HttpExchange ex, Map<String, String> f) { adLog(ex, f); } });
        http.createContext("/fuse/apk/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                serveApk(ex);
            }
        });
        http.createContext("/fuse/page/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                servePage(ex);
            }
        });
    }

    private interface Action {
        void run(HttpExchange ex, Map<String, String> form);
    }

    private void route(HttpServer http, final String action, final Action handler) {
        http.createContext("/fuse/" + action, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                try {
                    if (!ex.getRequestURI().getPath().equals("/fuse/" + action)) {
                        StubServer.send(ex, 404, "text/plain", "not found");
                        return;
                    }
                    Map<String, String> form = StubServer.form(ex);
                    synchronized (FuseServer.this) {
                        Map<String, String> logged = new LinkedHashMap<>(form);
                        logged.put("_action", action);
                        requests.add(logged);
                        handler.run(ex, form);
                    }
                } catch (RuntimeException e) {
                    StubServer.answer(ex, 500, "server error: " + e, null);
                }
            }
        });
    }

    // ---- public: state for tests ----

    public String baseUrl() {
        return root.url + "/fuse";
    }

    /** The maintenance window (times as TIME_FORMAT) and its notice. */
    public synchronized void setDownTime(long startMillis, long endMillis, String content) {
        SimpleDateFormat f = new SimpleDateFormat(TIME_FORMAT, Locale.CHINA);
        downStart = f.format(new Date(startMillis));
        downEnd = f.format(new Date(endMillis));
        downContent = content;
    }

    /**
     * An update to versionCode: init answers it (is_update 1) to packages whose version_code is
     * lower. model 1 forced, 2 optional. apk is served at the answer's url. Returns the url.
     */
    public synchronized String setUpdate(int versionCode, String title, String content, int model, byte[] apk) {
        Update u = new Update();
        u.id = ++updateSeq;
        u.versionCode = versionCode;
        u.title = title;
        u.content = content;
        u.model = model;
        u.apk = apk == null ? new byte[0] : apk.clone();
        update = u;
        return apkUrl();
    }

    private String apkUrl() {
        return update == null ? null : baseUrl() + "/apk/game_" + update.id + ".apk";
    }

    /** The init notice; showCount 0 shows it once a day, else every time; interceptLogin 1 blocks login. */
    public synchronized void setNotice(String title, String content, String url, int showCount, int interceptLogin) {
        Notice n = new Notice();
        n.title = title;
        n.content = content;
        n.url = url;
        n.showCount = showCount;
        n.interceptLogin = interceptLogin;
        notice = n;
    }

    public synchronized void clearNotice() {
        notice = null;
    }

    /** init_real_name_switch: pay 1 asks for a real name before paying; model 1 lets the dialog close. */
    public synchronized void setRealNameSwitch(int pay, int model) {
        realNamePay = pay;
        realNameModel = model;
    }

    /** buoy_cfg.is_show: 1 shows the float ball. */
    public synchronized void setBuoyShow(int isShow) {
        buoyShow = isShow;
    }

    public synchronized void addChannel(int cid) {
        channels.add(cid);
    }

    public synchronized void removeChannel(int cid) {
        channels.remove(cid);
    }

    public synchronized void clearAdConfig() {
        adConfig.clear();
    }

    /** One ad position: type (1 rewarded video), app_id, position_id, content_type. */
    public synchronized void addAdConfig(Map<String, Object> position) {
        adConfig.add(new LinkedHashMap<>(position));
    }

    public synchronized List<Map<String, Object>> adConfig() {
        return new ArrayList<>(adConfig);
    }

    /** Today's play minutes of a user (known from a login check). */
    public synchronized void setPlayedMinutes(String userId, int minutes) {
        user(userId).playedSeconds.put(today(), minutes * 60L);
    }

    public synchronized int playedMinutes(String userId) {
        User u = users.get(userId);
        if (u == null) {
            return 0;
        }
        Long s = u.playedSeconds.get(today());
        return s == null ? 0 : (int) (s / 60);
    }

    /** The user's next heartbeat answers is_resume 2 (logged in elsewhere). */
    public synchronized void kick(String userId) {
        user(userId).kicked = true;
    }

    /** Records a real name for a user directly (as if registered earlier). */
    public synchronized void setRealName(String userId, String name, String idNumber) {
        User u = user(userId);
        int age = ageOf(idNumber);
        if (age < 0) {
            throw new IllegalArgumentException("bad id number " + idNumber);
        }
        u.realName = name;
        u.idNumber = idNumber;
        u.age = age;
    }

    /** {"name","id_number","age"} of the user's real-name record, or null. */
    public synchronized Map<String, Object> realNameOf(String userId) {
        User u = users.get(userId);
        if (u == null || u.idNumber == null) {
            return null;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", u.realName);
        m.put("id_number", u.idNumber);
        m.put("age", u.age);
        return m;
    }

    /** The id number of the user's real-name record, or null (the jq part answers its status from it). */
    public synchronized String realNameIdNumber(String userId) {
        User u = users.get(userId);
        return u == null ? null : u.idNumber;
    }

    /** The user ids that passed a login check. */
    public synchronized List<String> users() {
        return new ArrayList<>(users.keySet());
    }

    /** The cp_sign last issued to the user by a login check (the jq part checks it). */
    public synchronized boolean checkCpSign(String userId, String cpSign) {
        User u = users.get(userId);
        return u != null && u.cpSign != null && u.cpSign.equals(cpSign);
    }

    /** Marks an order paid (only a test does this). */
    public synchronized void markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        o.state = 1;
        o.paidAt = System.currentTimeMillis();
    }

    /** 0 unpaid, 1 paid, -1 unknown order. */
    public synchronized int orderState(String orderId) {
        Order o = orders.get(orderId);
        return o == null ? -1 : o.state;
    }

    /** Every order as its create form plus order_id and state, oldest first. */
    public synchronized List<Map<String, String>> orders() {
        List<Map<String, String>> list = new ArrayList<>();
        for (Order o : orders.values()) {
            Map<String, String> m = new LinkedHashMap<>(o.form);
            m.put("order_id", o.orderId);
            m.put("state", String.valueOf(o.state));
            list.add(m);
        }
        return list;
    }

    public synchronized List<Map<String, String>> roleReports() {
        return copy(roleReports);
    }

    public synchronized List<Map<String, String>> adLogs() {
        return copy(adLogs);
    }

    /** The forms of the requests to an action (e.g. "init", "order/create"), oldest first. */
    public synchronized List<Map<String, String>> requests(String action) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> r : requests) {
            if (action.equals(r.get("_action"))) {
                Map<String, String> m = new LinkedHashMap<>(r);
                m.remove("_action");
                list.add(m);
            }
        }
        return list;
    }

    // ---- handlers ----

    private void downTime(HttpExchange ex) {
        if (downStart == null) {
            StubServer.answer(ex, 0, "无停机维护", null);
            return;
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("start_time", downStart);
        d.put("end_time", downEnd);
        d.put("content", downContent);
        StubServer.answer(ex, 0, "停机维护", d);
    }

    private void host(HttpExchange ex) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("sdkUrl", baseUrl());
        d.put("payUrl", baseUrl());
        StubServer.answer(ex, 0, "ok", d);
    }

    private void init(HttpExchange ex, Map<String, String> f) {
        int cid = toInt(f.get("cid"), -1);
        if (!channels.contains(cid)) {
            StubServer.answer(ex, 1001, "渠道不存在: " + f.get("cid"), null);
            return;
        }
        Map<String, Object> union = new LinkedHashMap<>();
        if (update != null) {
            Map<String, Object> u = new LinkedHashMap<>();
            u.put("update_id", String.valueOf(update.id));
            u.put("title", update.title);
            u.put("content", update.content);
            u.put("is_update", toInt(f.get("version_code"), 0) < update.versionCode ? 1 : 0);
            u.put("model", update.model);
            u.put("url", apkUrl());
            union.put("init_update", u);
        }
        if (notice != null) {
            Map<String, Object> n = new LinkedHashMap<>();
            n.put("title", notice.title);
            n.put("content", notice.content);
            n.put("url", notice.url);
            n.put("show_count", notice.showCount);
            n.put("is_intercept_login", notice.interceptLogin);
            union.put("init_notice", n);
        }
        Map<String, Object> rn = new LinkedHashMap<>();
        rn.put("pay", realNamePay);
        rn.put("model", realNameModel);
        union.put("init_real_name_switch", rn);

        Map<String, Object> evtelix = new LinkedHashMap<>();
        Map<String, Object> reg = new LinkedHashMap<>();
        reg.put("account", 1);
        reg.put("auto_account", 1);
        reg.put("phone_code", 1);
        evtelix.put("register_cfg", reg);
        Map<String, Object> gm = new LinkedHashMap<>();
        gm.put("gm_info", "");
        gm.put("gm_url", "");
        evtelix.put("gm_cfg", gm);
        Map<String, Object> buoy = new LinkedHashMap<>();
        buoy.put("is_show", buoyShow);
        evtelix.put("buoy_cfg", buoy);
        evtelix.put("privacy_notice_url", baseUrl() + "/page/privacy");
        evtelix.put("service_agreement_url", baseUrl() + "/page/agreement");
        evtelix.put("juvenile_reminder_url", baseUrl() + "/page/juvenile");

        Map<String, Object> d = new LinkedHashMap<>();
        d.put("union", union);
        d.put("evtelix", evtelix);
        d.put("privacy_url", baseUrl() + "/page/privacy");
        d.put("service_agreement_url", baseUrl() + "/page/agreement");
        StubServer.answer(ex, 0, "ok", d);
    }

    private void adConfig(HttpExchange ex) {
        StubServer.answer(ex, 0, "ok", adConfig);
    }

    private void loginCheck(HttpExchange ex, Map<String, String> f) {
        String token = f.get("token");
        String userId = isEmpty(token) ? null : root.evtelix.userIdForToken(token);
        if (userId == null) {
            StubServer.answer(ex, 1001, "登录已失效，请重新登录", null);
            return;
        }
        boolean known = users.containsKey(userId);
        User u = user(userId);
        if (!known) { // the package the user first came from
            u.formId = f.get("form_id");
            u.aid = f.get("aid");
        }
        u.kicked = false;
        u.cpSign = sha256(secret + ":" + userId + ":" + (++signSeq));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("user_id", userId);
        d.put("user_name", root.evtelix.accountNameOf(userId));
        d.put("cp_sign", u.cpSign);
        d.put("form_id", u.formId);
        d.put("aid", u.aid);
        d.put("has_real_name", u.idNumber == null ? 0 : 1);
        d.put("anti_status", u.idNumber != null && u.age < 18 ? 1 : 0);
        d.put("tips", playTips(u, remainingMinutes(u)));
        StubServer.answer(ex, 0, "ok", d);
    }

    private void createOrder(HttpExchange ex, Map<String, String> f) {
        User u = users.get(f.get("user_id"));
        if (u == null) {
            StubServer.answer(ex, 1001, "用户未登录", null);
            return;
        }
        int amount = toInt(f.get("amount"), -1);
        if (amount <= 0 || isEmpty(f.get("product_id")) || isEmpty(f.get("cp_sign")) || isEmpty(f.get("role_id")) || isEmpty(f.get("server_id"))) {
            StubServer.answer(ex, 1201, "订单参数错误", null);
            return;
        }
        if (u.idNumber != null && u.age < 18) {
            int single = u.age < 16 ? 5000 : 10000;
            int month = u.age < 16 ? 20000 : 40000;
            if (u.age < 8) {
                StubServer.answer(ex, 117, "根据国家规定，未满8周岁的用户不能充值", null);
                return;
            }
            if (amount > single) {
                StubServer.answer(ex, 117, "根据国家规定，您单次充值金额不得超过" + (single / 100) + "元", null);
                return;
            }
            int surplus = Math.max(0, month - paidThisMonth(u.userId));
            if (amount > surplus) {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("surplus_money", surplus);
                StubServer.answer(ex, 118, "根据国家规定，您本月充值金额已达上限", d);
                return;
            }
        }
        Order o = new Order();
        o.orderId = "FO" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + String.format(Locale.ROOT, "%06d", ++orderSeq);
        o.userId = u.userId;
        o.amount = amount;
        o.form = new LinkedHashMap<>(f);
        orders.put(o.orderId, o);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("order_id", o.orderId);
        d.put("pay_inside", "0");
        d.put("channel_notify_url", baseUrl() + "/order/notify");
        d.put("ext_channel_resp", "");
        StubServer.answer(ex, 0, "ok", d);
    }

    private void orderState(HttpExchange ex, Map<String, String> f) {
        Order o = orders.get(f.get("order_id"));
        if (o == null) {
            StubServer.answer(ex, 2001, "订单不存在", null);
            return;
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("order_id", o.orderId);
        d.put("state", o.state);
        d.put("amount", o.amount);
        StubServer.answer(ex, 0, o.state == 1 ? "已支付" : "未支付", d);
    }

    /** A channel's payment notice; it does not pay the order (billing answers unpaid). */
    private void orderNotify(HttpExchange ex, Map<String, String> f) {
        Order o = orders.get(f.get("order_id"));
        StubServer.answer(ex, o == null ? 2001 : 0, o == null ? "订单不存在" : "ok", null);
    }

    private void roleSubmit(HttpExchange ex, Map<String, String> f) {
        if (!users.containsKey(f.get("user_id"))) {
            StubServer.answer(ex, 1001, "用户未登录", null);
            return;
        }
        if (isEmpty(f.get("role_id")) || isEmpty(f.get("server_id"))) {
            StubServer.answer(ex, 1401, "角色参数错误", null);
            return;
        }
        roleReports.add(new LinkedHashMap<>(f));
        StubServer.answer(ex, 0, "ok", null);
    }

    private void realName(HttpExchange ex, Map<String, String> f) {
        User u = users.get(f.get("user_id"));
        if (u == null) {
            StubServer.answer(ex, 1001, "用户未登录", null);
            return;
        }
        String name = f.get("name");
        String idNumber = f.get("id_number");
        if (isEmpty(name)) {
            StubServer.answer(ex, 1101, "姓名不能为空", null);
            return;
        }
        int age = ageOf(idNumber);
        if (age < 0) {
            StubServer.answer(ex, 1102, "身份证号码不合法", null);
            return;
        }
        if (u.idNumber != null) {
            StubServer.answer(ex, 1103, "该账号已完成实名登记", null);
            return;
        }
        Map<String, Object> d = new LinkedHashMap<>();
        if ("1".equals(f.get("confirm"))) { // preview: nothing recorded
            d.put("tips", age < 18
                    ? "您登记的身份信息为未成年人，将受到防沉迷限制：每日游戏时间不超过" + DEFAULT_MINOR_MINUTES + "分钟，并限制充值金额。确认提交吗？"
                    : "请确认您的实名信息：" + name);
            StubServer.answer(ex, 0, "ok", d);
            return;
        }
        u.realName = name;
        u.idNumber = idNumber;
        u.age = age;
        d.put("anti_status", age < 18 ? 1 : 0);
        d.put("tips", age < 18 ? playTips(u, remainingMinutes(u)) : "实名登记成功");
        StubServer.answer(ex, 0, "实名登记成功", d);
    }

    private void heartbeat(HttpExchange ex, Map<String, String> f) {
        User u = users.get(f.get("user_id"));
        if (u == null) {
            StubServer.answer(ex, 1001, "用户未登录", null);
            return;
        }
        Map<String, Object> d = new LinkedHashMap<>();
        if (u.kicked) {
            u.kicked = false;
            d.put("is_resume", 2);
            d.put("tips", "您的账号已在其他设备登录，请重新登录");
            StubServer.answer(ex, 0, "ok", d);
            return;
        }
        int seconds = Math.max(0, toInt(f.get("time"), 0));
        String day = today();
        Long played = u.playedSeconds.get(day);
        u.playedSeconds.put(day, (played == null ? 0 : played) + seconds);
        if (u.idNumber != null && u.age >= 18) {
            d.put("is_resume", 1);
            StubServer.answer(ex, 0, "ok", d);
            return;
        }
        int remain = remainingMinutes(u);
        d.put("is_resume", remain > 0 ? 1 : 0);
        d.put("remain_minute", remain);
        d.put("tips", playTips(u, remain));
        StubServer.answer(ex, 0, "ok", d);
    }

    private void adLog(HttpExchange ex, Map<String, String> f) {
        if (!users.containsKey(f.get("user_id"))) {
            StubServer.answer(ex, 1001, "用户未登录", null);
            return;
        }
        if (isEmpty(f.get("sign")) || isEmpty(f.get("role_id")) || isEmpty(f.get("server_id"))) {
            StubServer.answer(ex, 1301, "广告参数错误", null);
            return;
        }
        boolean knownPosition = false;
        for (Map<String, Object> p : adConfig) {
            if (String.valueOf(p.get("position_id")).equals(f.get("position_id"))) {
                knownPosition = true;
            }
        }
        if (!knownPosition) {
            StubServer.answer(ex, 1302, "广告位不存在", null);
            return;
        }
        adLogs.add(new LinkedHashMap<>(f));
        StubServer.answer(ex, 0, "ok", null);
    }

    private void serveApk(HttpExchange ex) {
        byte[] apk;
        synchronized (this) {
            String path = ex.getRequestURI().getPath();
            apk = update != null && path.equals("/fuse/apk/game_" + update.id + ".apk") ? update.apk : null;
        }
        try {
            if (apk == null) {
                StubServer.send(ex, 404, "text/plain", "not found");
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            ex.sendResponseHeaders(200, apk.length == 0 ? -1 : apk.length);
            OutputStream out = ex.getResponseBody();
            out.write(apk);
            out.close();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void servePage(HttpExchange ex) {
        String name = ex.getRequestURI().getPath().substring("/fuse/page/".length());
        String title;
        if (name.equals("privacy")) {
            title = "隐私协议";
        } else if (name.equals("agreement")) {
            title = "服务条款";
        } else if (name.equals("juvenile")) {
            title = "未成年人游戏提醒";
        } else {
            StubServer.send(ex, 404, "text/plain", "not found");
            return;
        }
        StubServer.send(ex, 200, "text/html; charset=utf-8",
                "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + title + "（测试页面）</p></body></html>");
    }

    // ---- rules ----

    private int remainingMinutes(User u) {
        if (u.idNumber != null && u.age >= 18) {
            return -1;
        }
        int limit = u.idNumber == null ? DEFAULT_GUEST_MINUTES : DEFAULT_MINOR_MINUTES;
        Long s = u.playedSeconds.get(today());
        int played = s == null ? 0 : (int) (s / 60);
        return Math.max(0, limit - played);
    }

    private String playTips(User u, int remain) {
        if (u.idNumber != null && u.age >= 18) {
            return "";
        }
        if (u.idNumber == null) {
            return remain > 0 ? "您尚未实名登记，体验时间剩余" + remain + "分钟，请尽快完成实名登记"
                    : "您的体验时间已用完，请完成实名登记后继续游戏";
        }
        return remain > 0 ? "您为未成年人账号，今日剩余游戏时间" + remain + "分钟"
                : "您今日的游戏时间已用完，请合理安排游戏时间";
    }

    private int paidThisMonth(String userId) {
        Calendar now = Calendar.getInstance();
        int sum = 0;
        for (Order o : orders.values()) {
            if (o.userId.equals(userId) && o.state == 1) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(o.paidAt);
                if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR) && c.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
                    sum += o.amount;
                }
            }
        }
        return sum;
    }

    /** The age from a valid 18-digit (check digit verified) or 15-digit id number; -1 when invalid. */
    static int ageOf(String id) {
        if (id == null) {
            return -1;
        }
        String birth;
        if (id.length() == 18 && id.substring(0, 17).matches("\\d{17}")) {
            int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * w[i];
            }
            if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
                return -1;
            }
            birth = id.substring(6, 14);
        } else if (id.length() == 15 && id.matches("\\d{15}")) {
            birth = "19" + id.substring(6, 12);
        } else {
            return -1;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
            f.setLenient(false);
            Calendar b = Calendar.getInstance();
            b.setTime(f.parse(birth));
            Calendar now = Calendar.getInstance();
            if (b.after(now)) {
                return -1;
            }
            int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
            if (now.get(Calendar.MONTH) < b.get(Calendar.MONTH)
                    || (now.get(Calendar.MONTH) == b.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH))) {
                age--;
            }
            return age;
        } catch (Exception e) {
            return -1;
        }
    }

    // ---- helpers ----

    private User user(String userId) {
        User u = users.get(userId);
        if (u == null) {
            u = new User();
            u.userId = userId;
            users.put(userId, u);
        }
        return u;
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date());
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> list) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : list) {
            out.add(new LinkedHashMap<>(m));
        }
        return out;
    }

    private static String sha256(String text) {
        try {
            byte[] b = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte x : b) {
                sb.append(String.format(Locale.ROOT, "%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static class User {
        String userId;
        String formId;
        String aid;
        String cpSign;
        String realName;
        String idNumber;
        int age;
        boolean kicked;
        final Map<String, Long> playedSeconds = new HashMap<>();
    }

    private static class Order {
        String orderId;
        String userId;
        int amount;
        int state;
        long paidAt;
        Map<String, String> form;
    }

    private static class Update {
        int id;
        int versionCode;
        String title;
        String content;
        int model;
        byte[] apk;
    }

    private static class Notice {
        String title;
        String content;
        String url;
        int showCount;
        int interceptLogin;
    }
}

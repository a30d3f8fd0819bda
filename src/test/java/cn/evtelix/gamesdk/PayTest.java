/*
 * Walks pay through its whole chain in one test whose steps share the logged-in user, the stored
 * orders and the server's order list. It starts with refusals that create no fuse order: not
 * logged in, an unreachable jq server, bad fields, no network and a fuse refusal. Next comes an
 * unpaid order whose polling runs out, then a paid order traced from the jq order to the fuse
 * order in fen, the stored order, the cashier page, the AppLog purchase and the PURCHASE event.
 * The unpaid order is then settled at the next login, and a minor hits the monthly limit. startPay
 * uses lastPay to space pay calls at least 2 s apart, and the helpers read the server's recorded
 * requests, orders and events.
 */
package cn.evtelix.gamesdk;

import static cn.evtelix.gamesdk.SdkTestEnv.awaitCallback;
import static cn.evtelix.gamesdk.SdkTestEnv.server;
import static cn.evtelix.gamesdk.SdkTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvenor.jqgamesdk.bean.cp.LoginInfo;
import com.belvenor.jqgamesdk.bean.cp.PaymentInfo;
import com.belvenor.jqgamesdk.common.JqGame;
import com.belvenor.jqgamesdk.example.ExampleGameActivity;
import com.bytedance.applog.AppLog;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import cn.evtelix.core.db.CacheOrderInfo;
import cn.evtelix.core.db.OrderDbUtils;
import cn.evtelix.core.entity.EventName;
import cn.evtelix.core.impl.login.LoginActivity;
import cn.evtelix.core.nat.EvtelixWebWithOutX5Activity;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.utils.HlConfigUtils;
import cn.evtelix.gamesdk.fuse.media.PollingUtils;
import cn.evtelix.gamesdk.fuse.utils.FuseParamMap;
import cn.evtelix.support.ui.circleprogress.CircleProgressLoadingDialog;

/**
 * Pay: JqGame.pay -> jq order -> fuse order (in fen) -> stored order, polling -> evtelix cashier;
 * a paid order -> PURCHASE to the form id's ad-tracking adapter (232 = TikTok: AppLog) and the event.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Test
    public void payFromTheGame() throws Exception {
        ExampleGameActivity game = SdkTestEnv.initGame();
        // not logged in: the jq server answers "30010" -> pay_fail toast + onFail
        assertEquals("pay onFail 支付失败", pay(game, payment("6.00", "勇者")));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // EvtelixPlaySdk.pay with no user: a toast, no fuse order
        EvtelixPlaySdk.getInstance().pay(game, charge());
        // This call bypasses startPay, so lastPay is set by hand to make the next startPay wait
        // out the guard.
        lastPay = System.currentTimeMillis();
        assertEquals("用户信息过期，请重新登录", ShadowToast.getTextOfLatestToast());

        SdkTestEnv.registerNewPlayer(game);
        String userId = EvtelixPlaySdk.getInstance().getCurrentUserId();
        // jq server unreachable -> pay_fail toast + onFail
        Properties settings = HlConfigUtils.getInstance(game).getProperties();
        String jqUrl = settings.getProperty("jq_url");
        // Binding port 0 and then closing the socket gives a local port with nothing listening, so
        // the jq request cannot connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        settings.setProperty("jq_url", "http://127.0.0.1:" + closed.getLocalPort() + "/jq/");
        ShadowToast.reset();
        assertEquals("pay onFail 支付失败", pay(game, payment("6.00", "勇者")));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // The real url is restored because every later step needs the jq server.
        settings.setProperty("jq_url", jqUrl);
        // bad pay fields (no role name): the jq order is made, checkPayParams stops the fuse order
        int jqOrders = server.jq.orderCount();
        startPay(game, payment("6.00", ""));
        // The jq order count rises by one, which shows the order was made before the field check;
        // the check's log line then ends this step.
        waitFor("jq order", () -> server.jq.orderCount() == jqOrders + 1);
        waitFor("pay refused", () -> ShadowLog.getLogs().stream().anyMatch(l -> "角色名不合法".equals(l.msg)));
        // no network: a toast, no fuse order
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the SDK see no connection. The old info is put back
        // afterwards so that later requests go through.
        shadowOf(cm).setActiveNetworkInfo(null);
        startPay(game, payment("6.00", "勇者"));
        waitFor("no network toast", () -> "请检查您的网络配置，稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(cm).setActiveNetworkInfo(network);
        assertEquals(0, server.fuse.requests("order/create").size());
        assertNull(SdkTestEnv.launchStarted());
        // other fuse codes: the server's message as a toast (0.001 yuan is 0 fen)
        startPay(game, payment("0.001", "勇者"));
        waitFor("fuse refusal toast", () -> "订单参数错误".equals(ShadowToast.getTextOfLatestToast()));
        // 0.001 yuan times 100 is 0.1 fen, sent as "0"; the server refuses it with its message and
        // stores no order.
        assertEquals("0", last(server.fuse.requests("order/create")).get("amount"));
        assertEquals(0, server.fuse.orders().size());

        // an order left unpaid at the cashier: polling runs out
        startPay(game, payment("6.00", "勇者"));
        ActivityController<EvtelixWebWithOutX5Activity> cashier = awaitCashier();
        // The newest fuse order is the one the cashier was opened for.
        String unpaid = last(server.fuse.orders()).get("order_id");
        cashier.pause().stop().destroy(); // closing the cashier asks the account server the state
        waitFor("cashier order query", () -> server.evtelix.requests().contains("pay/query"));
        // paid is 0 in the callback JSON because the account server answers that the order is
        // unpaid.
        assertEquals("pay onFail {\"order_id\":\"" + unpaid + "\",\"paid\":0}", awaitCallback("pay "));
        waitFor("polling ends", () -> stateQueries(unpaid) == PollingUtils.MAX_QUERIES);
        SdkTestEnv.runFor(2 * PollingUtils.INTERVAL_MS);
        // After MAX_QUERIES state queries the polling stops, so two more intervals must add none,
        // and the stored order stays unfinished (0).
        assertEquals(PollingUtils.MAX_QUERIES, stateQueries(unpaid));
        assertEquals(0, OrderDbUtils.queryData(SdkTestEnv.app(), unpaid).getFinished());

        // a paid order: jq order, fuse order for it (yuan -> fen through startPay, the jq id and sign)
        startPay(game, payment("299.99", "勇者"));
        cashier = awaitCashier();
        Map<String, String> fuseOrder = last(server.fuse.orders());
        // The fuse order's cp_order_id is the jq order id, which lets the two orders be compared
        // field by field.
        JsonObject jqOrder = server.jq.order(fuseOrder.get("cp_order_id"));
        assertEquals(userId, jqOrder.get("userId").getAsString());
        assertEquals("299.99", jqOrder.get("orderAmount").getAsString());
        // 299.99 yuan becomes 29999 fen, and the fuse request carries the jq sign as cp_sign.
        assertEquals("29999", fuseOrder.get("amount"));
        assertEquals(jqOrder.get("sign").getAsString(), fuseOrder.get("cp_sign"));
        String orderId = fuseOrder.get("order_id");
        Dialog loading = ShadowDialog.getLatestDialog(); // shown while the fuse order was made
        assertTrue(loading instanceof CircleProgressLoadingDialog);
        // The loading dialog was the latest one shown and is already dismissed by the time the
        // cashier opens.
        assertFalse(loading.isShowing());
        // the cashier page of that order, with the session's token
        String url = shadowOf(cashier.get().getWebView()).getLastLoadedUrl();
        // The cashier url carries the order id, followed by the session token.
        assertTrue(url, url.startsWith(server.url + "/evtelix/pay/cashier?order_id=" + orderId + "&token="));
        // stored for the user, not done; billing answers unpaid while polling asks
        CacheOrderInfo stored = OrderDbUtils.queryData(SdkTestEnv.app(), orderId);
        assertEquals(userId, stored.getUserId());
        assertEquals(29999, stored.getAmount());
        assertEquals(0, stored.getFinished());
        // Two state queries with no purchase yet show that polling saw the order unpaid before
        // markPaid.
        waitFor("two state queries", () -> stateQueries(orderId) >= 2);
        assertNull(purchaseOf(orderId));
        server.evtelix.markPaid(orderId); // the test pays at the cashier
        waitFor("purchase tracked", () -> purchaseOf(orderId) != null);
        // The purchase is tracked as 299, the whole-yuan part of the 29999 fen.
        assertEquals(299, purchaseOf(orderId).getInt("currency_amount"));
        waitFor("PURCHASE event", () -> hasEvent(EventName.PURCHASE, orderId));
        // The order is marked finished (1) once the purchase is tracked.
        assertEquals(1, OrderDbUtils.queryData(SdkTestEnv.app(), orderId).getFinished());
        cashier.pause().stop().destroy(); // the game hears the paid order when the cashier closes
        // The game hears about the paid order only when the cashier closes.
        assertEquals("pay onSuccess {\"order_id\":\"" + orderId + "\",\"paid\":1}", awaitCallback("pay "));

        // the unpaid order paid later; the next login (from a package with another aid) polls the
        // user's unfinished orders: the aids differ, so NO_EQ_AID_PURCHASE and no ad tracking
        server.evtelix.markPaid(unpaid);
        // Changing aid makes this session's aid differ from the one the unpaid order was made
        // under.
        FuseParamMap.put("aid", "2002");
        ExampleGameActivity.callbacks.clear();
        JqGame.login(game, ExampleGameActivity.<LoginInfo>printing("login"));
        SdkTestEnv.awaitStarted(LoginActivity.class);
        // No input is given on the page, so the login completes from the saved session.
        assertTrue(awaitCallback("login ").startsWith("login onSuccess"));
        waitFor("NO_EQ_AID_PURCHASE", () -> hasEvent(EventName.NO_EQ_AID_PURCHASE, unpaid));
        assertFalse(hasEvent(EventName.PURCHASE, unpaid));
        assertNull(purchaseOf(unpaid));
        // The order is marked finished even though no purchase was tracked.
        assertEquals(1, OrderDbUtils.queryData(SdkTestEnv.app(), unpaid).getFinished());

        // a 16-year-old (400 yuan a month): 305.99 paid -> code 118, the remaining-sum dialog
        server.fuse.setRealName(userId, "张三", idNumberOfAge(16));
        startPay(game, payment("100.00", "勇者"));
        // 299.99 + 6.00 = 305.99 has been paid this month, and 400 - 305.99 = 94.01 is left, which
        // is less than the 100.00 asked, so the dialog shows 94.01元.
        waitFor("monthly limit dialog", () -> textContaining(ShadowDialog.getLatestDialog(), "94.01元") != null);
        assertNotNull(textContaining(ShadowDialog.getLatestDialog(), "本月充值金额已达上限"));
        // There are still two fuse orders, so the refused pay created none.
        assertEquals(2, server.fuse.orders().size());
        assertNull(SdkTestEnv.launchStarted());
    }

    // ---- helpers ----

    private static PaymentInfo payment(String yuan, String roleName) {
        PaymentInfo p = new PaymentInfo();
        p.setOrderAmount(yuan);
        p.setProductId("gem60");
        p.setSubject("60钻石");
        p.setRoleId("r1");
        p.setRoleName(roleName);
        p.setRoleLevel("10");
        p.setServerId("s1");
        p.setServerName("一区");
        return p;
    }

    private static GameChargeInfo charge() {
        GameChargeInfo c = new GameChargeInfo();
        c.setCpOrderId("cp1");
        c.setAmount(600);
        c.setRate(10);
        c.setProductId("gem60");
        c.setProductName("60钻石");
        c.setRoleId("r1");
        c.setRoleName("勇者");
        c.setRoleLevel("10");
        c.setRoleVipLevel("0");
        c.setServerId("s1");
        c.setServerName("一区");
        c.setCpSign("sign");
        return c;
    }

    private static long lastPay;

    /** The game's JqGame.pay, past EvtelixPlaySdk's guard against pay calls within 1.5 s (real time). */
    private static void startPay(ExampleGameActivity game, PaymentInfo p) throws InterruptedException {
        // Advances the looper in 100 ms steps until 2000 ms of real time have passed since the
        // last pay, a margin over the 1.5 s guard.
        while (System.currentTimeMillis() - lastPay < 2000) {
            SdkTestEnv.runFor(100);
        }
        lastPay = System.currentTimeMillis();
        // Cleared so that awaitCallback finds this pay's line rather than an older one.
        ExampleGameActivity.callbacks.clear();
        JqGame.pay(game, p, ExampleGameActivity.<String>printing("pay"));
    }

    /** Pays and returns the game's pay callback line. */
    private static String pay(ExampleGameActivity game, PaymentInfo p) throws InterruptedException {
        startPay(game, p);
        return awaitCallback("pay ");
    }

    private static ActivityController<EvtelixWebWithOutX5Activity> awaitCashier() {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity consumes each start it returns, so the intent is saved in the
        // array at the moment the wait succeeds.
        waitFor("cashier", () -> (started[0] = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(EvtelixWebWithOutX5Activity.class.getName(), started[0].getComponent().getClassName());
        // setup takes the cashier through create, start and resume with the captured intent.
        return Robolectric.buildActivity(EvtelixWebWithOutX5Activity.class, started[0]).setup();
    }

    private static int stateQueries(String orderId) {
        int n = 0;
        for (Map<String, String> r : server.fuse.requests("order/state")) {
            n += orderId.equals(r.get("order_id")) ? 1 : 0;
        }
        return n;
    }

    /** The AppLog purchase parameters of the order, or null. */
    private static JSONObject purchaseOf(String orderId) {
        for (int i = 0; i < AppLog.events.size(); i++) {
            // AppLog.events and eventParams are parallel lists: the event named at index i has its
            // parameters at index i of the other list.
            if ("purchase".equals(AppLog.events.get(i)) && orderId.equals(AppLog.eventParams.get(i).optString("content_id"))) {
                return AppLog.eventParams.get(i);
            }
        }
        return null;
    }

    /** Whether the account server got the event for the order. */
    private static boolean hasEvent(EventName name, String orderId) {
        for (Map<String, String> e : server.evtelix.events()) {
            // The order id is matched inside quotes, so an id cannot match as part of a longer
            // one.
            if (name.getName().equals(e.get("event")) && e.get("value").contains("\"" + orderId + "\"")) {
                return true;
            }
        }
        return false;
    }

    private static <T> T last(List<T> list) {
        assertFalse(list.isEmpty());
        return list.get(list.size() - 1);
    }

    private static TextView textContaining(Dialog dialog, String part) {
        // A dialog that is null or not showing counts as having no text.
        return dialog == null || !dialog.isShowing() ? null : textContaining(dialog.getWindow().getDecorView(), part);
    }

    private static TextView textContaining(View view, String part) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
            return (TextView) view;
        }
        // Depth-first search; the loop body runs only for ViewGroups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = textContaining(((ViewGroup) view).getChildAt(i), part);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A valid 18-digit id number of someone who is that old. */
    private static String idNumberOfAge(int age) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -age);
        // Going back the given number of years and then 30 more days puts the birthday safely in
        // the past, so the person is that age today. For example, age 16 gives a date 16 years and
        // 30 days ago.
        c.add(Calendar.DAY_OF_MONTH, -30);
        // The yyyyMMdd date sits between a fixed prefix and suffix, and withCheckDigit appends the
        // 18th digit.
        return SdkTestEnv.withCheckDigit("110101" + new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(c.getTime()) + "123");
    }
}

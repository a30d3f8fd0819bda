/*
 * Drives the SDK's real-name and play-time rules end to end through the example game's JqGame
 * calls against the test server, in one test method because the SDK initializes once per JVM.
 * ManualWorker takes the place of the SDK's scheduled worker, so a heartbeat runs only when the
 * test calls beat or task.run. Helpers read what a player would see: the callbacks the example
 * game prints, toasts, the texts of the latest dialog, and log lines. Each section relies on the
 * login and server state the one before it left, so the sections cannot be reordered freely.
 */
package cn.evtelix.gamesdk;

import static cn.evtelix.gamesdk.SdkTestEnv.awaitCallback;
import static cn.evtelix.gamesdk.SdkTestEnv.clickInDialog;
import static cn.evtelix.gamesdk.SdkTestEnv.server;
import static cn.evtelix.gamesdk.SdkTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvenor.jqgamesdk.bean.cp.AuthInfo;
import com.belvenor.jqgamesdk.bean.cp.PaymentInfo;
import com.belvenor.jqgamesdk.common.JqGame;
import com.belvenor.jqgamesdk.example.ExampleGameActivity;
import com.belvenor.jqgamesdk.global.SdkGlobals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import cn.evtelix.core.nat.EvtelixWebWithOutX5Activity;
import cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo;
import cn.evtelix.gamesdk.fuse.FuseSdkImpl;
import cn.evtelix.gamesdk.fuse.ui.RealNameDialog;
import cn.evtelix.gamesdk.fuse.ui.RealNameDialogManager;
import cn.evtelix.support.ScheduledWorker;
import stubserver.FuseServer;

/**
 * Real name, real-name status and play time, from the example game's JqGame calls. The SDK keeps
 * its state in statics (one init per JVM), so this is one flow over three players: P1 registers
 * an adult, is logged in elsewhere and re-logs in as P2, who runs out of time and meets the pay
 * gate; P3 (after a logout) registers a minor and is sent to rest.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {

    /** The heartbeat timer, run by the test instead of by the clock (60 s real time apart). */
    static class ManualWorker extends ScheduledWorker {
        /**
         * The heartbeat the SDK scheduled. It is null before any login and after cancel, and the
         * test checks it to see whether the heartbeat has stopped or started again.
         */
        Runnable task;
        /**
         * Period of the last schedule in seconds, converted from the given unit; the test expects
         * 60.
         */
        long periodSeconds;

        ManualWorker() {
            super(1);
        }

        @Override
        public synchronized void invokeAtFixedRate(Runnable task, int initialDelay, int period, TimeUnit unit) {
            // Stores the task without running it and ignores initialDelay, so nothing runs until
            // the test calls run.
            this.task = task;
            periodSeconds = unit.toSeconds(period);
        }

        @Override
        public synchronized void cancel() {
            // Clearing the task is what assertNull(worker.task) observes after the re-login click.
            task = null;
        }
    }

    private final ManualWorker worker = new ManualWorker();
    private ExampleGameActivity game;

    @Test
    public void realNameAndPlayTimeFromTheGame() throws Exception {
        // The real-name switch is set on the server before initGame, so the init sees it.
        SdkTestEnv.start().fuse.setRealNameSwitch(1, 1);
        game = SdkTestEnv.initGame();
        // The worker is swapped into FuseSdkImpl.instance by reflection before the first login, so
        // the heartbeat that the login starts lands in ManualWorker.
        Field f = FuseSdkImpl.class.getDeclaredField("mScheduledWorker");
        f.setAccessible(true);
        f.set(FuseSdkImpl.instance, worker);

        // no player yet: both answer onFail
        JqGame.realNameAuthentication(ExampleGameActivity.<String>printing("realName"));
        // call waits for the line and then clears the callback list, so the next wait cannot match
        // this one.
        assertTrue(call("realName ").startsWith("realName onFail"));
        JqGame.checkRealNameAuthStatus(ExampleGameActivity.<AuthInfo>printing("status"));
        assertTrue(call("status ").startsWith("status onFail"));

        // P1: a guest; login starts the minute heartbeat
        SdkTestEnv.registerNewPlayer(game);
        String p1 = FuseBackLoginInfo.getInstance().userId;
        assertNotNull(worker.task);
        assertEquals(60, worker.periodSeconds);
        assertEquals("status onSuccess AuthInfo{auth=false, birthday=''}", status());

        // online / offline: the jq server keeps the play time and answers uid + times
        String uid = SdkGlobals.uid;
        JqGame.sendUserOnline();
        // The online flag is polled because the report reaches the jq server asynchronously.
        waitFor("online", () -> server.jq.isOnline(uid));
        JqGame.sendUserOffline();
        // The offline answer is seen through the SDK's log line, which carries the uid and the
        // times the server returned.
        waitFor("offline answer", () -> logged("sendUserStatus(false): uid " + uid + ", times "));
        assertFalse(server.jq.isOnline(uid));

        // 9 minutes left for a guest: the remaining-time dialog
        server.fuse.setPlayedMinutes(p1, FuseServer.DEFAULT_GUEST_MINUTES - 10);
        beat("0小时9分钟");
        assertTrue(dialogText().contains("体验时间剩余9分钟"));
        clickInDialog("好的");
        assertEquals(51, server.fuse.playedMinutes(p1));

        // P1 registers an adult from the game, after the dialog's input checks
        JqGame.realNameAuthentication(ExampleGameActivity.<String>printing("realName"));
        RealNameDialog dialog = RealNameDialogManager.realNameDialog;
        waitFor("real-name dialog", dialog::isShowing);
        // The close icon is gone, so the player can leave this dialog only by registering.
        assertEquals(View.GONE, view(dialog, "hl_iv_close").getVisibility());
        // Each refused input must show its toast and send nothing: an empty field, 17 characters,
        // a month of 13, and an 18-digit number that the dialog still rejects.
        String[][] refused = {{"", "身份证号不能为空"}, {"11010119900307123", "身份证号长度不正确"},
                {"110101199013071234", "身份证格式错误"}, {"110101199003071234", "您输入的身份证不合法"}};
        for (String[] r : refused) {
            submit(dialog, "张三", r[0]);
            assertEquals(r[1], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused inputs reached the server.
        assertTrue(server.fuse.requests("real_name").isEmpty());
        submit(dialog, "张a三", "110101 900307 123"); // 15 digits: born 1990, no preview
        assertTrue(call("realName ").startsWith("realName onSuccess"));
        assertFalse(dialog.isShowing());
        // The expected values show the name sent without the Latin letter and the number sent
        // without spaces.
        assertEquals("张三", server.fuse.realNameOf(p1).get("name"));
        assertEquals("110101900307123", server.fuse.realNameOf(p1).get("id_number"));
        // confirm is 0 for this adult record, which is sent with no preview step.
        assertEquals("0", server.fuse.requests("real_name").get(0).get("confirm"));
        // This object is updated by the registration; the same reference is read again for P3
        // further down.
        FuseBackLoginInfo info = FuseBackLoginInfo.getInstance();
        assertEquals(1, info.hasRealName);
        assertEquals(0, info.antiStatus);
        assertEquals("实名登记成功", info.realNameTips);
        // The birthday comes from digits 7 to 12 of the 15-digit number: 900307 gives 1990-03-07.
        assertEquals("status onSuccess AuthInfo{auth=true, birthday='1990-03-07'}", status());
        // registered: a second call answers at once, with no dialog
        JqGame.realNameAuthentication(ExampleGameActivity.<String>printing("realName"));
        assertTrue(call("realName ").startsWith("realName onSuccess"));
        // The manager still holds the earlier dialog, which shows that no new one was made.
        assertSame(dialog, RealNameDialogManager.realNameDialog);
        assertFalse(dialog.isShowing());

        // logged in elsewhere: the re-login dialog logs in again (P2, a guest)
        server.fuse.kick(p1);
        beat("重新登录");
        clickInDialog("重新登录");
        // Pressing re-login cancels the heartbeat before the new login starts another one.
        assertNull(worker.task);
        loginAgain();
        String p2 = FuseBackLoginInfo.getInstance().userId;
        assertFalse(p2.equals(p1));
        assertNotNull(worker.task);

        // P2's trial time is over: the real-name dialog, which the player cannot close
        server.fuse.setPlayedMinutes(p2, FuseServer.DEFAULT_GUEST_MINUTES);
        // This runs the task directly rather than through beat, because the expected dialog is
        // found through RealNameDialogManager and not by its text.
        worker.task.run();
        waitFor("heartbeat real-name dialog", () -> RealNameDialogManager.realNameDialog != null
                && RealNameDialogManager.realNameDialog.isShowing());
        RealNameDialog timeUp = RealNameDialogManager.realNameDialog;
        assertEquals("您的体验时间已用完，请完成实名登记后继续游戏", text(timeUp, "hl_tv_tips_top"));
        assertEquals(View.GONE, view(timeUp, "hl_iv_close").getVisibility());

        // the pay gate: the closable dialog first, the order after the real name
        PaymentInfo pay = new PaymentInfo();
        pay.setOrderAmount("6");
        pay.setProductId("gem_60");
        pay.setSubject("60 gems");
        pay.setRoleId("r1");
        pay.setRoleName("hero");
        pay.setRoleLevel("1");
        pay.setServerId("s1");
        pay.setServerName("server 1");
        JqGame.pay(game, pay, ExampleGameActivity.<String>printing("pay"));
        // Pay is expected to build a new RealNameDialog and to close the time-up one.
        waitFor("pay gate", () -> RealNameDialogManager.realNameDialog != timeUp
                && RealNameDialogManager.realNameDialog.isShowing());
        assertFalse(timeUp.isShowing());
        RealNameDialog closed = RealNameDialogManager.realNameDialog;
        view(closed, "hl_iv_close").performClick(); // model 1: the player may close it, unpaid
        assertFalse(closed.isShowing());
        Thread.sleep(1600); // EvtelixPlaySdk.pay drops a second call within 1.5 s
        JqGame.pay(game, pay, ExampleGameActivity.<String>printing("pay"));
        // A third RealNameDialog instance is expected, different from the one just closed.
        waitFor("pay gate again", () -> RealNameDialogManager.realNameDialog != closed
                && RealNameDialogManager.realNameDialog.isShowing());
        // Still no order: pay waits for the real name.
        assertTrue(server.fuse.orders().isEmpty());
        // The lower-case check letter is expected to arrive upper-cased on the server.
        submit(RealNameDialogManager.realNameDialog, "李四", "11010519850917103x");
        // Submitting the real name lets the pending order through. The test waits for it because
        // it is sent asynchronously.
        waitFor("order after the real name", () -> server.fuse.orders().size() == 1);
        assertEquals("11010519850917103X", server.fuse.realNameOf(p2).get("id_number"));
        assertEquals(p2, server.fuse.orders().get(0).get("user_id"));

        // P3 (after a logout) registers a minor: preview, the confirm dialog, then the record
        JqGame.logout();
        // loginAgain waits for the logout to clear the uid before registering P3.
        loginAgain();
        String p3 = FuseBackLoginInfo.getInstance().userId;
        // The birth year is ten years back, written as "20" plus its last two digits, so this
        // holds only while that year is in the 2000s. withCheckDigit completes the 17 digits
        // passed to it.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 10;
        String minor = SdkTestEnv.withCheckDigit("11010120" + String.valueOf(year).substring(2) + "0101123");
        JqGame.realNameAuthentication(ExampleGameActivity.<String>printing("realName"));
        RealNameDialog minorDialog = RealNameDialogManager.realNameDialog;
        waitFor("real-name dialog", minorDialog::isShowing);
        // Number of earlier real_name requests, so the minor's two requests can be indexed from
        // here.
        int requests = server.fuse.requests("real_name").size();
        submit(minorDialog, "王五", minor);
        waitFor("confirm dialog", () -> dialogText().contains("未成年人"));
        // While the confirm dialog shows, the first request has recorded nothing for P3.
        assertNull(server.fuse.realNameOf(p3));
        clickInDialog("确定");
        assertTrue(call("realName ").startsWith("realName onSuccess"));
        // The first request carries confirm=1; the one sent after pressing the confirm button
        // carries 0.
        assertEquals("1", server.fuse.requests("real_name").get(requests).get("confirm"));
        assertEquals("0", server.fuse.requests("real_name").get(requests + 1).get("confirm"));
        // info is the object fetched for P1. These asserts expect getInstance to have returned the
        // same one, now updated for P3.
        assertEquals(1, info.antiStatus);
        assertEquals("您为未成年人账号，今日剩余游戏时间90分钟", info.realNameTips);
        // The registration opens the juvenile page in the web activity. getBooleanExtra defaults
        // to true here, so a false result means the extra was set.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EvtelixWebWithOutX5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.fuse.baseUrl() + "/page/juvenile", page.getStringExtra(EvtelixWebWithOutX5Activity.EXTRA_URL));
        assertFalse(page.getBooleanExtra(EvtelixWebWithOutX5Activity.EXTRA_BACK_IN_WEB, true));

        // the minor's time is over: the rest dialog ends the game
        server.fuse.setPlayedMinutes(p3, FuseServer.DEFAULT_MINOR_MINUTES);
        beat("休息一下");
        assertTrue(dialogText().contains("今日的游戏时间已用完"));
        // The rest button calls System.exit(0), which expectExit turns into an exception so the
        // JVM keeps running.
        expectExit(() -> clickInDialog("休息一下"));
        assertTrue(game.isFinishing());
    }

    /** Runs the heartbeat once and waits for the dialog with the text. */
    private void beat(String text) {
        // Runs the heartbeat on the test thread; waitFor then polls until the latest showing
        // dialog contains the text.
        worker.task.run();
        waitFor("heartbeat dialog " + text, () -> dialogText().contains(text));
    }

    /** Fills the real-name dialog as a player types and presses submit. */
    private static void submit(RealNameDialog dialog, String name, String idNumber) {
        ((TextView) view(dialog, "hl_et_id_name")).setText(name);
        ((TextView) view(dialog, "hl_et_id_number")).setText(idNumber);
        // idle lets the main looper run whatever the click posted.
        view(dialog, "hl_btn_confirm").performClick();
        SdkTestEnv.idle();
    }

    /** The channel logged out (the game hears it as a switch): the game logs a new player in. */
    private void loginAgain() {
        // The logout clears SdkGlobals.uid asynchronously; registering before that would race it.
        waitFor("logged out", () -> SdkGlobals.uid.isEmpty());
        // Clearing old callbacks keeps the new login's check from matching an earlier login line.
        ExampleGameActivity.callbacks.clear();
        assertTrue(SdkTestEnv.registerNewPlayer(game).startsWith("login onSuccess"));
    }

    private static String status() {
        JqGame.checkRealNameAuthStatus(ExampleGameActivity.<AuthInfo>printing("status"));
        return call("status ");
    }

    /** The example game's next callback with the prefix (the list is cleared after it). */
    private static String call(String prefix) {
        // The trailing space in prefixes such as "realName " matches the "name onX" lines the
        // example game prints.
        String line = awaitCallback(prefix);
        ExampleGameActivity.callbacks.clear();
        return line;
    }

    /**
     * True if any captured log message contains the text; entries with a null message are skipped.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static View view(Dialog dialog, String id) {
        // Resolves the view id by its resource name in the dialog's own context.
        return dialog.findViewById(SdkTestEnv.id(dialog.getContext(), id));
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    /** Every shown text of the latest dialog. */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        StringBuilder sb = new StringBuilder();
        // Empty when no dialog is showing, so waitFor keeps polling until one shows.
        if (d != null && d.isShowing()) {
            collect(d.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // isShown also needs every ancestor to be visible, so texts in hidden branches are left
        // out. Buttons are TextViews, so their labels are collected too, each followed by "|".
        if (v instanceof TextView && v.isShown()) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Runs the action with System.exit turned into an exception, and expects exit(0). */
    @SuppressWarnings("removal")
    private static void expectExit(Runnable action) {
        // The old manager is kept and restored in finally, even when an assertion fails.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Both permission checks allow everything, so exit is the only thing blocked.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // The status goes into the message, which the catch compares with "exit 0".
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // fail throws an AssertionError, which the SecurityException catch does not swallow.
            fail("the game did not end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
    }
}

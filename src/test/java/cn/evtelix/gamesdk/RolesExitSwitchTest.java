/*
 * Plays one session of the example game through JqGame calls against the test server: role
 * reports, the float ball, switching account from the game and from the ball's center, a fresh
 * login through the login page, and both buttons of the exit dialog. The listeners that listen
 * registers append to heard, and later steps assert on its order and length. Helpers wait for the
 * server or the listeners and then idle the main looper, so assertions see posted work finished.
 * Each step depends on the login state the previous one left.
 */
package cn.evtelix.gamesdk;

import static cn.evtelix.gamesdk.SdkTestEnv.id;
import static cn.evtelix.gamesdk.SdkTestEnv.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belvenor.jqgamesdk.bean.cp.LoginInfo;
import com.belvenor.jqgamesdk.bean.cp.RoleInfo;
import com.belvenor.jqgamesdk.common.JqGame;
import com.belvenor.jqgamesdk.example.ExampleGameActivity;
import com.belvenor.jqgamesdk.result.OnExitListener;
import com.belvenor.jqgamesdk.result.SwitchAccountForFloatBallListener;
import com.belvenor.jqgamesdk.result.SwitchAccountListener;
import com.ksc.onelogin.OneLoginHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.evtelix.core.impl.EvtelixSdkImpl;
import cn.evtelix.core.impl.floating.FloatingCenterManager;
import cn.evtelix.core.impl.login.LoginActivity;
import cn.evtelix.core.ui.dialog.TipsDialog;
import cn.evtelix.core.ui.floating.FloatingWindow;
import cn.evtelix.gamesdk.base.entity.GameRoleInfo;
import cn.evtelix.support.DensityUtils;

/**
 * From the example game: role reports, the exit dialog, switch account / logout from the
 * game and from the float ball, the ball itself.
 */
@RunWith(RobolectricTestRunner.class)
public class RolesExitSwitchTest {

    /**
     * Callback names in the order they were heard. The exit step expects two entries before it,
     * with "exit" third.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * One play (the SDK is one per process): roles, the ball, a switch from the game, the login
     * page again, a switch from the ball's center, then exit.
     */
    @Test
    public void rolesSwitchFloatBallAndExit() {
        ExampleGameActivity game = SdkTestEnv.initGame();
        listen();
        SdkTestEnv.registerNewPlayer(game);
        // Saved before switching: the account is looked for on the login page and in the ball's
        // center, and the token is checked as revoked.
        String account = EvtelixSdkImpl.session.getUsername();
        String token = EvtelixSdkImpl.session.getToken();

        // Roles: the first report after a login is a create (level <= 2) and a role login, later an upgrade.
        JqGame.commitRoleInfo(role("1"));
        // The types are sorted, so the two reports of the first commit may arrive in either order.
        assertEquals(Arrays.asList("0", "1"), awaitReportTypes(0, 2));
        Map<String, String> report = SdkTestEnv.server.fuse.roleReports().get(0);
        assertEquals(EvtelixPlaySdk.getInstance().getCurrentUserId(), report.get("user_id"));
        assertEquals("r7", report.get("role_id"));
        assertEquals("s1", report.get("server_id"));
        assertEquals("1", report.get("role_level"));
        JqGame.commitRoleInfo(role("2"));
        // Index 2: this is the third report so far, typed 2.
        assertEquals(Collections.singletonList("2"), awaitReportTypes(2, 1));

        // The ball: shown when the game comes to the front with a player logged in, hidden on pause.
        FloatingWindow ball = resumeAndGetBall(game);
        assertTrue(ball.isAttachedToWindow());
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) ball.getLayoutParams();
        assertEquals(0, at.x); // FusionSdk docks it left middle (4)
        // The expected y is half of the second value that DensityUtils.getWidthAndHeight returns.
        assertEquals(DensityUtils.getWidthAndHeight(game)[1] / 2, at.y);
        assertTrue(ballFace(ball).isShown());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(game);
        assertFalse(ballFace(ball).isShown());

        // Switch account from the game: the server forgets the token, the game's listener hears it.
        afterClickInterval();
        JqGame.switchAccount();
        awaitHeard(1);
        assertEquals(Collections.singletonList("onLogout"), heard);
        assertFalse(SdkTestEnv.server.evtelix.isTokenValid(token));
        assertTrue(TextUtils.isEmpty(EvtelixPlaySdk.getInstance().getCurrentUserId()));

        // The next login is no auto login: the one-click page, then ("other account") the login page.
        int before = SdkTestEnv.server.evtelix.requests().size();
        int oneClickPages = OneLoginHelper.requestCount;
        // Set for the one-click request this login makes; the asserts below expect the login page
        // to follow it.
        OneLoginHelper.nextErrorCode = "-20303";
        ExampleGameActivity.callbacks.clear();
        JqGame.login(game, ExampleGameActivity.<LoginInfo>printing("login"));
        LoginActivity page = SdkTestEnv.awaitStarted(LoginActivity.class);
        assertEquals(oneClickPages + 1, OneLoginHelper.requestCount);
        assertTrue(page.findViewById(id(page, "hl_core_login_container")).isShown());
        List<String> sent = SdkTestEnv.server.evtelix.requests();
        // No token login request since the switch, so the saved login is not reused.
        assertFalse(sent.subList(before, sent.size()).contains("account/login/token"));
        ((View) SdkTestEnv.findText(page.getWindow().getDecorView(), account).getParent()).performClick();
        page.findViewById(id(page, "hl_core_btn_login")).performClick();
        assertTrue(SdkTestEnv.awaitCallback("login ").startsWith("login onSuccess"));

        // A new login: no create for a level 5 role, a role login again.
        JqGame.commitRoleInfo(role("5"));
        // Index 3: one report of type 1, since a level 5 role gets no create report.
        assertEquals(Collections.singletonList("1"), awaitReportTypes(3, 1));
        // A report sent straight through EvtelixPlaySdk with no level set; the server is expected
        // to record it as type 3.
        GameRoleInfo info = new GameRoleInfo();
        info.setUserId(EvtelixPlaySdk.getInstance().getCurrentUserId());
        info.setRoleId("r7");
        info.setServerId("s1");
        EvtelixPlaySdk.getInstance().submitRoleInfo(game, info);
        assertEquals(Collections.singletonList("3"), awaitReportTypes(4, 1));

        // Switch account in the ball's center: the ball's listener hears it, not the game's.
        assertTrue(resumeAndGetBall(game) == ball && ballFace(ball).isShown());
        // The face gets a real touch sequence rather than a click call.
        tap(ballFace(ball));
        Dialog center = FloatingCenterManager.getInstance(game).getCenterDialog();
        assertTrue(center.isShowing());
        assertNotNull(SdkTestEnv.findText(center, account));
        // The new session's token, checked as revoked after the switch.
        String token2 = EvtelixSdkImpl.session.getToken();
        center.findViewById(id(game, "hl_core_tv_switch_other")).performClick();
        awaitHeard(2);
        assertEquals(Arrays.asList("onLogout", "onSwitchAccount"), heard);
        assertFalse(center.isShowing());
        assertFalse(ballFace(ball).isShown());
        assertFalse(SdkTestEnv.server.evtelix.isTokenValid(token2));

        // Exit: "continue" keeps the game; "exit" tells the game, finishes it, ends the process.
        OnExitListener onExit = new OnExitListener() {
            @Override
            public void onExit() {
                heard.add("exit");
            }
        };
        JqGame.exit(game, onExit);
        TipsDialog dialog = (TipsDialog) ShadowDialog.getLatestDialog();
        assertNotNull(SdkTestEnv.findText(dialog, "确定要退出游戏吗？"));
        button(dialog, "hl_dialog_btn_right", "继续游戏").performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Continue must not call the exit listener.
        assertEquals(2, heard.size());
        assertFalse(game.isFinishing());
        // ShadowProcess records the kill instead of ending the JVM.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        JqGame.exit(game, onExit);
        dialog = (TipsDialog) ShadowDialog.getLatestDialog();
        button(dialog, "hl_dialog_btn_left", "退出游戏").performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("exit", heard.get(2));
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    // ---------------------------------------------------------------------------------------

    private static RoleInfo role(String level) {
        RoleInfo info = new RoleInfo();
        info.setUid("u1");
        info.setRoleId("r7");
        info.setRoleName("勇者");
        info.setRoleLev(level);
        info.setGameServerId("s1");
        info.setGameServerName("一区");
        return info;
    }

    /** The report types of the stand-in's role reports from index from, count of them, sorted. */
    private static List<String> awaitReportTypes(final int from, final int count) {
        // Waits for at least from + count reports, idles, and then asserts the exact count, so an
        // extra report also fails. For example, from 2 and count 1 needs exactly 3 reports and
        // returns the third one's type.
        SdkTestEnv.waitFor(count + " role reports", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SdkTestEnv.server.fuse.roleReports().size() >= from + count;
            }
        });
        idle();
        List<Map<String, String>> reports = SdkTestEnv.server.fuse.roleReports();
        assertEquals(from + count, reports.size());
        List<String> types = new ArrayList<>();
        for (Map<String, String> r : reports.subList(from, from + count)) {
            types.add(r.get("report_type"));
        }
        // Sorting removes any dependence on the order the reports arrived in.
        Collections.sort(types);
        return types;
    }

    private void listen() {
        // Registered before the first login, so every switch from then on is recorded.
        JqGame.setSwitchAccountListener(new SwitchAccountListener() {
            @Override
            public void onLogout() {
                heard.add("onLogout");
            }
        });
        JqGame.setSwitchAccountForFloatBallListener(new SwitchAccountForFloatBallListener() {
            @Override
            public void onSwitchAccount() {
                heard.add("onSwitchAccount");
            }
        });
    }

    private void awaitHeard(final int n) {
        // Waits until heard has n entries, then idles so anything still posted to the main looper
        // runs.
        SdkTestEnv.waitFor(n + " switch callbacks", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return heard.size() >= n;
            }
        });
        idle();
    }

    /** EvtelixPlaySdk drops a switch within 1.5 s (wall clock) of a login. */
    private static void afterClickInterval() {
        // The test method declares no checked exception, so an interrupt becomes an
        // AssertionError.
        try {
            Thread.sleep(1600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The game comes back to the front (as when the login page closes). */
    private static FloatingWindow resumeAndGetBall(ExampleGameActivity game) {
        // Pause and then resume is the lifecycle the ball reacts to; idle lets its show or hide
        // run before the window is read.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(game);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(game);
        idle();
        return FloatingCenterManager.getInstance(game).getFloatingWindow();
    }

    private static View ballFace(FloatingWindow ball) {
        // The face is the first child of the window's first child, and its isShown is what the
        // visibility checks read.
        return ((ViewGroup) ball.getChildAt(0)).getChildAt(0);
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events share one down time, so they form a single gesture at (5, 5), with the up 50
        // ms later.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    private static TextView button(Dialog dialog, String idName, String text) {
        // Asserts the button is shown with the expected label before the caller clicks it.
        TextView view = dialog.findViewById(id(dialog.getContext(), idName));
        assertTrue(view.isShown());
        assertEquals(text, view.getText().toString());
        return view;
    }

}

/*
 * Runs the full example flow as one test, from the splash through init, registration, role report,
 * payment, real-name check and exit. Each step waits on the shared stub server or on a callback
 * line before the next one begins. Every step adds lines to ExampleGameActivity.callbacks: some
 * are the SDK callbacks and some are the run's own printed progress. The final count of those
 * lines checks that each step produced exactly one.
 */
package com.belvenor.jqgamesdk.example;

import static cn.evtelix.gamesdk.SdkTestEnv.awaitCallback;
import static cn.evtelix.gamesdk.SdkTestEnv.server;
import static cn.evtelix.gamesdk.SdkTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvenor.jqgamesdk.bean.cp.AuthInfo;
import com.belvenor.jqgamesdk.bean.cp.PaymentInfo;
import com.belvenor.jqgamesdk.bean.cp.RoleInfo;
import com.belvenor.jqgamesdk.common.JqGame;
import com.belvenor.jqgamesdk.result.OnExitListener;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import cn.evtelix.core.nat.EvtelixWebWithOutX5Activity;
import cn.evtelix.gamesdk.SdkTestEnv;
import cn.evtelix.gamesdk.WelcomeActivity;

/**
 * The example run (README): the stand-in server up, the host starts JqApplication and launches
 * WelcomeActivity, the splash hands over to the example game, and the game's calls run through
 * the SDK: init, a new player's registration, a role report, a payment (paid on the stand-in by
 * this run), the real-name status and exit. Each callback the game gets is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        SdkTestEnv.start();
        ExampleGameActivity.callbacks.clear();
        // The splash starts the game through its intent, so awaitStarted is what brings the game
        // up and runs its onCreate, which calls init.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        ExampleGameActivity game = SdkTestEnv.awaitStarted(ExampleGameActivity.class);
        SdkTestEnv.finishInit();
        SdkTestEnv.registerNewPlayer(game);

        RoleInfo role = new RoleInfo();
        role.setRoleId("r1");
        role.setRoleName("勇者");
        role.setRoleLev("1");
        role.setGameServerId("s1");
        role.setGameServerName("一区");
        JqGame.commitRoleInfo(role);
        // Waits until the stub has recorded two role reports in all.
        waitFor("role reports", () -> server.fuse.roleReports().size() == 2);
        ExampleGameActivity.print("fuse server role reports " + server.fuse.roleReports());

        Thread.sleep(1600); // EvtelixPlaySdk takes one pay call each 1.5 s of real time
        PaymentInfo payment = new PaymentInfo();
        payment.setOrderAmount("6.00");
        payment.setProductId("gem60");
        payment.setSubject("60钻石");
        payment.setRoleId("r1");
        payment.setRoleName("勇者");
        payment.setRoleLevel("1");
        payment.setServerId("s1");
        payment.setServerName("一区");
        JqGame.pay(game, payment, ExampleGameActivity.<String>printing("pay"));
        EvtelixWebWithOutX5Activity cashier = SdkTestEnv.awaitStarted(EvtelixWebWithOutX5Activity.class);
        // The first order on the stub is this run's payment, since it is the only one placed.
        final Map<String, String> order = server.fuse.orders().get(0);
        ExampleGameActivity.print("cashier opened for order " + order.get("order_id") + ", amount " + order.get("amount"));
        // Marking the order paid on the stub is what leads the SDK to report the purchase event.
        server.evtelix.markPaid(order.get("order_id"));
        waitFor("purchase reported", () -> server.evtelix.eventNames().contains("purchase"));
        ExampleGameActivity.print("order paid on the stand-in, purchase reported: " + server.evtelix.eventNames());
        // The pay callback is awaited only after the cashier is destroyed.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(cashier); // the player closes the cashier
        awaitCallback("pay ");

        JqGame.checkRealNameAuthStatus(ExampleGameActivity.<AuthInfo>printing("checkRealNameAuthStatus"));
        awaitCallback("checkRealNameAuthStatus ");

        JqGame.exit(game, new OnExitListener() {
            @Override
            public void onExit() {
                ExampleGameActivity.print("exit onExit");
            }
        });
        SdkTestEnv.clickInDialog("退出游戏");
        assertTrue(awaitCallback("exit ").startsWith("exit onExit"));
        // Eight lines in all: the init, login, pay, real-name and exit callbacks, plus the three
        // progress lines printed by this run.
        assertEquals(8, ExampleGameActivity.callbacks.size());
    }
}

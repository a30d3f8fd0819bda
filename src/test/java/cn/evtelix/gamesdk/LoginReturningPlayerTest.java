/*
 * Runs one returning-player sequence whose steps share the SDK's saved session and the server's
 * accounts, so they must stay in this order. A one-click login creates the player, and the saved
 * token then logs in without the page. After a switch, one-click maps back to the same account. A
 * revoked token reopens the page with the account filled in, and a password login is tried wrong,
 * then right. Last, the saved-account list is pruned and a row is used to log in. The results list
 * and the page helpers come from LoginTest.
 */
package cn.evtelix.gamesdk;

import static cn.evtelix.gamesdk.SdkTestEnv.id;
import static cn.evtelix.gamesdk.LoginTest.awaitLogin;
import static cn.evtelix.gamesdk.LoginTest.edit;
import static cn.evtelix.gamesdk.LoginTest.login;
import static cn.evtelix.gamesdk.LoginTest.loginOnPage;
import static cn.evtelix.gamesdk.LoginTest.panel;
import static cn.evtelix.gamesdk.LoginTest.results;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.belvenor.jqgamesdk.common.JqGame;
import com.belvenor.jqgamesdk.global.SdkGlobals;
import com.bytedance.applog.AppLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import cn.evtelix.core.impl.login.LoginActivity;
import cn.evtelix.core.utils.SessionUtils;
import stubserver.StubServer;

/**
 * A player who comes back (its own JVM: LoginTest's flow leaves a saved session):
 * one-click login, then the saved token, one-click again after a switch, a refused token,
 * account + password, the saved accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginReturningPlayerTest {

    @Test
    public void onePass_thenSavedToken_refusedTokenShowsPage_password_savedAccounts() throws Exception {
        Activity game = SdkTestEnv.initGame();
        StubServer server = SdkTestEnv.server;

        // no saved session: one-click login (the OneLogin stand-in) registers a new player
        JqGame.login(game, LoginTest.result);
        String uid = awaitLogin().getUid();
        List<String> users = server.fuse.users();
        // The newest fuse user is the one one-click just created, so its jq uid must equal the uid
        // the game received.
        String onePassUser = users.get(users.size() - 1);
        assertEquals(server.jq.uidOf(onePassUser), uid);
        assertTrue(server.evtelix.requests().contains("account/login/onepass"));
        assertTrue(AppLog.events.contains("register"));
        assertNull(SdkTestEnv.launchStarted());
        String onePassName = server.evtelix.accountNameOf(onePassUser);

        // the saved token logs in without showing the page, and is no registration
        int registers = AppLog.events.size();
        LoginActivity page = login(game, null);
        // Passing null leaves one-click at its default answer. The page is started, but its panel
        // is never shown because the token is enough.
        assertFalse(panel(page).isShown());
        assertEquals(uid, awaitLogin().getUid());
        assertTrue(server.evtelix.requests().contains("account/login/token"));
        assertTrue(page.isFinishing());
        assertEquals(registers, AppLog.events.size());

        // a switch forgets the token: the same phone by one-click again is the same account
        Thread.sleep(1600); // EvtelixPlaySdk drops a relogin within 1.5 s (real time)
        JqGame.switchAccount();
        // Waiting until the uid is empty makes the next login start from no session instead of
        // reusing the old one.
        SdkTestEnv.waitFor("logged out", () -> SdkGlobals.uid.isEmpty());
        JqGame.login(game, LoginTest.result);
        assertEquals(uid, awaitLogin().getUid());
        // An unchanged user list proves that no new player was registered.
        assertEquals(users, server.fuse.users());
        assertEquals(registers, AppLog.events.size());

        // a refused token shows the page with the account filled; the saved token is forgotten
        server.evtelix.revokeToken(server.evtelix.lastTokenOf(onePassName));
        final LoginActivity shown = login(game, null);
        SdkTestEnv.waitFor("page shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return panel(shown).isShown();
            }
        });
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(onePassName, edit(panel(shown), "hl_core_et_account").getText().toString());
        // The token is emptied but the session is kept, which is why its user name can still fill
        // the account field.
        assertEquals("", SessionUtils.getInstance().getLocalLastSession(game).getToken());
        // A refused token reports nothing to the game; the flow waits on the page.
        assertTrue(results.isEmpty());

        // account + password: a wrong one is refused, the right one logs in
        String player = server.evtelix.addAccount("player_01", "secret01");
        // loginOnPage returns the toast it saw. A wrong password gives the error toast and no
        // result, and the page stays open.
        assertEquals("账号或密码错误", loginOnPage(shown, "player_01", "secret0x"));
        assertTrue(results.isEmpty());
        assertFalse(shown.isFinishing());
        // A null return means the game got a result instead of a toast.
        assertNull(loginOnPage(shown, "player_01", "secret01"));
        assertEquals(server.jq.uidOf(player), awaitLogin().getUid());
        assertTrue(shown.isFinishing());

        // the saved accounts, last first: the cross removes one, a tap fills the fields
        server.evtelix.revokeToken(server.evtelix.lastTokenOf("player_01"));
        final LoginActivity listed = login(game, null);
        SdkTestEnv.waitFor("page shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return panel(listed).isShown();
            }
        });
        page = listed;
        ViewGroup list = page.findViewById(id(page, "hl_core_ll_account_list"));
        // There are two saved sessions, the latest login first: player_01 sits above the one-click
        // account.
        assertEquals(2, list.getChildCount());
        assertNotNull(SdkTestEnv.findText(list.getChildAt(0), "player_01"));
        assertNotNull(SdkTestEnv.findText(list.getChildAt(1), onePassName));
        // The delete cross on the second row removes it from the view and from the stored sessions
        // at the same time.
        list.getChildAt(1).findViewById(id(page, "hl_core_iv_account_delete")).performClick();
        assertEquals(1, list.getChildCount());
        assertEquals(1, SessionUtils.getInstance().getLocalSessionLimit5(game).size());
        // The password is cleared first so that the tap on the saved row is shown to refill it
        // from storage.
        edit(panel(page), "hl_core_et_pwd").setText("");
        list.getChildAt(0).performClick();
        assertEquals("secret01", edit(panel(page), "hl_core_et_pwd").getText().toString());
        panel(page).findViewById(id(page, "hl_core_btn_login")).performClick();
        assertEquals(server.jq.uidOf(player), awaitLogin().getUid());
    }
}

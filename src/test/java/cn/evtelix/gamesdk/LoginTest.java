/*
 * Exercises new-player login through JqGame.login in a single test method, because the SDK's
 * singletons live for the whole JVM and each step builds on the state before it. It covers
 * one-click errors that open the page and are then cancelled, and a one-click token the account
 * server refuses. It also covers the register screen's local checks and a name clash, then a
 * registration traced down to the saved session and the saved picture. It ends with jq server
 * refusals. Every login reports through one IResult into the shared results list, and the static
 * helpers, also used by LoginReturningPlayerTest, drive the page and wait on that list, on toasts
 * or on logs.
 */
package cn.evtelix.gamesdk;

import static cn.evtelix.gamesdk.SdkTestEnv.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.belvenor.jqgamesdk.bean.cp.LoginInfo;
import com.belvenor.jqgamesdk.common.JqGame;
import com.belvenor.jqgamesdk.result.IResult;
import com.bytedance.applog.AppLog;
import com.ksc.onelogin.OneLoginHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.evtelix.core.entity.EventName;
import cn.evtelix.core.entity.Session;
import cn.evtelix.core.impl.login.LoginActivity;
import cn.evtelix.core.ui.EventEditText;
import cn.evtelix.core.utils.SessionUtils;
import stubserver.StubServer;

/**
 * JqGame.login through the fuse layer, the evtelix core's account screens and the three
 * stand-in servers, ending in the jq server's LoginInfo (or onFail).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** What JqGame's login IResult got: LoginInfo or "fail:" + msg. */
    static final List<Object> results = new ArrayList<>();

    /**
     * One shared instance, so every login here and in LoginReturningPlayerTest appends to results.
     * onFail adds a "fail:" prefix so that failures compare as plain strings.
     */
    static final IResult<LoginInfo> result = new IResult<LoginInfo>() {
        @Override
        public void onSuccess(LoginInfo info) {
            results.add(info);
        }

        @Override
        public void onFail(String msg) {
            results.add("fail:" + msg);
        }
    };

    /**
     * One flow (the SDK's singletons live as long as the JVM): one-click login failing opens the
     * page, closing it cancels; the register screen's checks; a registration reaching the LoginInfo;
     * then the jq server refusing the login.
     */
    @Test
    public void newPlayer_onePassFailuresAndCancel_registerChecks_register_jqRefusals() {
        Activity game = SdkTestEnv.initGame();
        StubServer server = SdkTestEnv.server;

        // one-click login closed, no mobile data, switch account, any other code: the page, no auto login
        for (String code : new String[]{"-20301", "-20202", "-20303", "-20999"}) {
            // Only -20303 must dismiss the one-click UI one more time; the other codes leave the
            // count alone. For example, with a count of 4 beforehand, -20303 must end at 5 and
            // -20301 at 4.
            int dismissed = OneLoginHelper.dismissCount;
            LoginActivity page = login(game, code);
            assertTrue(code, panel(page).isShown());
            assertEquals(code, code.equals("-20303") ? dismissed + 1 : dismissed, OneLoginHelper.dismissCount);
            // Cancelling after each code means the next pass starts with no open page and an empty
            // results list.
            cancel(page);
        }
        // the carrier gave a token but the account server refuses it
        server.evtelix.setOnePassRefused(true);
        LoginActivity page = login(game, null);
        assertEquals("一键登录失败，请使用账号登录", ShadowToast.getTextOfLatestToast());
        cancel(page);
        // Switched back off so that later one-click logins are accepted.
        server.evtelix.setOnePassRefused(false);

        // the register screen with its suggested account
        server.evtelix.addAccount("taken_01", "secret01");
        page = login(game, "-20301");
        page.findViewById(id(page, "hl_core_account_tv_register")).performClick();
        final View reg = registerPage(page);
        final EditText account = edit(reg, "hl_core_et_account");
        // The suggested account arrives asynchronously, so the wait lasts until the field is
        // non-empty.
        SdkTestEnv.waitFor("suggested account", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return account.length() > 0;
            }
        });
        String suggested = account.getText().toString();
        String password = edit(reg, "hl_core_et_pwd").getText().toString();
        // Each row holds account, password and the expected toast, and breaks one rule while the
        // other field stays valid. For example, "abc12" has 5 characters, below the 6-20 range.
        String[][] refused = {
                {"", password, "账号不能为空"},
                {suggested, "", "密码不能为空"},
                {"abc12", password, "请输入6-20个字符的账号"},
                {suggested, "12345", "请输入6-20个字符的密码"},
                {"abc-123", password, "账号不能含有特殊字符哦！"},
                {suggested, "pass word", "密码不能含有特殊字符哦！"},
        };
        for (String[] c : refused) {
            assertEquals(c[0] + "/" + c[1], c[2], register(reg, c[0], c[1]));
        }
        // All six rows are refused on the device, so no register request reaches the server.
        assertFalse(server.evtelix.requests().contains("account/register"));
        // A taken name passes the local checks but is refused by the server. That toast arrives
        // later, so awaitToast polls for it, and the page stays open with no result.
        register(reg, "taken_01", password);
        awaitToast("该账号已被注册");
        assertTrue(results.isEmpty());
        assertFalse(page.isFinishing());

        register(reg, suggested, password);
        LoginInfo info = awaitLogin();
        String userId = server.evtelix.userIdOf(suggested);
        assertEquals(server.jq.uidOf(userId), info.getUid());
        assertTrue(server.fuse.users().contains(userId));
        assertTrue(page.isFinishing());
        assertTrue(AppLog.events.contains("register"));
        assertTrue(server.evtelix.eventNames().contains(EventName.REGISTER_LOGIN.getName()));
        Session saved = SessionUtils.getInstance().getLocalLastSession(game);
        assertEquals(suggested, saved.getUsername());
        assertEquals(server.evtelix.lastTokenOf(suggested), saved.getToken());
        assertEquals(password, saved.getPassword());
        // the tick box (on by default) saved a picture of the account to the device's pictures
        ShadowContentResolver.InsertStatement picture = shadowOf(page.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture.getUri());
        assertEquals("evtelix_account_" + suggested + ".png", picture.getContentValues().get(MediaStore.Images.Media.DISPLAY_NAME));

        // the jq server refuses the (auto) login: onFail and a toast
        for (String code : new String[]{"30002", "30010", "30047", "30001"}) {
            server.jq.refuseLogins(code);
            login(game, null);
            assertEquals(code, "fail:登录失败", awaitResult());
            assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        }
    }

    // ------------------------------- helpers -------------------------------

    /** JqGame.login with the one-click login answering the error (null: its default), the page. */
    static LoginActivity login(Activity game, String oneLoginError) {
        // This is set before JqGame.login because the one-click step reads it during the flow;
        // null means its default answer.
        OneLoginHelper.nextErrorCode = oneLoginError;
        JqGame.login(game, result);
        // Returns once the LoginActivity has been started.
        return SdkTestEnv.awaitStarted(LoginActivity.class);
    }

    /** Closes the page: the channel reports -1 "取消登录" and the game hears its login failed. */
    static void cancel(LoginActivity page) {
        // The logs are cleared first so that a line from an earlier cancel cannot satisfy the wait
        // below.
        ShadowLog.clear();
        page.findViewById(id(page, "hl_core_iv_close")).performClick();
        assertTrue(page.isFinishing());
        SdkTestEnv.waitFor("cancel reported", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                    if (item.msg.contains("channel login fail -1 : 取消登录")) {
                        return true;
                    }
                }
                return false;
            }
        });
        assertEquals("fail:登录失败", awaitResult());
        // The cancel must produce exactly one result. awaitResult removes it, so the list has to
        // be empty afterwards.
        assertTrue(results.isEmpty());
    }

    /** Logs in on the page; the toast it showed, or null when the game got a result. */
    static String loginOnPage(LoginActivity page, String account, String password) {
        View container = panel(page);
        edit(container, "hl_core_et_account").setText(account);
        edit(container, "hl_core_et_pwd").setText(password);
        // Resetting first stops a toast from an earlier attempt from counting as this answer.
        ShadowToast.reset();
        container.findViewById(id(page, "hl_core_btn_login")).performClick();
        // Either a toast (a refusal) or a result (a success) ends the wait. The toast text is
        // returned, so null means no toast was shown.
        SdkTestEnv.waitFor("login answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null || !results.isEmpty();
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    /** Fills the register screen and taps register; the toast shown at once (a check), or null. */
    static String register(View reg, String account, String password) {
        // There is no wait here, so only checks made synchronously on the tap show a toast in
        // time; server answers need awaitToast.
        ShadowToast.reset();
        edit(reg, "hl_core_et_account").setText(account);
        edit(reg, "hl_core_et_pwd").setText(password);
        reg.findViewById(id(reg.getContext(), "hl_core_btn_register")).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The page's own panel (account + password, the saved accounts). */
    static View panel(LoginActivity page) {
        return page.findViewById(id(page, "hl_core_login_container"));
    }

    static View registerPage(final LoginActivity page) {
        // The one-element array lets the anonymous Callable hand the found view back out.
        final View[] view = new View[1];
        SdkTestEnv.waitFor("register screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The register screen is a fragment found by its tag. Its view exists only after
                // the fragment is attached, so the lookup is polled until it is non-null.
                android.support.v4.app.Fragment f = page.getSupportFragmentManager().findFragmentByTag(LoginActivity.REGISTER_TAG);
                view[0] = f == null ? null : f.getView();
                return view[0] != null;
            }
        });
        return view[0];
    }

    static void awaitToast(final String text) {
        SdkTestEnv.waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    static Object awaitResult() {
        SdkTestEnv.waitFor("login result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !results.isEmpty();
            }
        });
        // Removes the oldest result, so each call consumes exactly one.
        return results.remove(0);
    }

    static LoginInfo awaitLogin() {
        Object r = awaitResult();
        // The message shows the fail string when a LoginInfo was expected.
        assertTrue(String.valueOf(r), r instanceof LoginInfo);
        return (LoginInfo) r;
    }

    static EditText edit(View root, String name) {
        // The fields are EventEditText wrappers, and the inner EditText is what holds the text.
        return ((EventEditText) root.findViewById(id(root.getContext(), name))).getEditText();
    }
}

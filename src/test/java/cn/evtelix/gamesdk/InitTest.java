/*
 * Robolectric tests that launch the example game and check that each init path gives
 * ExampleGameActivity exactly one callback. Name ordering makes a run before b and b before c,
 * because init state is process-wide and later tests rely on earlier ones. Each test starts with
 * SdkTestEnv.start, then sets up StubServer's jq or fuse side and DialogS, clicks dialogs by their
 * text, and ends with assertOnly.
 */
package cn.evtelix.gamesdk;

import static cn.evtelix.gamesdk.SdkTestEnv.awaitCallback;
import static cn.evtelix.gamesdk.SdkTestEnv.clickInDialog;
import static cn.evtelix.gamesdk.SdkTestEnv.dialogWith;
import static cn.evtelix.gamesdk.SdkTestEnv.findText;
import static cn.evtelix.gamesdk.SdkTestEnv.launchGame;
import static cn.evtelix.gamesdk.SdkTestEnv.runFor;
import static cn.evtelix.gamesdk.SdkTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.belvenor.jqgamesdk.example.ExampleGameActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import cn.evtelix.gamesdk.fuse.nat.FuseWebActivity;
import cn.evtelix.support.DateUtils;
import stubserver.JqServer;
import stubserver.StubServer;

/**
 * Init from the game's JqGame.init: the jq init screen's error paths, then the fuse init in one
 * process (its init state is process-wide): a refused fuse init, the game's retry through the
 * optional updates, the notice and the privacy dialog to one onSuccess, and a later init inside a
 * down-time window.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InitTest {

    /**
     * These are the lines ExampleGameActivity records for the init result.
     */
    private static final String FAIL = "init onFail 初始化失败";
    private static final String SUCCESS = "init onSuccess 初始化成功";

    @Test
    public void a_jqInitErrorPathsEachEndInOneOnFail() {
        StubServer server = SdkTestEnv.start();
        // The working network info is kept so it can be restored later.
        ConnectivityManager cm = (ConnectivityManager) SdkTestEnv.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();

        // No network: a toast and no request, until the network comes back; the device is banned.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // This id flows through DeviceUtils into the init request's deviceId, as the assertion
        // below checks.
        Settings.Secure.putString(SdkTestEnv.app().getContentResolver(), Settings.Secure.ANDROID_ID, "bad0bad0bad0bad0");
        server.jq.banDevice("bad0bad0bad0bad0");
        launchGame();
        // Two seconds with no network must bring no request and no callback.
        runFor(2000);
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        // The network check runs before any request is sent.
        assertEquals(0, server.jq.initCount());
        assertTrue(ExampleGameActivity.callbacks.isEmpty());
        shadowOf(cm).setActiveNetworkInfo(online);
        SdkTestEnv.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        SdkTestEnv.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // init once
        assertOnly(FAIL);
        assertEquals(1, server.jq.initCount());
        assertEquals("bad0bad0bad0bad0", server.jq.lastRequest("init").get("deviceId").getAsString());
        assertEquals("该设备已被封禁", ShadowToast.getTextOfLatestToast());
        SdkTestEnv.start(); // back to the usual device id

        // A code the init screen does not know: onFail too.
        server.jq.refuseInits(JqServer.BAD_REQUEST);
        launchGame();
        assertOnly(FAIL);
        server.jq.refuseInits(null);

        // Transport errors: three retries 3 s apart, then a toast and onFail.
        server.jq.failNextInits(4);
        launchGame();
        assertOnly(FAIL);
        assertEquals(6, server.jq.initCount());
        assertEquals("初始化失败，请检查网络后重启游戏", ShadowToast.getTextOfLatestToast());

        // A retry that gets through to a closed game: the close page opens in the device's browser
        // (not the stock one), onFail.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(SdkTestEnv.app().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        shadowOf(SdkTestEnv.app().getPackageManager()).addIntentFilterForActivity(browser, view);
        // With checkActivities on, startActivity fails unless something resolves the intent, so
        // the browser registered above is what lets the page open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // One failure and then a successful retry that reports closed, so the count goes from 6 to
        // 8.
        server.jq.failNextInits(1);
        server.jq.setClosed(true, "http://127.0.0.1/closed");
        launchGame();
        assertOnly(FAIL);
        assertEquals(8, server.jq.initCount());
        assertEquals(Arrays.asList("http://127.0.0.1/closed"), browsed());
        server.jq.setClosed(false, null);

        // A forced update: its only button opens the update page, onFail.
        server.jq.setUpdate("2", "http://127.0.0.1/jq-update");
        launchGame();
        waitFor("update dialog", dialogWith("更新"));
        assertTrue(ExampleGameActivity.callbacks.isEmpty());
        assertNull(findText(ShadowDialog.getLatestDialog(), "取消"));
        clickInDialog("更新");
        assertOnly(FAIL);
        assertEquals(Arrays.asList("http://127.0.0.1/jq-update"), browsed());
        // Reset so test b starts without a forced update.
        server.jq.setUpdate("0", null);
    }

    /**
     * Covers a fuse init refused for an unknown channel, then a second launch that passes through
     * four dialogs in a fixed order to a single onSuccess.
     */
    @Test
    public void b_fuseInitRefusedThenRetriedThroughUpdateNoticeAndPrivacyToOneSuccess() {
        StubServer server = SdkTestEnv.start();
        // The fuse server does not know the package's channel: onFail.
        server.fuse.removeChannel(1);
        launchGame();
        assertOnly(FAIL);
        // A baseline count, so the ad-config request made after success can be checked exactly.
        int adConfigs = server.fuse.requests("ad_config").size();
        // The package's cid, "1", is sent to the fuse init, and that is the channel that was
        // removed.
        assertEquals("1", server.fuse.requests("init").get(0).get("cid"));

        // The game retries once the channel is there: optional updates on both servers, a notice.
        server.fuse.addChannel(1);
        // Update type "1" is optional, so its dialog offers cancel.
        server.jq.setUpdate("1", "http://127.0.0.1/jq-update");
        server.fuse.setUpdate(Integer.MAX_VALUE, "新版本", "<p>修复问题</p>", 2, new byte[]{1, 2, 3});
        server.fuse.setNotice("公告", "今晚八点维护", server.fuse.baseUrl() + "/page/agreement", 0, 0);
        // Both once-a-day dialogs were last shown a week ago, on the same weekday: a new day.
        String weekAgo = DateUtils.formatDate(new Date(System.currentTimeMillis() - 7 * 86400_000L), null);
        SdkTestEnv.app().getSharedPreferences("app_update_dialog_show_time", 0).edit().putString("time", weekAgo).commit();
        SdkTestEnv.app().getSharedPreferences("app_dialog_show_time_type_#", 0).edit().putString("time", weekAgo).commit();
        EvtelixPlaySdk.getInstance().setDoFuseInitFalse();
        ExampleGameActivity game = launchGame();
        waitFor("jq update dialog", dialogWith("取消"));
        // Choosing update opens the page and lets init go on to the fuse dialogs.
        clickInDialog("更新");
        server.jq.setUpdate("0", null);
        assertEquals(Arrays.asList("http://127.0.0.1/jq-update"), browsed());

        waitFor("fuse update dialog", dialogWith("稍后更新"));
        assertNotNull(findText(ShadowDialog.getLatestDialog(), "修复问题"));
        assertTrue(ExampleGameActivity.callbacks.isEmpty());
        // Choosing later continues to the notice without a callback.
        clickInDialog("稍后更新");

        waitFor("notice", dialogWith("查看详情"));
        assertNotNull(findText(ShadowDialog.getLatestDialog(), "今晚八点维护"));
        clickInDialog("查看详情");
        // The notice's detail button opens FuseWebActivity with the notice url as the "url" extra.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FuseWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.fuse.baseUrl() + "/page/agreement", page.getStringExtra("url"));
        assertTrue(ExampleGameActivity.callbacks.isEmpty());

        // The privacy dialog holds the result until it is accepted.
        waitFor("privacy dialog", dialogWith("同意"));
        assertNotNull(findText(ShadowDialog.getLatestDialog(), "拒绝"));
        assertTrue(ExampleGameActivity.callbacks.isEmpty());
        // Only accepting gives the result, and exactly one ad-config request follows it.
        clickInDialog("同意");
        assertOnly(SUCCESS);
        assertEquals(adConfigs + 1, server.fuse.requests("ad_config").size());
        // Accepting also stores the privacy state in shared preferences.
        assertTrue(game.getSharedPreferences("app_privacy_permissions", 0).getBoolean("state", false));
    }

    @Test
    public void c_initInsideDownTimeWindowShowsItsNoticeAndFails() {
        StubServer server = SdkTestEnv.start();
        long now = System.currentTimeMillis();
        // A window from one hour before now to one hour after, so now is inside it.
        server.fuse.setDownTime(now - 3600_000L, now + 3600_000L, "停机维护中，预计一小时后恢复");
        // A baseline count of fuse init requests.
        int inits = server.fuse.requests("init").size();
        EvtelixPlaySdk.getInstance().setDoFuseInitFalse();
        launchGame();
        assertOnly(FAIL);
        assertNotNull(findText(ShadowDialog.getLatestDialog(), "停机维护中，预计一小时后恢复"));
        assertNotNull(findText(ShadowDialog.getLatestDialog(), "我知道了"));
        // No fuse init request is made inside the window.
        assertEquals(inits, server.fuse.requests("init").size());
    }

    // ---- helpers ----

    /** Waits for the init result, then checks it is the only callback the game got. */
    private static void assertOnly(String result) {
        // awaitCallback matches the "init " prefix; the following runFor lets any second, late
        // callback arrive so the list comparison catches it.
        awaitCallback("init ");
        runFor(5000);
        assertEquals(Arrays.asList(result), ExampleGameActivity.callbacks);
    }

    /** The urls of the browser pages started since the last call. */
    private static List<String> browsed() {
        // Drains every started activity and keeps only the data of ACTION_VIEW intents, so each
        // call reports only pages opened since the last call.
        List<String> urls = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                urls.add(i.getDataString());
            }
        }
        return urls;
    }
}

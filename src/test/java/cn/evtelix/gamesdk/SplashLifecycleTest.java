/*
 * Tests the splash, the permission screens, lifecycle forwarding and device ids through SdkTestEnv
 * and the example game. WelcomeActivity either starts the game straight away or first goes through
 * PermissionsGrantActivity, and a refused permission does not stop the game from starting.
 * checkPermission reports through answer, which stores the granted and refused arrays in a static
 * field the assertions read. Forwarding is checked against lines under the "EvtelixSdk" log tag
 * and against the page entries recorded by AppLog.
 */
package cn.evtelix.gamesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.belvenor.jqgamesdk.common.JqGame;
import com.belvenor.jqgamesdk.example.ExampleGameActivity;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bytedance.applog.AppLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.evtelix.gamesdk.fuse.FuseSdkImpl;
import cn.evtelix.gamesdk.impl.PlatCidSdkImpl;
import cn.evtelix.support.ResUtils;
import cn.evtelix.support.permission.PermissionUtils;
import cn.evtelix.support.permission.PermissionsGrantActivity;

/**
 * The splash from launch to the game, the game's lifecycle reaching the channel and ad-tracking
 * adapters, the log handler and the device ids.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashLifecycleTest {

    /**
     * Holds the last granted and refused pair passed to the callback; null means no answer has
     * come in yet.
     */
    private static String[][] answer;

    @Test
    public void splashWithPermissionsGrantedAnimatesAndStartsTheGame() {
        SdkTestEnv.start();
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Only peeks, so the intent stays queued for awaitStarted below.
        SdkTestEnv.waitFor("next activity", () -> app.peekNextStartedActivity() != null);
        assertEquals("nothing asked: the game comes next", splash.get().getPackageName(), app.peekNextStartedActivity().getAction());
        View view = ((ViewGroup) splash.get().findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull("welcome animation", view.getAnimation());
        assertEquals(ResUtils.getResId(splash.get(), "evtelix_welcome", "drawable"),
                shadowOf(view.getBackground()).getCreatedFromResId());
        Activity game = SdkTestEnv.awaitStarted(ExampleGameActivity.class);
        assertTrue(splash.get().isFinishing());

        // The assertion comes straight after the call with no looper run, so it expects the
        // callback to have run inside checkPermission.
        EvtelixPlaySdk.getInstance().checkPermission(game, new String[]{Manifest.permission.CAMERA}, SplashLifecycleTest::answer, false);
        assertArrayEquals("nothing left of the SDK's own list", new String[][]{null, null}, answer);
    }

    @Test
    public void oneRefusedIsAskedInTheGrantActivityAndTheSplashGoesOn() {
        SdkTestEnv.start();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.denyPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        PermissionsGrantActivity grant = SdkTestEnv.awaitStarted(PermissionsGrantActivity.class);
        // awaitStarted took the grant activity's own intent, so the next one in the queue is the
        // permission request it started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, app.getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(grant).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
        // A refusal finishes the grant screen, and the splash still goes on to the game.
        grant.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue("answered, the grant activity leaves", grant.isFinishing());
        SdkTestEnv.awaitStarted(ExampleGameActivity.class);
        assertTrue(splash.get().isFinishing());

        // Asked from a plain activity; the player leaves the grant screen without answering.
        answer = null;
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        EvtelixPlaySdk.getInstance().checkPermission(game, PermissionUtils.getFuseSdkDangerousPermissions(),
                SplashLifecycleTest::answer, true);
        ActivityController<PermissionsGrantActivity> left = Robolectric.buildActivity(PermissionsGrantActivity.class,
                app.getNextStartedActivity()).setup();
        assertNull(answer);
        // Finishing and destroying the screen without a result sends the answer. The storage
        // permissions granted in start() come back as granted, and READ_PHONE_STATE, denied above,
        // comes back as refused.
        left.get().finish();
        left.pause().stop().destroy();
        assertArrayEquals(new String[][]{{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                {Manifest.permission.READ_PHONE_STATE}}, answer);
    }

    private static void answer(String[] granted, String[] refused) {
        answer = new String[][]{granted, refused};
    }

    /**
     * One game activity: init stopped by an intercepting notice that stays up, so its login goes
     * no further than the log handler and a failure; then a lifecycle call of each kind from the game reaches the channel
     * adapter (its log) and the ad-tracking adapter of the package (232: AppLog pages).
     */
    @Test
    public void logHandlerAndEachLifecycleCallOfTheGameReachTheAdapters() {
        final List<String> lines = new ArrayList<>();
        // The notice goes on the shared stub server, so the finally block clears it to keep the
        // later tests in this class from being stopped by it.
        SdkTestEnv.start().fuse.setNotice("维护公告", "今日维护，暂停登录", "", 1, 1);
        try {
            EvtelixPlaySdk.getInstance().logHandler(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    lines.add(String.valueOf(msg.obj));
                }
            });
            ExampleGameActivity.callbacks.clear();
            ActivityController<ExampleGameActivity> c = Robolectric.buildActivity(ExampleGameActivity.class).setup();
            ExampleGameActivity game = c.get();
            SdkTestEnv.awaitStarted(com.belvenor.jqgamesdk.init.InitActivity.class);
            SdkTestEnv.waitFor("init notice", SdkTestEnv.dialogWith("今日维护，暂停登录"));
            SdkTestEnv.clickInDialog("我知道了");
            // The notice text is still found after the button is clicked, so the notice stays up.
            assertNotNull(SdkTestEnv.findText(ShadowDialog.getLatestDialog(), "今日维护，暂停登录"));
            JqGame.login(game, ExampleGameActivity.printing("login"));
            SdkTestEnv.waitFor("log line", () -> !lines.isEmpty());
            assertEquals(Arrays.asList("初始化公告拦截登录"), lines);
            // Three seconds of fake time lets the login failure arrive. Only that one failure line
            // and no started activity are expected.
            SdkTestEnv.runFor(3000);
            assertEquals(Arrays.asList("login onFail 登录失败"), ExampleGameActivity.callbacks);
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

            // The log and the AppLog page count are reset or recorded here, so only the calls
            // below are compared; the resume from setup() is excluded.
            ShadowLog.clear();
            int pages = AppLog.pages.size();
            // restart() calls onRestart and then onStart, which gives the onReStart and onStart
            // entries in that order.
            c.pause().stop().restart().resume();
            c.newIntent(new Intent("game.push"));
            game.startActivityForResult(new Intent("pick"), 7);
            shadowOf(game).receiveResult(new Intent("pick"), Activity.RESULT_OK, new Intent());
            // ExampleGameActivity does not override these two callbacks, so the test passes them
            // to EvtelixPlaySdk directly.
            EvtelixPlaySdk.getInstance().onConfigurationChanged(game, new Configuration());
            EvtelixPlaySdk.getInstance().onRequestPermissionsResult(game, 3,
                    new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
            c.pause().stop().destroy();
            List<String> reached = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EvtelixSdk")) {
                if (item.msg.startsWith("EvtelixCoreSdk.on")) {
                    reached.add(item.msg.substring("EvtelixCoreSdk.".length()));
                }
            }
            assertEquals(Arrays.asList("onPause", "onStop", "onReStart", "onStart", "onResume", "onNewIntent",
                    "onActivityResult", "onConfigurationChanged", "onRequestPermissionsResult",
                    "onPause", "onStop", "onDestroy"), reached);
            // Only pause and resume produce page entries: the pause and resume around restart,
            // then the final pause. Stop, destroy and the other calls add none.
            assertEquals(Arrays.asList("pause:ExampleGameActivity", "resume:ExampleGameActivity", "pause:ExampleGameActivity"),
                    AppLog.pages.subList(pages, AppLog.pages.size()));
        } finally {
            SdkTestEnv.server.fuse.clearNotice();
        }
    }

    @Test
    public void deviceIdsFromTheMsaSdkFillFuseDevicesAndTheChannelsGetOaid() {
        // start() runs again here, before initApplication, so the device already has an ANDROID_ID
        // when the ids are collected.
        SdkTestEnv.start(); // the device now has an ANDROID_ID; the host's Application start runs again
        EvtelixPlaySdk.getInstance().initApplication(RuntimeEnvironment.getApplication());
        assertNotNull(FuseSdkImpl.dv);
        assertFalse(FuseSdkImpl.dv.oaid.isEmpty());
        assertEquals(MdidSdkHelper.lastSupplier.getOAID(), FuseSdkImpl.dv.oaid);
        assertEquals(MdidSdkHelper.lastSupplier.getVAID(), FuseSdkImpl.dv.vaid);
        assertEquals(MdidSdkHelper.lastSupplier.getAAID(), FuseSdkImpl.dv.aaid);
        final String[] ids = new String[3];
        new PlatCidSdkImpl(RuntimeEnvironment.getApplication(), 1).getOaid(RuntimeEnvironment.getApplication(),
                (oaid, vaid, aaid) -> ids[0] = oaid);
        // ids[0] is read straight away, so getOaid must call its callback before it returns; only
        // the first slot is filled.
        assertEquals(FuseSdkImpl.dv.oaid, ids[0]);
    }
}

/*
 * Drives one forced-update run from start to end, and each step relies on the dialog state the
 * previous step left. The server is given an update carrying a seeded 300 KiB APK, and the game is
 * launched. The test then checks, in order, that the dialog offers no way to put the update off
 * and that a login made meanwhile fails. A blocked temp path makes the first download fail with a
 * toast, and a second tap on the same button restarts it. Finally the finished file must match
 * byte for byte and be opened by a content-URI install intent.
 */
package cn.evtelix.gamesdk;

import static cn.evtelix.gamesdk.SdkTestEnv.clickInDialog;
import static cn.evtelix.gamesdk.SdkTestEnv.findText;
import static cn.evtelix.gamesdk.SdkTestEnv.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.TextView;

import com.belvenor.jqgamesdk.common.JqGame;
import com.belvenor.jqgamesdk.example.ExampleGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;

import cn.evtelix.support.ResUtils;
import cn.evtelix.support.SDCardUtils;
import stubserver.StubServer;

/**
 * A forced update on the fuse server (its own process: the fuse init runs once per process). The
 * update dialog holds init and login; its download of the APK the stand-in serves fails on a
 * storage fault and can be started again, then installs through the FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class InitUpdateTest {

    @Test
    public void forcedUpdateHoldsInitDownloadsAndInstalls() throws Exception {
        StubServer server = SdkTestEnv.start();
        byte[] apk = new byte[300 * 1024];
        // A fixed seed of 7 makes the 300 * 1024 = 307200 bytes the same on every run, so the byte
        // comparison at the end is repeatable.
        new Random(7).nextBytes(apk);
        // The returned url is kept because its last path segment decides where the downloaded file
        // lands.
        String url = server.fuse.setUpdate(Integer.MAX_VALUE, "强制更新", "<p>必须更新后才能进入游戏</p>", 1, apk);

        ExampleGameActivity game = SdkTestEnv.launchGame();
        waitFor("update dialog", SdkTestEnv.dialogWith("立即更新"));
        assertTrue(findText(ShadowDialog.getLatestDialog(), "必须更新后才能进入游戏") != null);
        // There is no later-update button, so the dialog cannot be passed without updating.
        assertNull(findText(ShadowDialog.getLatestDialog(), "稍后更新"));

        // Login waits while the update is up (the game hears it failed for now); init has no result.
        JqGame.login(game, ExampleGameActivity.printing("login"));
        SdkTestEnv.runFor(3000);
        // The check is exact list equality, so any init callback arriving while the dialog holds
        // init would also fail it.
        assertEquals(Arrays.asList("login onFail 登录失败"), ExampleGameActivity.callbacks);
        ExampleGameActivity.callbacks.clear();
        // Nothing has been started yet: no login page and no install intent.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The download cannot be written: it fails with a toast, and the button starts it again.
        File apkFile = new File(SDCardUtils.getPrivatePath(game, "apks"), url.substring(url.lastIndexOf('/') + 1).replace(".apk", "_.apk"));
        File blocker = new File(apkFile.getPath() + ".tmp");
        // A directory sitting at the ".tmp" path stops the download from writing its temp file,
        // which forces the storage failure. mkdirs must return true, or the fault was never set
        // up.
        assertTrue(blocker.mkdirs());
        clickInDialog("立即更新");
        // Once the download starts, the button reads 下载中, and the retry below finds the button by
        // that text.
        assertTrue(findText(ShadowDialog.getLatestDialog(), "下载中") != null);
        waitFor("download failure", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "下载失败，请检查存储权限是否为允许".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Deleting the directory clears the fault before the retry, and tapping the button still
        // labelled 下载中 starts the download again.
        assertTrue(blocker.delete());
        clickInDialog("下载中");
        waitFor("download done", SdkTestEnv.dialogWith("安装"));
        // A connectivity change with the network up leaves the download as it is.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        SdkTestEnv.runFor(100);
        TextView speed = ShadowDialog.getLatestDialog().findViewById(ResUtils.getResId(game, "hl_tv_downspeed", "id"));
        assertNotEquals("网络已断开，请联网重试", speed.getText().toString());
        assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));

        // The install goes through the FileProvider.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("cn.evtelix.gamesdk.fuse.fileprovider", uri.getAuthority());
        // The read grant lets the installer open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        clickInDialog("安装");
        // Tapping 安装 starts the same URI a second time.
        assertEquals(uri, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
        // No callback arrives after the download, because init and login stay held while the
        // update is required.
        assertTrue(ExampleGameActivity.callbacks.isEmpty());
    }
}

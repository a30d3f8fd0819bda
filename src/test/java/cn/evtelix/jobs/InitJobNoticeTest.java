package cn.evtelix.jobs;

import static cn.evtelix.gamesdk.SdkTestEnv.clickInDialog;
import static cn.evtelix.gamesdk.SdkTestEnv.findText;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.belvenor.jqgamesdk.common.JqGame;
import com.belvenor.jqgamesdk.example.ExampleGameActivity;
import com.belvenor.jqgamesdk.init.InitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.evtelix.gamesdk.SdkTestEnv;

/** An init notice that intercepts login (its own process: the fuse init runs once per process). */
@RunWith(RobolectricTestRunner.class)
public class InitJobNoticeTest {

    @Test
    public void interceptingNoticeStaysUpAndHoldsInitAndLogin() {
        SdkTestEnv.start().fuse.setNotice("停服公告", "服务器维护中", "", 1, 1);
        ExampleGameActivity.callbacks.clear();
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        SdkTestEnv.awaitStarted(InitActivity.class);
        SdkTestEnv.waitFor("notice", () -> findText(ShadowDialog.getLatestDialog(), "服务器维护中") != null);

        clickInDialog("我知道了");
        assertNotNull(findText(ShadowDialog.getLatestDialog(), "服务器维护中"));
        JqGame.login(game, ExampleGameActivity.printing("login"));
        SdkTestEnv.runFor(3000);
        assertTrue(ExampleGameActivity.callbacks.isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

package cn.evtelix.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvenor.jqgamesdk.app.JqApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.evtelix.core.entity.PackageInfo;

/** The program starts as the host starts it: the game's Application brings up the fuse layer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationLoadsTheFuseImplementationWithTheSettingsPackage() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof JqApplication);
        assertEquals("cn.evtelix.gamesdk.fuse.FuseSdkImpl", FuseManager.fuseManager.getClass().getName());
        assertEquals("1", String.valueOf(PackageInfo.getInstance().channelId));
        assertEquals("232", PackageInfo.getInstance().formId);
        assertEquals("1001", PackageInfo.getInstance().aid);
    }
}

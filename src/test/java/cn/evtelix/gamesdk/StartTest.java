/*
 * Checks that the test Application is JqApplication and that its start has already installed the
 * fuse implementation and filled PackageInfo. The test then writes the channel meta-data into the
 * package manager's stored ApplicationInfo and builds FuseSdkImpl again. This shows how the
 * constructor rewrites the aid and keeps the formId and channelId.
 */
package cn.evtelix.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.belvenor.jqgamesdk.app.JqApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.evtelix.core.entity.PackageInfo;
import cn.evtelix.gamesdk.fuse.FuseSdkImpl;
import cn.evtelix.toufang.HumeUtils;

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

        // A ByteDance package's channel "wf_wj_a_20_1": the channel wf (no form id: the shipped
        // one stands), the aid wj_a_20 and the cid 1.
        Application app = RuntimeEnvironment.getApplication();
        // getInternalMutablePackageInfo changes the package manager's own record, so the new
        // FuseSdkImpl reads this meta-data rather than a copy of it.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putString(HumeUtils.META_DATA_KEY, "wf_wj_a_20_1");
        // The PackageInfo singleton is overwritten, so the assertions below read the values the
        // constructor derived from the channel string.
        new FuseSdkImpl(app);
        assertEquals("232", PackageInfo.getInstance().formId);
        assertEquals("wj_a_20", PackageInfo.getInstance().aid);
        assertEquals("1", String.valueOf(PackageInfo.getInstance().channelId));
    }
}

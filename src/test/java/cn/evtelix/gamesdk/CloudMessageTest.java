/*
 * Builds FuseSdkImpl twice in one Robolectric test, first with CloudGroup.is_cloud "0" and then
 * with "1", and drives each side against CloudMessageLink. CloudMessageLink records what a side
 * sends and lets the test deliver a message as if it came from the peer. Asserting on AppLog
 * events and on the sent message types shows which actions a side reports itself and which it
 * forwards.
 */
package cn.evtelix.gamesdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.bytedance.applog.AppLog;
import com.evtelix.stub.CloudMessageLink;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import cn.evtelix.gamesdk.base.entity.CloudMsgType;
import cn.evtelix.gamesdk.base.entity.GameRoleInfo;
import cn.evtelix.gamesdk.base.utils.HlConfigUtils;
import cn.evtelix.gamesdk.fuse.FuseSdkImpl;

/**
 * A cloud-gaming package (cid 249), each side built as FuseManager builds the fuse layer; its own
 * JVM because a cid-249 fuse layer changes the process-wide package state.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudMessageTest {

    /**
     * Both sides share one process and one settings object, so the order of steps below matters.
     */
    @Test
    public void localAndCloudSidesTalkOverTheLink() throws Exception {
        SdkTestEnv.start();
        Application app = RuntimeEnvironment.getApplication();
        Properties settings = HlConfigUtils.getInstance(app).getProperties();
        // cid 249 and is_cloud "0" must be set before the first FuseSdkImpl is built.
        settings.setProperty("cid", "249");
        settings.setProperty("CloudGroup.is_cloud", "0");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // AppLog is reset so only the register delivered below is counted.
        AppLog.reset();

        // the player's app: the cloud's register is reported by this package's tracker (232);
        // a re-login started here goes to the cloud
        CloudMessageLink.reset();
        FuseSdkImpl local = new FuseSdkImpl(app);
        // isCloud follows the is_cloud setting as it was at construction.
        assertFalse(local.isCloud());
        local.onResume(game);
        CloudMessageLink.deliverFromPeer(CloudMsgType.REGISTER_REPORT.getType(), "");
        // idle runs the queued work, so the delivered message has been handled before the
        // assertion.
        SdkTestEnv.idle();
        assertEquals(asList("register"), AppLog.events);
        local.reLogin(game);
        // The re-login is sent over the link as RE_LOGIN, not handled on this side.
        assertEquals(asList(CloudMsgType.RE_LOGIN.getType()), sentTypes());

        // the cloud side: role and register go to the local app; the local app's init data arrives
        settings.setProperty("CloudGroup.is_cloud", "1");
        // Reset so sent() holds only the cloud side's messages.
        CloudMessageLink.reset();
        FuseSdkImpl cloud = new FuseSdkImpl(app);
        assertTrue(cloud.isCloud());
        GameRoleInfo role = new GameRoleInfo();
        role.setRoleId("role-7");
        role.setRoleName("云上勇者");
        cloud.roleCreate(game, role);
        cloud.registerReport(game);
        // Both calls are forwarded in call order, with no local report.
        assertEquals(asList(CloudMsgType.ROLE_CREATE.getType(), CloudMsgType.REGISTER_REPORT.getType()), sentTypes());
        // The first sent message is JSON carrying the role id it was given.
        assertEquals("role-7", new JSONObject(CloudMessageLink.sent().get(0).msg).getString("roleId"));
        CloudMessageLink.deliverFromPeer(CloudMsgType.INIT.getType(),
                "{\"union\":{\"init_notice\":{\"title\":\"云公告\",\"content\":\"欢迎\"}}}");
        SdkTestEnv.idle();
        // mInitBean is static, so the peer's INIT JSON is visible through the class.
        assertEquals("云公告", FuseSdkImpl.mInitBean.union.init_notice.title);
        // Still one register: the cloud side's registerReport went over the link and was not added
        // to AppLog.
        assertEquals(asList("register"), AppLog.events);
    }

    /**
     * Collects the types of sent messages in the order they were sent.
     */
    private static List<Integer> sentTypes() {
        List<Integer> types = new ArrayList<>();
        for (CloudMessageLink.Message m : CloudMessageLink.sent()) {
            types.add(m.type);
        }
        return types;
    }
}

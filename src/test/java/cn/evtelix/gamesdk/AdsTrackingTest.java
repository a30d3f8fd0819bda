/*
 * Robolectric tests of the ad layer. The first test builds a PlatFormSdkImpl for each form id,
 * drives one shared lifecycle through it, and reads back what the GDTAction, BaiduAction and
 * AppLog classes recorded. The second test calls loadAdVideo against SdkTestEnv.server's fuse side
 * and RewardVideoAdNetwork, and collects every IAdLoadCallback call as one line of text in the
 * shared list ad. Helpers load and play clear that list and then wait for answers, so each
 * assertion sees only the calls made since.
 */
package cn.evtelix.gamesdk;

import static cn.evtelix.gamesdk.SdkTestEnv.server;
import static cn.evtelix.gamesdk.SdkTestEnv.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import com.baidu.mobads.action.BaiduAction;
import com.belvenor.jqgamesdk.example.ExampleGameActivity;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bytedance.applog.AppLog;
import com.evtelix.stub.RewardVideoAdNetwork;
import com.qq.gdt.action.GDTAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import cn.evtelix.core.entity.EventName;
import cn.evtelix.gamesdk.base.entity.GameAdInfo;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.inter.IAdLoadCallback;
import cn.evtelix.gamesdk.base.utils.HlConfigUtils;
import cn.evtelix.gamesdk.base.utils.ParamsUtils;
import cn.evtelix.gamesdk.impl.PlatFormSdkImpl;

/**
 * The ad-tracking adapter of each form id, and the rewarded video from the game's loadAdVideo.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTrackingTest {

    /** What the game's IAdLoadCallback got, one line a call. */
    private static final List<String> ad = new ArrayList<>();

    /**
     * Each pass changes form_id in the live settings, so ParamsUtils.getFormId returns that id and
     * PlatFormSdkImpl picks that id's adapter. All three adapters get the same calls, so each
     * recorder shows only its own adapter's reports.
     */
    @Test
    public void eachFormIdsAdapterReportsToItsTracker() throws Exception {
        SdkTestEnv.start();
        Application app = RuntimeEnvironment.getApplication();
        // The test edits this Properties object in place, and ParamsUtils.getFormId reads it
        // below.
        Properties settings = HlConfigUtils.getInstance(app).getProperties();
        String shipped = settings.getProperty("form_id");
        // The recorders are static, so they are reset here to hold only this test's calls.
        GDTAction.reset();
        BaiduAction.reset();
        AppLog.reset();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GameChargeInfo charge = new GameChargeInfo();
        charge.setOrderId("ord-1");
        // 1999 is passed through unchanged to GDTAction and BaiduAction, and appears as 19 in
        // AppLog.
        charge.setAmount(1999);
        charge.setProductName("钻石");
        try {
            for (String formId : new String[]{"230", "231", "232"}) { // as FuseSdkImpl drives the package's adapter
                settings.setProperty("form_id", formId);
                PlatFormSdkImpl tracker = new PlatFormSdkImpl(app, ParamsUtils.getFormId(app));
                tracker.initApplication(app);
                tracker.login(game);
                tracker.onResume(game);
                tracker.registerReport(game, "");
                tracker.charge(game, charge);
                tracker.onPause(game);
                // Request code 9 with one granted permission; the Integer[] reaches BaiduAction as
                // the int[] checked below.
                tracker.onRequestPermissionsResult(game, 9, new String[]{Manifest.permission.READ_PHONE_STATE},
                        new Integer[]{PackageManager.PERMISSION_GRANTED});
            }
        } finally {
            // Restored even on failure, so later tests see the shipped form_id.
            settings.setProperty("form_id", shipped);
        }
        // 230 GDT: the GdtGroup keys, the cid as channel; each report once, none of the others'
        assertEquals(asList("10001", "gdt-secret", "1"), asList(GDTAction.userActionSetId, GDTAction.appSecretKey, GDTAction.channel));
        // login, registerReport and charge map to these three types in call order, so index 2 is
        // the purchase.
        assertEquals(asList("START_APP", "REGISTER", "PURCHASE"), GDTAction.actionTypes);
        assertEquals(1999, GDTAction.actionParams.get(2).getInt("value"));
        // 231 Baidu: the BaiduGroup keys, the device's OAID, privacy allowed at login, permission results
        assertEquals(20001L, BaiduAction.appId);
        assertEquals("baidu-secret", BaiduAction.appSecret);
        // The OAID is whatever the last MdidSdkHelper supplier returned.
        assertEquals(MdidSdkHelper.lastSupplier.getOAID(), BaiduAction.oaid);
        assertEquals(1, BaiduAction.privacyStatus);
        // Baidu records no start action, so its purchase is at index 1.
        assertEquals(asList("REGISTER", "PURCHASE"), BaiduAction.actionTypes);
        assertEquals(1999, BaiduAction.actionParams.get(1).getInt("purchase_money"));
        assertEquals(1, BaiduAction.permissionResultCount);
        assertArrayEquals(new int[]{PackageManager.PERMISSION_GRANTED}, BaiduAction.lastGrantResults);
        // 232 TikTok: AppLog with the ToutiaoGroup key, purchase in yuan, pages; its log lines become events
        assertEquals(asList("30001", "1"), asList(AppLog.config.appId, AppLog.config.channel));
        assertEquals(asList("register", "purchase"), AppLog.events);
        // 1999 becomes 19 by integer division by 100, so the 99 is dropped.
        assertEquals(19, AppLog.eventParams.get(1).getInt("currency_amount"));
        assertEquals("ord-1", AppLog.eventParams.get(1).getString("content_id"));
        // Pages are named by the activity's simple class name, here a plain Activity.
        assertEquals(asList("resume:Activity", "pause:Activity"), AppLog.pages);
        // These events reach server.evtelix off the test thread, hence the wait.
        waitFor("TikTok events", () -> server.evtelix.eventNames().containsAll(asList(EventName.TIK_TOK_PRE_REGISTER.getName(),
                EventName.TIK_TOK_SAVE_REGISTER.getName(), EventName.TIK_TOK_PURCHASE.getName())));
    }

    /**
     * Walks loadAdVideo through its refusals, a load failure, one rewarded play, and one play
     * whose reward the server will not log.
     */
    @Test
    public void rewardedVideoChecksThenRewardOnlyAfterTheServerLoggedIt() {
        SdkTestEnv.start();
        // The config is saved before it is cleared, so it can be put back later.
        List<Map<String, Object>> config = server.fuse.adConfig();
        server.fuse.clearAdConfig(); // init finds no ad config
        ExampleGameActivity game = SdkTestEnv.initGame();
        // Before any player has logged in, the very first answer is this error with code -1.
        assertEquals("onAdLoadError -1 请先登录再加载广告", load(game, adInfo("r1", "勇者", "s1", "sig")));
        SdkTestEnv.registerNewPlayer(game);
        // Each of these calls blanks exactly one field, and each blank field gets its own -1
        // message.
        assertEquals("onAdLoadError -1 缺少roleId", load(game, adInfo("", "勇者", "s1", "sig")));
        assertEquals("onAdLoadError -1 缺少roleName", load(game, adInfo("r1", "", "s1", "sig")));
        assertEquals("onAdLoadError -1 缺少serverId", load(game, adInfo("r1", "勇者", "", "sig")));
        assertEquals("onAdLoadError -1 缺少签名", load(game, adInfo("r1", "勇者", "s1", "")));
        // none yet: this call fetches the config again, the next one plays
        for (Map<String, Object> position : config) {
            server.fuse.addAdConfig(position);
        }
        assertEquals("onAdLoadError -1 广告配置为空", load(game, adInfo("r1", "勇者", "s1", "sig")));
        // The network starts in the background from the refetched config.
        waitFor("the network started from the config", () -> "stub-ad-app".equals(RewardVideoAdNetwork.getAppId()));

        RewardVideoAdNetwork.failNextLoad(3001, "no fill");
        // The network's own code and message reach onAdLoadError unchanged.
        assertEquals("onAdLoadError 3001 no fill", load(game, adInfo("r1", "勇者", "s1", "sig")));
        RewardVideoAdNetwork.Ad video = play(game);
        assertEquals("reward_video_1", video.positionId);
        // The current log count, so adLog looks only at entries from this play.
        int logs = server.fuse.adLogs().size();
        video.click();
        video.complete();
        video.reward();
        // Click and complete are reported at once; reward() has not produced onAdReward yet.
        assertEquals(asList("onAdClick reward_video_1", "onPlayComplete reward_video_1"), ad);
        // The reward arrives only after the server has logged the show.
        waitFor("reward", () -> ad.contains("onAdReward reward_video_1"));
        Map<String, String> show = adLog("show", logs);
        // The show log carries the role, server and sign from adInfo, plus the current user id.
        assertEquals(asList("r1", "s1", "sig", EvtelixPlaySdk.getInstance().getCurrentUserId()),
                asList(show.get("role_id"), show.get("server_id"), show.get("sign"), show.get("user_id")));
        waitFor("click logged", () -> adLog("click", logs) != null);
        video.close();
        // Close is the last callback of this play.
        assertEquals("onAdClose reward_video_1", ad.get(ad.size() - 1));

        // the server does not log it (the position was withdrawn): no reward
        RewardVideoAdNetwork.Ad second = play(game);
        // The config is cleared after the video is shown but before the reward, so the server
        // refuses to log it.
        server.fuse.clearAdConfig();
        second.reward();
        waitFor("reward refused", () -> ad.contains("onAdRewardError 广告位不存在"));
        // A refused log means onAdRewardError and never onAdReward.
        assertFalse(ad.contains("onAdReward reward_video_1"));
    }

    /** The server's ad log of the kind (show/click) after the first skip ones, or null. */
    private static Map<String, String> adLog(String kind, int skip) {
        List<Map<String, String>> logged = server.fuse.adLogs();
        // subList starts after the first skip entries and throws if skip is larger than the list.
        for (Map<String, String> log : logged.subList(skip, logged.size())) {
            if (kind.equals(log.get("lg_adopen"))) {
                return log;
            }
        }
        return null;
    }

    private static RewardVideoAdNetwork.Ad play(Activity game) {
        // The previous ad is kept so the wait below can tell a new ad apart by identity.
        RewardVideoAdNetwork.Ad before = RewardVideoAdNetwork.lastAd();
        ad.clear();
        EvtelixPlaySdk.getInstance().loadAdVideo(game, adInfo("r1", "勇者", "s1", "sig"), callback);
        waitFor("video shown", () -> RewardVideoAdNetwork.lastAd() != before && RewardVideoAdNetwork.lastAd().isShown());
        // A video that is shown has caused no callback yet.
        assertTrue(ad.isEmpty());
        return RewardVideoAdNetwork.lastAd();
    }

    /** Asks for a video and returns the first answer. */
    private static String load(Activity game, GameAdInfo info) {
        // Clearing first makes ad.get(0) this call's first answer; later callbacks may still be
        // appended after it.
        ad.clear();
        EvtelixPlaySdk.getInstance().loadAdVideo(game, info, callback);
        waitFor("ad answer", () -> !ad.isEmpty());
        return ad.get(0);
    }

    private static GameAdInfo adInfo(String roleId, String roleName, String serverId, String sign) {
        GameAdInfo info = new GameAdInfo();
        info.setRoleId(roleId);
        info.setRoleName(roleName);
        // Role level is always "10", while the other fields come from the caller so the checks can
        // be hit one by one.
        info.setRoleLevel("10");
        info.setServerId(serverId);
        info.setSign(sign);
        return info;
    }

    /**
     * Each method appends one line, its name followed by its arguments, to ad.
     */
    private static final IAdLoadCallback callback = new IAdLoadCallback() {
        @Override
        public void onAdLoadError(int code, String msg) {
            ad.add("onAdLoadError " + code + " " + msg);
        }

        @Override
        public void onAdClick(String positionId) {
            ad.add("onAdClick " + positionId);
        }

        @Override
        public void onPlayComplete(String positionId) {
            ad.add("onPlayComplete " + positionId);
        }

        @Override
        public void onAdClose(String positionId) {
            ad.add("onAdClose " + positionId);
        }

        @Override
        public void onAdReward(String positionId) {
            ad.add("onAdReward " + positionId);
        }

        @Override
        public void onAdRewardError(String msg) {
            ad.add("onAdRewardError " + msg);
        }
    };
}

/*
 * Connects the host game framework's hooks to the Baidu action-reporting library. initApplication
 * picks one of two device-id helpers and has it pass any id it reports to the library. It then
 * reads the app id and secret from the BaiduGroup config section and starts the library.
 * registerReport and charge log REGISTER and PURCHASE actions, and login sets the library's
 * privacy status. init does no setup and only reports success through the callback, and most
 * lifecycle hooks are empty.
 */
package cn.evtelix.toufang;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import cn.evtelix.core.entity.BackLoginInfo;
import cn.evtelix.gamesdk.OaidHelper;
import cn.evtelix.gamesdk.base.entity.DevicesInfo;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameInitInfo;
import cn.evtelix.gamesdk.base.inter.AppIdsUpdater;
import cn.evtelix.gamesdk.base.inter.IActivityCycle;
import cn.evtelix.gamesdk.base.inter.IApplication;
import cn.evtelix.gamesdk.base.inter.IFuse;
import cn.evtelix.gamesdk.base.inter.IToufang;
import cn.evtelix.gamesdk.base.inter.ImplCallback;
import cn.evtelix.gamesdk.base.utils.HlConfigUtils;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.msa1013.Oaid1013Helper;

import com.baidu.mobads.action.BaiduAction;

import org.json.JSONObject;

public class FuseSdkBaidu implements IFuse, IApplication, IActivityCycle, IToufang {
    /**
     * Prefix for every Logger line this class writes.
     */
    private String TAG = FuseSdkBaidu.class.getSimpleName();

    private static final String CHANNEL_NAME = "Baidu";
    private static final String CHANNEL_VERSION = "1.8";

    private Activity mActivity;
    private ImplCallback mImplCallback;

    @Override
    public boolean hasExitView(Activity activity) {
        // Always answers true, so callers are told an exit view exists; showExitView itself only
        // records the activity.
        mActivity = activity;
        return true;
    }

    @Override
    public void reLogin(Activity activity) {

    }

    @Override
    public void charge(Activity activity, GameChargeInfo info) {
        try {
            JSONObject object = new JSONObject();
            // The amount goes in exactly as getAmount returns it, with no unit conversion, whereas
            // the TikTok adapter divides by 100 before reporting.
            object.put("purchase_money", info.getAmount());
            BaiduAction.logAction("PURCHASE", object);
            Logger.i(TAG + " ：charge");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init(Activity activity, GameInitInfo info, ImplCallback callback) {
        mActivity = activity;
        mImplCallback = callback;
        // Success code 0 is reported at once because the library was already set up in
        // initApplication.
        mImplCallback.onInitFinish(0, "初始化成功");
    }

    @Override
    public void attachBaseContext(Application application, Context context) {

    }

    @Override
    public void initApplication(Application application) {
        try {
            try {
                //判断是否存在module
                Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
                OaidHelper.getInstance().getDeviceIds(application, new AppIdsUpdater() {
                    @Override
                    public void onOAID(DevicesInfo devicesInfo) {
                        // Whenever the helper reports device ids, the oaid is handed to the
                        // library; the two branches differ only in which helper supplies it.
                        BaiduAction.setOaid(devicesInfo.oaid);
                    }
                });
            } catch (ClassNotFoundException e) {
                Oaid1013Helper.getInstance().getDeviceIds(application, new AppIdsUpdater() {
                    @Override
                    public void onOAID(DevicesInfo devicesInfo) {
                        BaiduAction.setOaid(devicesInfo.oaid);
                    }
                });
            }
            String appId = HlConfigUtils.getInstance(application).readProperties("BaiduGroup", "baidu_appId");
            String appSecret = HlConfigUtils.getInstance(application).readProperties("BaiduGroup", "baidu_appSecret");
            long aid = 0;
            // A null or empty appId leaves aid at 0. A non-numeric one throws
            // NumberFormatException, which the outer catch absorbs, so BaiduAction.init is never
            // reached.
            if (!TextUtils.isEmpty(appId)) aid = Long.parseLong(appId);
            BaiduAction.init(application, aid, appSecret);
            Logger.i(TAG + " ：initApplication");
            BaiduAction.setActivateInterval(application, 7);
            // 设置日志
            BaiduAction.setPrintLog(true);
        } catch (Exception e) {
            // This catch covers config reading, id parsing and library setup. A failure only
            // prints a trace, and later REGISTER or PURCHASE logs may then run against a library
            // that was never initialised.
            e.printStackTrace();
        }
    }

    @Override
    public void registerReport(Context context, String extra) {
        BaiduAction.logAction("REGISTER");
        Logger.i(TAG + " ：registerReport");
    }

    @Override
    public void setPrePayOrderInfo(GameChargeInfo info) {

    }

    @Override
    public String getUserId() {
        // The user id comes from the shared BackLoginInfo singleton, not from state held in this
        // adapter.
        return BackLoginInfo.getInstance().userId;
    }

    @Override
    public void login(Activity activity) {
        mActivity = activity;
        // Each login sets status 1, and nothing in this class ever sets a different status
        // afterwards.
        BaiduAction.setPrivacyStatus(1); // 1 允许使用私密数据
    }



    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // The permission result is passed to the library unchanged; the activity argument is not
        // used.
        BaiduAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public String getChannelName() {
        return CHANNEL_NAME;
    }

    @Override
    public String getChannelVersion() {
        return CHANNEL_VERSION;
    }

    @Override
    public void showExitView(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onReStart(Activity activity) {

    }

}

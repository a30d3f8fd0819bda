/*
 * Connects the host game framework's hooks to the ByteDance AppLog and GameReportHelper libraries.
 * initApplication builds an InitConfig from the ToutiaoGroup app id and the channel id. It also
 * installs a logger that scans each library log line and forwards register and purchase lines to
 * RequestEvtelix as events. registerReport sends a pre-register event to that endpoint and a
 * register event to the library, and charge reports the purchase amount divided by 100. onResume
 * and onPause forward to AppLog, and unlike the other two adapters this class keeps no activity or
 * callback fields.
 */
package cn.evtelix.toufang;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import cn.evtelix.core.entity.BackLoginInfo;
import cn.evtelix.core.entity.EventName;
import cn.evtelix.core.entity.ResultInfo;
import cn.evtelix.core.inter.IRequestCallback;
import cn.evtelix.core.nat.RequestEvtelix;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameInitInfo;
import cn.evtelix.gamesdk.base.inter.IActivityCycle;
import cn.evtelix.gamesdk.base.inter.IApplication;
import cn.evtelix.gamesdk.base.inter.IFuse;
import cn.evtelix.gamesdk.base.inter.IToufang;
import cn.evtelix.gamesdk.base.inter.ImplCallback;
import cn.evtelix.gamesdk.base.utils.HlConfigUtils;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.base.utils.ParamsUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;

public class FuseSdkTikTok implements IFuse, IApplication, IActivityCycle, IToufang {
    private final String TAG = FuseSdkTikTok.class.getSimpleName();

    private static final String CHANNEL_NAME = "TikTok";
    private static final String CHANNEL_VERSION = "5.3.0";

    @Override
    public boolean hasExitView(Activity activity) {
        // Always answers true, while showExitView does nothing.
        return true;
    }

    @Override
    public void reLogin(Activity activity) {

    }

    @Override
    public void charge(Activity activity, GameChargeInfo info) {
        int yuan;
        // The zero branch gives the same result as the division. Integer division truncates, so
        // for example 1999 becomes 19 and the remaining 99 is dropped.
        if (info.getAmount() == 0) {
            yuan = 0;
        } else {
            yuan = info.getAmount() / 100;
        }
        // The fixed arguments are "gift", a quantity of 1, "H5", "¥" and true; the product name
        // and order id come straight from info.
        GameReportHelper.onEventPurchase("gift", info.getProductName(), info.getOrderId(), 1, "H5", "¥", true, yuan);
        Logger.i(TAG + " ：charge " + yuan);
    }

    @Override
    public void init(Activity activity, GameInitInfo info, ImplCallback callback) {
        // Success is reported immediately because the library is set up in initApplication; a null
        // callback would throw NullPointerException.
        callback.onInitFinish(0, "初始化成功");
    }

    @Override
    public void attachBaseContext(Application application, Context context) {

    }

    @Override
    public void registerReport(Context context, String extra) {
        // The pre-register event goes to RequestEvtelix with an empty value before the library's
        // own register call.
        pushEvent(context, EventName.TIK_TOK_PRE_REGISTER.getName(), "");
        GameReportHelper.onEventRegister("evtelix", true);
        Logger.i(TAG + " ：registerReport");
    }

    @Override
    public void setPrePayOrderInfo(GameChargeInfo info) {

    }

    @Override
    public void initApplication(Application application) {
        String appId = HlConfigUtils.getInstance(application).readProperties("ToutiaoGroup", "toutiao_appId");
        Logger.e("----initApplication");

        // The numeric channel id becomes the channel string for InitConfig.
        InitConfig initConfig = new InitConfig(appId, String.valueOf(ParamsUtils.getCid(application)));

        initConfig.setUriConfig(0);

        initConfig.setLogger(new ILogger() {
            @Override
            public void log(String s, Throwable throwable) {
                //过滤注册成功和支付的日志并上报
                Log.i("--FuseSdkTikTok", s);
                // A line must contain both "register" and "save," to count as a saved
                // registration. The two checks are independent, so a line that also contains
                // "purchase" sends two events.
                if (s.contains("register") && s.contains("save,")) {
                    pushEvent(application, EventName.TIK_TOK_SAVE_REGISTER.getName(), s);
                }

                // The whole log line becomes the event value, so the backend receives the
                // library's raw text.
                if (s.contains("purchase")) {
                    pushEvent(application, EventName.TIK_TOK_PURCHASE.getName(), s);
                }

            }
        });
        initConfig.setEnablePlay(true);

        initConfig.setAbEnable(false);

        initConfig.setAutoStart(true);
        AppLog.init(application, initConfig);
        Logger.i(TAG + " ：initApplication");
        // The channel read here is only logged and is not otherwise used.
        String channel = HumeUtils.getChannel(application);
        Logger.i(TAG + " " + "HumeUtils channel:" + channel);
    }

    @Override
    public String getUserId() {
        return BackLoginInfo.getInstance().userId;
    }

    @Override
    public void login(Activity activity) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    private void pushEvent(Context context, String eventName, String value) {
        // The response only produces a log line; resultInfo is not inspected, so this method
        // behaves the same whether the event succeeds or fails.
        RequestEvtelix.event(context, eventName, value, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                Logger.i("tiktok 事件上报");
            }
        });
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
        // Resume and pause are forwarded to AppLog with the current activity, and the other
        // lifecycle hooks are empty.
        AppLog.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        AppLog.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onReStart(Activity activity) {

    }

}

/*
 * Connects the host game framework's hooks to the GDT action library. initApplication starts the
 * library with a user id and secret key from the GdtGroup config section and the channel id.
 * onResume logs START_APP, while registerReport and charge log REGISTER and PURCHASE actions. init
 * only reports success through the callback, and the remaining hooks are empty or only record the
 * activity.
 */
package cn.evtelix.toufang;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;

import cn.evtelix.core.entity.BackLoginInfo;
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

import com.qq.gdt.action.GDTAction;

import org.json.JSONException;
import org.json.JSONObject;

public class FuseSdkGDT implements IFuse, IApplication, IActivityCycle, IToufang {
    private String TAG = FuseSdkGDT.class.getSimpleName();

    private static final String CHANNEL_NAME = "GDT";
    private static final String CHANNEL_VERSION = "1.6.10";

    private Activity mActivity;
    private ImplCallback mImplCallback;

    @Override
    public void init(Activity activity, GameInitInfo info, ImplCallback callback) {
        mActivity = activity;
        mImplCallback = callback;
        // The callback is used without a null check, so a null callback throws
        // NullPointerException here.
        mImplCallback.onInitFinish(0, "初始化成功");
    }

    @Override
    public void login(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void reLogin(Activity activity) {
        //不实现
    }

    @Override
    public void onResume(Activity activity) {
        // This runs on every resume, not only the first launch, so each return to the foreground
        // logs another START_APP.
        GDTAction.logAction("START_APP");
    }

    @Override
    public void registerReport(Context context, String extra) {
        GDTAction.logAction("REGISTER");
        Logger.i(TAG + " ：registerReport");
    }

    @Override
    public void setPrePayOrderInfo(GameChargeInfo info) {
        //不实现
    }

    @Override
    public void charge(Activity activity, GameChargeInfo info) {
        try {
            JSONObject object = new JSONObject();
            // value is the amount exactly as getAmount returns it, and name is the device model
            // from Build.MODEL, not the product name.
            object.put("value", info.getAmount());
            object.put("name", Build.MODEL);
            GDTAction.logAction("PURCHASE", object);
            Logger.i(TAG + " ：charge");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getUserId() {
        return BackLoginInfo.getInstance().userId;
    }

    @Override
    public boolean hasExitView(Activity activity) {
        // Always answers true; showExitView only records the activity.
        mActivity = activity;
        return true;
    }

    @Override
    public void showExitView(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void attachBaseContext(Application application, Context context) {

    }

    @Override
    public void initApplication(Application application) {
        // The channel id is turned into text by concatenating it with "". Nothing here is inside a
        // try block, so any exception from config reading or GDTAction.init reaches the caller.
        GDTAction.init(application, HlConfigUtils.getInstance(application).readProperties("GdtGroup", "gdt_userId"),
                HlConfigUtils.getInstance(application).readProperties("GdtGroup", "gdt_appSecretKey"), ParamsUtils.getCid(application) + "");
        Logger.i(TAG + " ：initApplication");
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
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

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

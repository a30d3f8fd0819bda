/*
 * Adapts the Evtelix core SDK to the fuse interfaces: game calls and activity lifecycle events are
 * forwarded to the EvtelixCoreSdk singleton, and device ids come from Oaid1013Helper. init
 * registers one EvtelixCallback whose methods turn core results into ImplCallback events. Login
 * results arrive as a JSON string and are reduced to a token and an optional registration flag
 * before reaching the game. Lifecycle hooks also record the latest activity in mActivity.
 */
package cn.evtelix.gamesdk.impl.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import cn.evtelix.core.EvtelixCoreSdk;
import cn.evtelix.core.entity.SdkInitInfo;
import cn.evtelix.core.impl.EvtelixSdkImplCallback;
import cn.evtelix.core.inter.EvtelixCallback;
import cn.evtelix.gamesdk.base.entity.DevicesInfo;
import cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameInitInfo;
import cn.evtelix.gamesdk.base.entity.GameRoleInfo;
import cn.evtelix.gamesdk.base.inter.AppIdsUpdater;
import cn.evtelix.gamesdk.base.inter.IActivityCycle;
import cn.evtelix.gamesdk.base.inter.IDevices;
import cn.evtelix.gamesdk.base.inter.IDevicesCallBack;
import cn.evtelix.gamesdk.base.inter.IFuse;
import cn.evtelix.gamesdk.base.inter.IEvtelix;
import cn.evtelix.gamesdk.base.inter.IRole;
import cn.evtelix.gamesdk.base.inter.ImplCallback;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.msa1013.Oaid1013Helper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * Channel adapter that forwards game SDK calls to the EvtelixCoreSdk singleton. Role and order
 * hooks here are left empty.
 */
public class FuseSdkEvtelix implements IFuse, IRole, IActivityCycle, IDevices, IEvtelix {
    /**
     * Returned by getChannelName and getChannelVersion; these values identify this adapter to its
     * callers.
     */
    private final static String CHANNEL_NAME = "evtelix";
    private final static String CHANNEL_VERSION = "1.0.1";

    /**
     * Written by onStart, onResume, onPause, onReStart and onStop, but not by onDestroy, so after
     * destroy it still refers to the last activity seen.
     */
    private Activity mActivity;

    public FuseSdkEvtelix() {
    }


    @Override
    public void charge(Activity activity, GameChargeInfo gameChargeInfo) {
        EvtelixCoreSdk.getInstance().pay(activity, gameChargeInfo);
    }

    @Override
    public void getAaid(Context context, final IDevicesCallBack callBack) {
        // getAaid, getOaid and getVaid share the same body. Whichever one is called, the callback
        // gets all three ids from one getDeviceIds result, and a null callBack makes the result be
        // dropped.
        Oaid1013Helper.getInstance().getDeviceIds(context, new AppIdsUpdater() {
            @Override
            public void onOAID(DevicesInfo deviceInfo) {
                if (callBack != null) {
                    callBack.onGet(deviceInfo.oaid, deviceInfo.vaid, deviceInfo.aaid);
                }
            }
        });
    }

    @Override
    public void getOaid(Context context, final IDevicesCallBack callBack) {
        Oaid1013Helper.getInstance().getDeviceIds(context, new AppIdsUpdater() {
            @Override
            public void onOAID(DevicesInfo deviceInfo) {
                if (callBack != null) {
                    callBack.onGet(deviceInfo.oaid, deviceInfo.vaid, deviceInfo.aaid);
                }
            }
        });
    }

    @Override
    public String getUserId() {
        // Reads the shared FuseBackLoginInfo singleton, so the value is whatever was stored there
        // last.
        return FuseBackLoginInfo.getInstance().userId;
    }

    @Override
    public void getVaid(Context context, final IDevicesCallBack callBack) {
        Oaid1013Helper.getInstance().getDeviceIds(context, new AppIdsUpdater() {
            @Override
            public void onOAID(DevicesInfo deviceInfo) {
                if (callBack != null) {
                    callBack.onGet(deviceInfo.oaid, deviceInfo.vaid, deviceInfo.aaid);
                }
            }
        });
    }

    @Override
    public void init(Activity activity, GameInitInfo gameInitInfo, final ImplCallback implCallback) {
        Logger.d("FuseSdkEvtelix init ...");
        // Only orientation and float position are copied from the game's init info into the core
        // SDK's init info.
        SdkInitInfo sdkInitInfo = new SdkInitInfo();
        sdkInitInfo.setLandscape(gameInitInfo.isLandscape());
        sdkInitInfo.setFloatPosition(gameInitInfo.getFloatPosition());
        EvtelixCoreSdk.getInstance().init(activity, sdkInitInfo, new EvtelixCallback() {
            @Override
            public void initOnFinish(int code, String msg) {
                // None of these callback methods checks implCallback for null, so init must be
                // given a non-null ImplCallback.
                implCallback.onInitFinish(code, msg);
            }

            @Override
            public void loginOnFinish(int code, String msg) {
                Logger.d("code "+ code + " result : " + msg);
                // Code 0 means success, and msg is then parsed as JSON. For example,
                // {"token":"abc","is_reg_user":1,"x":2} becomes {"token":"abc","is_reg_user":1},
                // and all other fields are dropped. If token is missing or msg is not valid JSON,
                // a JSONException is thrown and the game sees onLoginFail(-1, ...) instead of
                // success.
                if (code == 0) {
                    try {
                        JSONObject json = new JSONObject();
                        JSONObject sdkJsonInfo = new JSONObject(msg);
                        json.put("token", sdkJsonInfo.getString("token"));
                        // is_reg_user is optional and is copied only when present. getInt still
                        // throws if the value cannot be read as an int.
                        if (sdkJsonInfo.has("is_reg_user")) {
                            json.put("is_reg_user", sdkJsonInfo.getInt("is_reg_user"));
                        }
                        implCallback.onLoginSuccess(json, null, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        implCallback.onLoginFail(-1, "登录参数异常");
                    }
                } else {
                    // Failure codes and messages from the core SDK reach the game unchanged.
                    implCallback.onLoginFail(code, msg);
                }
            }

            @Override
            public void payOnFinish(int code, String msg) {
                implCallback.onPayFinish(code, msg);
            }

            @Override
            public void reLoginOnFinish(int code, String msg) {
                // A relogin reported by the core SDK is passed to the game as a float-window
                // relogin.
                implCallback.onReLoginByFloatWindow(code, msg);
            }

            @Override
            public void exitOnFinish(int code, String msg) {
                implCallback.onExitFinish(code, msg);
            }

            @Override
            public void registerReport(String data) {
                implCallback.registerReport(data);
            }
        }, true);

    }

    @Override
    public void initJLib(Context context) {
        try {
            // Reflection means this class compiles without JLibrary on the classpath. Any failure,
            // including a missing class or method, is logged and swallowed. InitEntry is invoked
            // as a static method, so the receiver is null, and its return value is only logged.
            Class<?> JLibrary = Class.forName("com.bun.miitmdid.core.JLibrary");
            Method InitEntry = JLibrary.getMethod("InitEntry", Context.class);
            Object status = InitEntry.invoke(null, context);
            Logger.i("initJLib status " + status);
        } catch (Exception e) {
            Logger.e("initJLib error " + e.getMessage());
        }
    }


    @Override
    public void login(Activity activity) {

        // 执行登录过程
        EvtelixCoreSdk.getInstance().login(activity);

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        EvtelixCoreSdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }


    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        EvtelixCoreSdk.getInstance().onConfigurationChanged(activity, newConfig);
    }

    @Override
    public void onDestroy(Activity activity) {
        EvtelixCoreSdk.getInstance().onDestroy(activity);
    }


    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        EvtelixCoreSdk.getInstance().onNewIntent(activity, intent);
    }

    @Override
    public void onPause(Activity activity) {
        this.mActivity = activity;
        EvtelixCoreSdk.getInstance().onPause(activity);

    }

    @Override
    public void onReStart(Activity activity) {
        this.mActivity = activity;
        EvtelixCoreSdk.getInstance().onReStart(activity);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        EvtelixCoreSdk.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }


    @Override
    public void onResume(Activity activity) {
        this.mActivity = activity;
        // The ImplCallback path always passes true here. The two-argument overload below lets a
        // caller turn off the float window.
        EvtelixCoreSdk.getInstance().onResume(activity, true);

    }

    @Override
    public void onStart(Activity activity) {
        this.mActivity = activity;
        EvtelixCoreSdk.getInstance().onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        this.mActivity = activity;
        EvtelixCoreSdk.getInstance().onStop(activity);
    }

    @Override
    public void reLogin(Activity activity) {
        // Relogin is done by logging out through EvtelixSdkImplCallback.
        EvtelixSdkImplCallback.logout(activity);
    }

    @Override
    public void roleCreate(Activity activity, GameRoleInfo gameRoleInfo) {

    }

    @Override
    public void roleLogin(Activity activity, GameRoleInfo gameRoleInfo) {

    }

    @Override
    public void roleUpgrade(Activity activity, GameRoleInfo gameRoleInfo) {


    }

    @Override
    public void showExitView(Activity activity) {
        EvtelixCoreSdk.getInstance().showExitView(activity);
    }

    @Override
    public void setPrePayOrderInfo(GameChargeInfo gameChargeInfo) {

    }

    @Override
    public void sysInitInfo(String data) {

        Logger.d("FuseSdkEvtelix sysInitInfo");
        EvtelixCoreSdk.getInstance().sysInitInfo(data);

    }

    /**
     * Not an interface override, so it is reachable only through a FuseSdkEvtelix reference; like
     * the one-argument form, it also records the activity.
     */
    public void onResume(Activity activity, boolean needShowFloatWindow) {
        this.mActivity = activity;
        EvtelixCoreSdk.getInstance().onResume(activity, needShowFloatWindow);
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
    public boolean hasExitView(Activity activity) {
        // Always true, so callers are expected to show the core SDK's exit view through
        // showExitView rather than their own.
        return true;
    }

}

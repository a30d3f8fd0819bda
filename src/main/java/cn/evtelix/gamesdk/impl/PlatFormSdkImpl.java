/*
 * Routes game SDK calls to one platform implementation, chosen by the form id fixed at
 * construction. Each method looks up the IFuse in PlatformGenerator.map again on every call, so no
 * platform reference is cached here. Calls that every IFuse declares (charge, init, login,
 * reLogin, onDestroy) need only a null check. Optional capabilities (IApplication, IActivityCycle,
 * IToufang) are reached through instanceof, so a platform receives only the hooks whose interface
 * it implements.
 */
package cn.evtelix.gamesdk.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameInitInfo;
import cn.evtelix.gamesdk.base.inter.IActivityCycle;
import cn.evtelix.gamesdk.base.inter.IApplication;
import cn.evtelix.gamesdk.base.inter.IFuse;
import cn.evtelix.gamesdk.base.inter.IToufang;
import cn.evtelix.gamesdk.base.inter.ImplCallback;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.support.IntegerUtils;

/**
 * 针对多平台的sdk代理
 */
public class PlatFormSdkImpl {

    /**
     * Prefix used only by the constructor's log line.
     */
    private String TAG = "PlatFormSdkImpl";

    /**
     * Key into PlatformGenerator.map. It is set once in the constructor and never reassigned, so
     * every call goes to the same platform.
     */
    private int currentPkgFormId;

    /**
     * Builds the platform instances up front so that later lookups can find them. If formId has
     * no entry in the map, every method here quietly does nothing.
     */
    public PlatFormSdkImpl(Context context, int formId) {

        this.currentPkgFormId = formId;

        Logger.d(TAG + ' ' + "new ");
        // 将平台实例集中初始化
        PlatformGenerator.getAllPlatformInstance();

    }

    public void attachBaseContext(Application app, Context context) {

        // instanceof is false for null, so this one test skips both a missing map entry and a
        // platform that does not implement IApplication.
        IFuse pf = PlatformGenerator.map.get(currentPkgFormId);

        if (pf instanceof IApplication) {

            ((IApplication) pf).attachBaseContext(app, context);

        }

    }


    public void charge(Activity activity, GameChargeInfo gameChargeInfo) {

        // String concatenation uses gameChargeInfo's toString, and a null argument is logged as
        // "null" rather than throwing.
        Logger.i("：charge" + gameChargeInfo);

        // 充值
        IFuse pf = PlatformGenerator.map.get(currentPkgFormId);

        if (pf != null) {
            pf.charge(activity, gameChargeInfo);
        }

    }

    public void init(Activity activity, GameInitInfo gameInitInfo, ImplCallback implCallback) {


        // 初始化
        IFuse pf = PlatformGenerator.map.get(currentPkgFormId);

        if (pf != null) {
            pf.init(activity, gameInitInfo, implCallback);
        }

    }

    public void initApplication(Application application) {

        // 初始化sdk
        IFuse pf = PlatformGenerator.map.get(currentPkgFormId);

        if (pf instanceof IApplication) {

            ((IApplication) pf).initApplication(application);

        }

    }


    public void login(Activity activity) {

        // 登录
        IFuse pf = PlatformGenerator.map.get(currentPkgFormId);

        if (pf != null) {
            pf.login(activity);
        }

    }


    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        IFuse pf = PlatformGenerator.map.get(currentPkgFormId);

        if (pf instanceof IActivityCycle) {

            ((IActivityCycle) pf).onActivityResult(activity, requestCode, resultCode, data);

        }

    }

    /**
     * onDestroy is part of IFuse itself, so unlike the other lifecycle hooks it needs only a null
     * check, not IActivityCycle.
     */
    public void onDestroy(Activity activity) {

        // 销毁生命周期
        IFuse pf = PlatformGenerator.map.get(currentPkgFormId);

        if (pf != null) {
            pf.onDestroy(activity);
        }

    }

    public void onPause(Activity activity) {

        // 暂停生命周期
        IFuse pf = PlatformGenerator.map.get(currentPkgFormId);

        if (pf instanceof IActivityCycle) {

            ((IActivityCycle) pf).onPause(activity);

        }

    }


    public void onReStart(Activity activity) {

        IFuse pf = PlatformGenerator.map.get(currentPkgFormId);

        if (pf instanceof IActivityCycle) {

            ((IActivityCycle) pf).onReStart(activity);

        }

    }


    /**
     * requestCode and grantResults arrive boxed. IActivityCycle takes int and int[], so
     * requestCode is auto-unboxed and grantResults is converted through
     * IntegerUtils.integerArray2Int.
     */
    public void onRequestPermissionsResult(Activity activity, Integer requestCode, String[] permissions, Integer[] grantResults) {

        IFuse pf = PlatformGenerator.map.get(currentPkgFormId);

        if (pf instanceof IActivityCycle) {

            ((IActivityCycle) pf).onRequestPermissionsResult(activity, requestCode, permissions, IntegerUtils.integerArray2Int(grantResults));

        }

    }

    /**
     * For FuseSdkEvtelix this reaches the one-argument onResume, which always asks the core SDK to
     * show its float window.
     */
    public void onResume(Activity activity) {

        IFuse pf = PlatformGenerator.map.get(currentPkgFormId);

        if (pf instanceof IActivityCycle) {

            ((IActivityCycle) pf).onResume(activity);

        }

    }


    public void onStart(Activity activity) {

        IFuse pf = PlatformGenerator.map.get(currentPkgFormId);

        if (pf instanceof IActivityCycle) {

            ((IActivityCycle) pf).onStart(activity);

        }

    }

    public void onStop(Activity activity) {

        IFuse pf = PlatformGenerator.map.get(currentPkgFormId);

        if (pf instanceof IActivityCycle) {

            ((IActivityCycle) pf).onStop(activity);

        }

    }


    public void reLogin(Activity activity) {

        // 重新登录
        IFuse pf = PlatformGenerator.map.get(currentPkgFormId);

        if (pf != null) {
            pf.reLogin(activity);
        }

    }


    public void registerReport(Activity activity, String extra) {

        IFuse pf = PlatformGenerator.map.get(currentPkgFormId);

        // Only platforms implementing IToufang receive the report, and the extra string is passed
        // through unchanged.
        if (pf instanceof IToufang) {
            ((IToufang) pf).registerReport(activity, extra);
        }

    }

}

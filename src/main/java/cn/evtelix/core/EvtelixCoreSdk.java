package cn.evtelix.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import cn.evtelix.core.entity.SdkInitInfo;
import cn.evtelix.core.impl.EvtelixSdkImpl;
import cn.evtelix.core.inter.EvtelixCallback;
import cn.evtelix.core.utils.Logcat;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;

/**
 * The evtelix channel's entry (used by FuseSdkEvtelix): one instance, forwarding to
 * EvtelixSdkImpl.
 */
public class EvtelixCoreSdk {

    private static volatile EvtelixCoreSdk instance;

    /** Set by the fuse layer for a cloud-started game: the float center offers no account switch. */
    public boolean hideCenterSwitchAccount = false;

    private final EvtelixSdkImpl mImpl = new EvtelixSdkImpl();
    private SdkInitInfo mSdkInitInfo = new SdkInitInfo();

    private EvtelixCoreSdk() {
    }

    public static EvtelixCoreSdk getInstance() {
        if (instance == null) {
            synchronized (EvtelixCoreSdk.class) {
                if (instance == null) {
                    instance = new EvtelixCoreSdk();
                }
            }
        }
        return instance;
    }

    /** The host's init info (never null; defaults before init). */
    public SdkInitInfo getSdkInitInfo() {
        return mSdkInitInfo;
    }

    /**
     * Starts the core: the account callback, OneLogin, the debug log. The core is ready at once
     * (its server settings come later through sysInitInfo), so a started core reports 0.
     */
    public void init(Activity activity, SdkInitInfo sdkInitInfo, EvtelixCallback callback, boolean debug) {
        if (sdkInitInfo != null) {
            mSdkInitInfo = sdkInitInfo;
        }
        mImpl.init(activity, callback, debug);
        if (activity != null && callback != null && mImpl.mEvtelixSdkImplCallback != null) {
            Logcat.i("EvtelixCoreSdk init success");
            callback.initOnFinish(0, "初始化成功");
        }
    }

    /** The core's part of the fuse init answer (register_cfg, gm_cfg, buoy_cfg, policy URLs). */
    public void sysInitInfo(String initInfo) {
        mImpl.sysInitInfo(initInfo);
    }

    public void login(Activity activity) {
        mImpl.login(activity);
    }

    public void pay(Activity activity, GameChargeInfo chargeInfo) {
        mImpl.pay(activity, chargeInfo);
    }

    public void showExitView(Activity activity) {
        mImpl.showExitView(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mImpl.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        mImpl.onConfigurationChanged(activity, newConfig);
    }

    public void onDestroy(Activity activity) {
        mImpl.onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        mImpl.onNewIntent(activity, intent);
    }

    public void onPause(Activity activity) {
        mImpl.onPause(activity);
    }

    public void onReStart(Activity activity) {
        mImpl.onReStart(activity);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        mImpl.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onResume(Activity activity, boolean hasFocus) {
        mImpl.onResume(activity, hasFocus);
    }

    public void onStart(Activity activity) {
        mImpl.onStart(activity);
    }

    public void onStop(Activity activity) {
        mImpl.onStop(activity);
    }
}

/*
 * Forwards the game's calls to the one channel adapter picked in the constructor from the cid.
 * Before each call it checks which adapter interfaces the adapter implements. A missing adapter or
 * interface makes the call do nothing, or gives a failure answer where a result is due. Calls that
 * take an activity store it in mActivity, which the cloud messaging later hands out. For cloud
 * play, initCloud must run first: it fixes the side, opens the link and routes incoming messages
 * to the main thread, where onPeerMessage passes them to the callback registered for that side.
 */
package cn.evtelix.gamesdk.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.evtelix.gamesdk.base.entity.CloudMsgType;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameInitInfo;
import cn.evtelix.gamesdk.base.entity.GameRoleInfo;
import cn.evtelix.gamesdk.base.entity.ResultInfo;
import cn.evtelix.gamesdk.base.inter.CloudEventCallBack;
import cn.evtelix.gamesdk.base.inter.IActivityCycle;
import cn.evtelix.gamesdk.base.inter.IApplication;
import cn.evtelix.gamesdk.base.inter.IDevices;
import cn.evtelix.gamesdk.base.inter.IDevicesCallBack;
import cn.evtelix.gamesdk.base.inter.IEvtelix;
import cn.evtelix.gamesdk.base.inter.IFuse;
import cn.evtelix.gamesdk.base.inter.IRequestCallback;
import cn.evtelix.gamesdk.base.inter.IRole;
import cn.evtelix.gamesdk.base.inter.IWelcome;
import cn.evtelix.gamesdk.base.inter.ImplCallback;
import cn.evtelix.gamesdk.base.inter.NativeEventCallBack;
import cn.evtelix.gamesdk.base.utils.HlConfigUtils;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.impl.sdk.FuseSdkEvtelix;
import cn.evtelix.support.IntegerUtils;

import com.evtelix.stub.CloudMessageLink;
import com.google.gson.Gson;

/**
 * The channel adapter of the package's cid behind one face: each call goes to the adapter when it
 * implements the interface the call belongs to (IFuse, IApplication, IActivityCycle, IRole,
 * IDevices, IEvtelix). For the cloud-gaming channel (cid 249) it also carries the messages between
 * the local app and the cloud side (CloudMsgType) over the cloud message link; settings key
 * CloudGroup.is_cloud (1/true) marks the cloud side.
 */
public class PlatCidSdkImpl {

    /**
     * One value sets both how long the welcome fade lasts and when the fallback end fires, so the
     * two stay in step.
     */
    private static final long WELCOME_ANIM_MS = 1500;

    /**
     * Kept for the error answers of init and getOrderId, which name the cid.
     */
    private final int channelId;
    /**
     * Null when the cid has no adapter; cid 1 and 249 both get FuseSdkEvtelix.
     */
    private final IFuse mFuse;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The last activity handed in by initWelcomeActivity, init, login, reLogin, onStart or
     * onResume; null until one of them runs.
     */
    private Activity mActivity;
    /**
     * False until initCloud reads the settings; decides which callback onPeerMessage serves.
     */
    private boolean isCloud;
    /**
     * Null until registered; a message for a side whose callback is unset is dropped.
     */
    private CloudEventCallBack cloudEventCallBack;
    private NativeEventCallBack nativeEventCallBack;

    public PlatCidSdkImpl(Context context, int channelId) {
        this.channelId = channelId;
        // Example: cid 249 and cid 1 get the same adapter; cid 7 gets none and logs an error,
        // after which init answers -1.
        if (channelId == 1 || channelId == 249) {
            mFuse = new FuseSdkEvtelix();
        } else {
            mFuse = null;
            Logger.e("PlatCidSdkImpl: no channel adapter for cid " + channelId);
        }
    }

    /**
     * Only logs the site; the adapter is not told.
     */
    public void setChannelNotify(String gameSite) {
        Logger.d("PlatCidSdkImpl channel notify site " + gameSite);
    }

    // ---- application ----

    public void attachBaseContext(Application application, Context context) {
        // instanceof is false for a null mFuse, so this and the other interface checks also cover
        // the no-adapter case.
        if (mFuse instanceof IApplication) ((IApplication) mFuse).attachBaseContext(application, context);
    }

    public void initApplication(Application application) {
        if (mFuse instanceof IApplication) ((IApplication) mFuse).initApplication(application);
    }

    public void initJLib(Application application) {
        if (mFuse instanceof IDevices) ((IDevices) mFuse).initJLib(application);
    }

    public void getOaid(Application application, IDevicesCallBack callBack) {
        if (mFuse instanceof IDevices) ((IDevices) mFuse).getOaid(application, callBack);
    }

    /**
     * The splash: a fade-in for the welcome image, then onSuccess when it ends (on time even when
     * the view is never drawn and the animation never runs).
     */
    public void initWelcomeActivity(Activity activity, final IWelcome iWelcome) {
        mActivity = activity;
        // A one-element array so the lambda can change it. The animation listener and the delayed
        // post both run on the main thread, so the first to run wins and the other sees true and
        // does nothing.
        final boolean[] ended = {false};
        final Runnable end = () -> {
            if (!ended[0]) {
                ended[0] = true;
                iWelcome.onSuccess("闪屏结束");
            }
        };
        // Fades from 20% to full opacity; setFillAfter keeps the view at full opacity after the
        // end instead of snapping back.
        AlphaAnimation anim = new AlphaAnimation(0.2f, 1.0f);
        anim.setDuration(WELCOME_ANIM_MS);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                end.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The welcome screen chooses the view that runs the animation; if it never starts, only
        // the delayed post below ends the splash.
        iWelcome.setAnimation(anim);
        // Fires at the same 1500 ms as the animation, so onSuccess comes at about that time either
        // way and never twice.
        mainHandler.postDelayed(end, WELCOME_ANIM_MS);
    }

    // ---- IFuse ----

    public void init(Activity activity, GameInitInfo gameInitInfo, ImplCallback implCallback) {
        mActivity = activity;
        // Without an adapter the game still gets an init answer: code -1 with the cid in the
        // message.
        if (mFuse == null) {
            implCallback.onInitFinish(-1, "渠道初始化失败，不支持的渠道：" + channelId);
            return;
        }
        mFuse.init(activity, gameInitInfo, implCallback);
    }

    public void login(Activity activity) {
        mActivity = activity;
        if (mFuse != null) mFuse.login(activity);
    }

    public void reLogin(Activity activity) {
        mActivity = activity;
        if (mFuse != null) mFuse.reLogin(activity);
    }

    public void setPrePayOrderInfo(GameChargeInfo gameChargeInfo) {
        if (mFuse != null) mFuse.setPrePayOrderInfo(gameChargeInfo);
    }

    public void charge(Activity activity, GameChargeInfo gameChargeInfo) {
        if (mFuse != null) mFuse.charge(activity, gameChargeInfo);
    }

    /**
     * For channels that make the order themselves; no adapter here does, so the answer is a failure.
     */
    public void getOrderId(Activity activity, GameChargeInfo gameChargeInfo, IRequestCallback callback) {
        // Answers at once, on the caller's thread, with code -1 and null data; the adapter is
        // never asked.
        callback.onResponse(new ResultInfo(-1, "渠道不支持生成订单：" + channelId, null));
    }

    public boolean hasExitView(Activity activity) {
        // False when there is no adapter.
        return mFuse != null && mFuse.hasExitView(activity);
    }

    public void showExitView(Activity activity) {
        if (mFuse != null) mFuse.showExitView(activity);
    }

    public String getChannelName() {
        // An empty string rather than null when there is no adapter, so the log lines that add it
        // to text still work.
        return mFuse != null ? mFuse.getChannelName() : "";
    }

    public String getChannelVersion() {
        return mFuse != null ? mFuse.getChannelVersion() : "";
    }

    public void onDestroy(Activity activity) {
        if (mFuse != null) mFuse.onDestroy(activity);
    }

    /**
     * A channel's own extra function by name; the adapters here offer none, so the answer is null.
     */
    public Object extendFunctionExecute(Activity activity, String functionName, Object param) {
        // Only logged; the answer is always null.
        Logger.d("extendFunctionExecute " + functionName + ": not offered by " + getChannelName());
        return null;
    }

    public void onUserAgreedAgreement(Activity activity) {
        // Only logged; the adapter is not told.
        Logger.d("onUserAgreedAgreement " + getChannelName());
    }

    public void sysInitInfo(String data) {
        if (mFuse instanceof IEvtelix) ((IEvtelix) mFuse).sysInitInfo(data);
    }

    // ---- IRole ----

    public void roleCreate(Activity activity, GameRoleInfo gameRoleInfo) {
        if (mFuse instanceof IRole) ((IRole) mFuse).roleCreate(activity, gameRoleInfo);
    }

    public void roleLogin(Activity activity, GameRoleInfo gameRoleInfo) {
        if (mFuse instanceof IRole) ((IRole) mFuse).roleLogin(activity, gameRoleInfo);
    }

    public void roleUpgrade(Activity activity, GameRoleInfo gameRoleInfo) {
        if (mFuse instanceof IRole) ((IRole) mFuse).roleUpgrade(activity, gameRoleInfo);
    }

    // ---- IActivityCycle ----

    public void onStart(Activity activity) {
        mActivity = activity;
        if (mFuse instanceof IActivityCycle) ((IActivityCycle) mFuse).onStart(activity);
    }

    public void onReStart(Activity activity) {
        if (mFuse instanceof IActivityCycle) ((IActivityCycle) mFuse).onReStart(activity);
    }

    public void onResume(Activity activity) {
        mActivity = activity;
        if (mFuse instanceof IActivityCycle) ((IActivityCycle) mFuse).onResume(activity);
    }

    /**
     * showFloatWindow false keeps the evtelix float ball off (the cloud side).
     */
    public void onResume(Activity activity, boolean showFloatWindow) {
        // Only FuseSdkEvtelix takes the flag; any other adapter, or none, falls back to the plain
        // onResume and the flag is dropped.
        if (mFuse instanceof FuseSdkEvtelix) {
            mActivity = activity;
            ((FuseSdkEvtelix) mFuse).onResume(activity, showFloatWindow);
        } else {
            onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        if (mFuse instanceof IActivityCycle) ((IActivityCycle) mFuse).onPause(activity);
    }

    public void onStop(Activity activity) {
        if (mFuse instanceof IActivityCycle) ((IActivityCycle) mFuse).onStop(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        if (mFuse instanceof IActivityCycle) ((IActivityCycle) mFuse).onNewIntent(activity, intent);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        if (mFuse instanceof IActivityCycle) ((IActivityCycle) mFuse).onConfigurationChanged(activity, newConfig);
    }

    public void onActivityResult(Activity activity, Integer requestCode, Integer resultCode, Intent data) {
        if (mFuse instanceof IActivityCycle) ((IActivityCycle) mFuse).onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, Integer requestCode, String[] permissions, Integer[] grantResults) {
        // grantResults arrive boxed; IntegerUtils unboxes them, turning a null entry into 0 and a
        // null array into null.
        if (mFuse instanceof IActivityCycle) {
            ((IActivityCycle) mFuse).onRequestPermissionsResult(activity, requestCode, permissions,
                    IntegerUtils.integerArray2Int(grantResults));
        }
    }

    // ---- cloud messages (cid 249) ----

    /**
     * Opens the cloud message link; the settings say whether this package is the cloud side.
     */
    public void initCloud(Context context) {
        // readProperties gives the CloudGroup.is_cloud value.
        String side = HlConfigUtils.getInstance(context).readProperties("CloudGroup", "is_cloud");
        // "1" or "true" in any case (for example "TRUE") means the cloud side; anything else, null
        // included, means the local side.
        isCloud = "1".equals(side) || "true".equalsIgnoreCase(side);
        // isCloud is set before the link opens, so the side passed to the link and the side
        // onPeerMessage serves agree.
        CloudMessageLink.open(context, isCloud);
        // The link may call back on any thread. Posting to the main handler makes onPeerMessage
        // and the game callbacks run on the main thread, one after another.
        CloudMessageLink.setListener((type, msg) -> mainHandler.post(() -> onPeerMessage(type, msg)));
        Logger.i("initCloud, cloud side: " + isCloud);
    }

    public boolean isCloud() {
        return isCloud;
    }

    /** The activity the cloud messages act on: the last one the game handed in. */
    public Activity getCloudActivity() {
        // May be null before any activity call, or an activity that has since finished.
        return mActivity;
    }

    /** The local side: what the cloud side asks it to do. */
    public void registerCloudListener(CloudEventCallBack callBack) {
        cloudEventCallBack = callBack;
    }

    /** The cloud side: what the local side tells it. */
    public void registerNativeListener(NativeEventCallBack callBack) {
        nativeEventCallBack = callBack;
    }

    public void sendMsgToCloud(int type, String msg) {
        // The same send as sendMsgToLocal; the two names only say which side the caller is on.
        sendToPeer(type, msg);
    }

    public void sendMsgToLocal(int type, String msg) {
        sendToPeer(type, msg);
    }

    /** The cloud side's payment, done by the local side. */
    public void cloudPay(String gameChargeInfoJson) {
        // The JSON goes as it is; on the local side, onPeerMessage decodes it as GameChargeInfo in
        // the PAY case.
        sendMsgToLocal(CloudMsgType.PAY.getType(), gameChargeInfoJson);
    }

    private void sendToPeer(int type, String msg) {
        // A false return is only logged; the message is dropped, not queued or retried.
        if (!CloudMessageLink.send(type, msg)) {
            Logger.d("cloud link not open, message " + type + " not sent");
        }
    }

    private void onPeerMessage(int type, String msg) {
        CloudMsgType kind = CloudMsgType.of(type);
        Logger.i("cloud message " + kind + " (" + type + ")");
        // Types that CloudMsgType.of does not know come back as null and are dropped after the log
        // line.
        if (kind == null) {
            return;
        }
        // The cloud side takes INIT and RE_LOGIN from the local side. The local side takes
        // payment, re-login, register report and role messages from the cloud side. Any other kind
        // is logged as unexpected.
        if (isCloud) {
            if (nativeEventCallBack == null) return;
            switch (kind) {
                case INIT:
                    nativeEventCallBack.initSuccess(msg);
                    break;
                case RE_LOGIN:
                    nativeEventCallBack.relogin();
                    break;
                default:
                    Logger.e("cloud side takes no message " + kind);
            }
        } else {
            if (cloudEventCallBack == null) return;
            // The PAY and role payloads are JSON; a fresh Gson decodes them into GameChargeInfo or
            // GameRoleInfo.
            Gson gson = new Gson();
            switch (kind) {
                case PAY:
                    cloudEventCallBack.charge(gson.fromJson(msg, GameChargeInfo.class));
                    break;
                case RE_LOGIN:
                    cloudEventCallBack.relogin();
                    break;
                case REGISTER_REPORT:
                    cloudEventCallBack.registerReport();
                    break;
                case ROLE_CREATE:
                    cloudEventCallBack.roleCreate(gson.fromJson(msg, GameRoleInfo.class));
                    break;
                case ROLE_LOGIN:
                    cloudEventCallBack.roleLogin(gson.fromJson(msg, GameRoleInfo.class));
                    break;
                case ROLE_UPDATE:
                    // ROLE_UPDATE is handed to roleUpgrade.
                    cloudEventCallBack.roleUpgrade(gson.fromJson(msg, GameRoleInfo.class));
                    break;
                default:
                    Logger.e("local side takes no message " + kind);
            }
        }
    }
}

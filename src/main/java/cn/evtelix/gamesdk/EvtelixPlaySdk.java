/*
 * Gives the game one facade for init, login, account switch, payment, role reports, ads and
 * Activity lifecycle events, and forwards each call by reflection through FuseManager to a fuse
 * implementation loaded at runtime. The fuse object is created lazily by init, initApplication or
 * attachBaseContext, and login and initWelcomeActivity do nothing until it exists. init may first
 * run a one-time dangerous-permission request, then reaches initFuseSdk, which forwards the fuse
 * init once until setDoFuseInitFalse clears its guard. Login, account switch and payment are
 * throttled with timestamps kept in this single instance.
 */
package cn.evtelix.gamesdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.evtelix.gamesdk.base.entity.FuseFunctionName;
import cn.evtelix.gamesdk.base.entity.GameAdInfo;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameInitInfo;
import cn.evtelix.gamesdk.base.entity.GameRoleInfo;
import cn.evtelix.gamesdk.base.inter.IAdLoadCallback;
import cn.evtelix.gamesdk.base.inter.IGameSdkCallback;
import cn.evtelix.gamesdk.base.inter.IPermissionCallback;
import cn.evtelix.gamesdk.base.inter.IWelcome;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.base.utils.PermissionUtil;
import cn.evtelix.gamesdk.base.utils.TagUtils;

import java.util.List;

public class EvtelixPlaySdk {

    private final static int CODE_DO_FUSE_INIT = 100;
    private final static int CODE_3K_LOAD_OK = 200;
    private final static int CODE_3K_LOAD_ERR = 201;
    private final static int CODE_PLUGIN_UPDATE = 202;

    /**
     * Milliseconds that must pass between an accepted login and a reLogin, between two accepted
     * reLogins, and between two accepted payments.
     */
    private static final int CLICK_INTERVAL = 1500;// 点击间隔
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile EvtelixPlaySdk mInstance = null;
    private Activity mActivity;
    /**
     * Set just before the reflective fuse init is invoked and left true even if that call fails,
     * because FuseManager swallows errors, so a retry needs setDoFuseInitFalse first.
     */
    private boolean isDoFuseInit;
    private boolean isDestroy;
    /**
     * Stays null when the fuse class could not be loaded or built, which makes login and
     * initWelcomeActivity return early.
     */
    private Object mFuseManager = null;

    private int channelId;

    private GameInitInfo mInitInfo;
    private IGameSdkCallback mGameCallback;

    private long clickLoginTime = 0L; // 登录点击事件定义时间戳
    private long clickReLoginTime = 0L; // 切换点击事件定义时间戳
    private long clickPayTime = 0L; // 充值点击事件定义时间戳

    private Context mContext;

    private EvtelixPlaySdk() {
    }

    /**
     * 单例模式实现
     */
    public static EvtelixPlaySdk getInstance() {
        // The first check skips locking once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each creating one.
        if (mInstance == null) {
            synchronized (EvtelixPlaySdk.class) {
                if (mInstance == null) {
                    mInstance = new EvtelixPlaySdk();
                }
            }
        }
        return mInstance;
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CODE_PLUGIN_UPDATE:
                    if (isDestroy) return;
                    break;
                case CODE_DO_FUSE_INIT:
                    break;
                case CODE_3K_LOAD_OK:
                    if (isDestroy) return;
                    break;
                case CODE_3K_LOAD_ERR:
                    if (isDestroy) return;
                    break;
            }
        }
    };

    private String getCurrentFuseVersionName() {
        return (String) FuseManager.callback(FuseFunctionName.getCurrentFuseVersionName, null, null);
    }

    private String getCurrentChannelVersion() {
        return (String) FuseManager.callback(FuseFunctionName.getCurrentChannelVersion, null, null);
    }

    private int getCurrentFuseVersionCode() {
        return (int) FuseManager.callback(FuseFunctionName.getCurrentFuseVersionCode, null, null);
    }

    /**
     * Filled by whichever of initApplication or attachBaseContext runs first; it stays null when
     * the lookup finds nothing, and the next call then looks it up again.
     */
    String processName = null;

    /**
     * Records the given context in mContext and builds the fuse object only when none is held yet;
     * FuseManager.initFuseManager also returns its own static copy, so repeated calls share one
     * object. Returns null if loading failed.
     */
    private Object getFuseManager(Context context) {
        mContext = context;
        if (mFuseManager == null) {
            mFuseManager = FuseManager.initFuseManager(mContext);
        }
        return mFuseManager;
    }

    /**
     * 初始化
     */

    public void init(final Activity activity, final GameInitInfo initInfo, final IGameSdkCallback gameCallback) {
        Logger.i("EvtelixPlaySDK init ...");
        this.mContext = activity.getApplicationContext();
        if (mFuseManager == null) {
            mFuseManager = getFuseManager(activity);
        }
        // The flag is a process-wide static, so the permission prompt is tried at most once per
        // process and later init calls go straight to initFuseSdk.
        if (!TagUtils.hasCheckPermission) {
            TagUtils.hasCheckPermission = true;
            // Runtime permissions apply only when both the target SDK and the device are Android
            // 6.0 (M) or newer; every other case continues with no prompt.
            if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Logger.d("EvtelixPlaySDK权限申请");
                    PermissionUtil.checkPermission(activity, PermissionUtil.getDangerousPermissions(), new IPermissionCallback() {
                        @Override
                        public void checkPermissionResult(String[] permissions, String[] grantResults) {
                            // The fuse init runs whatever the user granted or refused; the results
                            // are not inspected.
                            initFuseSdk(activity, initInfo, gameCallback);
                        }
                    });
                } else {
                    initFuseSdk(activity, initInfo, gameCallback);
                }
            } else {
                initFuseSdk(activity, initInfo, gameCallback);
            }
        } else {
            initFuseSdk(activity, initInfo, gameCallback);
        }

    }

    /**
     * A second call, for example init from another Activity, is logged and dropped while the guard
     * is set.
     */
    private void initFuseSdk(Activity activity, GameInitInfo initInfo, IGameSdkCallback gameCallback) {

        if (isDoFuseInit) {
            Logger.e("EvtelixPlaySDK initFuseSdk 已经执行，拦截此次调用");
            return;
        }
        Logger.i("EvtelixPlaySDK initFuseSdk ...");
        isDoFuseInit = true;
        FuseManager.call(FuseFunctionName.initFuseSdk, new Class[]{Activity.class, GameInitInfo.class, IGameSdkCallback.class}, new Object[]{activity, initInfo, gameCallback});
    }

    public void setDoFuseInitFalse() {
        isDoFuseInit = false;
    }

    /**
     * In a secondary process this only gives WebView its own data directory; in the main process,
     * whose name equals the package name, it also creates the fuse object and forwards
     * initApplication.
     */
    public void initApplication(Application application) {
        // 获取当前进程名
        if (TextUtils.isEmpty(processName)) {
            processName = getProcessName(application);
        }
        // The suffix is the process name, and it must be set before that process first uses
        // WebView; any exception here is printed and the method carries on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                if (!application.getPackageName().equals(processName)) {
                    Logger.d("Android P 设置webView不同的目录");
                    // webview每个进程都有有一个独立的目录，如果多个进程的目录一样就会发生冲突，从而崩溃。
                    WebView.setDataDirectorySuffix(processName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //如果当前进程名和包名不一样，则证明不是主进程
        if (!TextUtils.isEmpty(processName) && processName.equals(application.getPackageName())) {
            Logger.i("EvtelixPlaySDK initApplication ...");
            if (mFuseManager == null) {
                mFuseManager = getFuseManager(application);
            }
            FuseManager.call(FuseFunctionName.initApplication, new Class[]{Application.class}, new Object[]{application});
        }
    }

    /**
     * Uses the same main-process test as initApplication but takes the process and package name
     * from the given context; it does no WebView setup and forwards both objects to the fuse.
     */
    public void attachBaseContext(Application application, Context context) {
        // 获取当前进程名
        if (TextUtils.isEmpty(processName)) {
            processName = getProcessName(context);
        }
        //如果当前进程名和包名不一样，则证明不是主进程
        if (!TextUtils.isEmpty(processName) && processName.equals(context.getPackageName())) {
            Logger.i("EvtelixPlaySDK attachApplication ...");
            if (mFuseManager == null) {
                mFuseManager = getFuseManager(context);
            }
            FuseManager.call(FuseFunctionName.attachBaseContext, new Class[]{Application.class, Context.class}, new Object[]{application, context});
        }
    }

    /**
     * The int codes are autoboxed, and the lookup asks for Integer parameters, so the fuse method
     * must declare Integer, not int, or the call fails and is only logged.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Logger.i("EvtelixPlaySdk onActivityResult");
        FuseManager.call(
                FuseFunctionName.onActivityResult,
                new Class[]{
                        Activity.class,
                        Integer.class,
                        Integer.class,
                        Intent.class
                },
                new Object[]{
                        activity,
                        requestCode,
                        resultCode,
                        data
                });
    }

    public void onConfigurationChanged(Activity activity, Configuration conf) {
        FuseManager.call(FuseFunctionName.onConfigurationChanged, new Class[]{Activity.class, Configuration.class}, new Object[]{activity, conf});
    }


    /**
     * Like the other lifecycle forwarders here, this has no fuse-object check; if the fuse class
     * never loaded, FuseManager logs the error and nothing else happens.
     */
    public void onDestroy(Activity activity) {
        FuseManager.call(FuseFunctionName.onDestroy, new Class[]{Activity.class}, new Object[]{activity});
    }

    public void onNewIntent(Activity activity, Intent intent) {
        FuseManager.call(FuseFunctionName.onNewIntent, new Class[]{Activity.class, Intent.class}, new Object[]{activity, intent});
    }

    /**
     * 获取当前登录渠道的user_id
     *
     * @return
     */
    public String getCurrentUserId() {
        return (String) FuseManager.callback(FuseFunctionName.getCurrentUserId, null, null);
    }

    /**
     * 游戏界面自定义右上角退出按钮
     * 要显示自定义退出按钮 true 默认：false
     *
     * @return
     */
    public boolean hasExitView(Activity activity) {
        // A null result from callback (fuse class or method missing) answers false.
        return Boolean.TRUE.equals(FuseManager.callback(FuseFunctionName.hasExitView, new Class[]{Activity.class}, new Object[]{activity}));
    }

    public void onPause(Activity activity) {
        FuseManager.call(FuseFunctionName.onPause, new Class[]{Activity.class}, new Object[]{activity});
    }

    public void onReStart(Activity activity) {
        FuseManager.call(FuseFunctionName.onRestart, new Class[]{Activity.class}, new Object[]{activity});
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Boxing is needed because the lookup uses Integer[].class; for example {0, -1} is copied
        // element by element into Integer[]{0, -1}.
        Integer[] boxedResults = new Integer[grantResults.length];
        for (int i = 0; i < grantResults.length; i++) boxedResults[i] = grantResults[i];
        FuseManager.call(
                FuseFunctionName.onRequestPermissionsResult,
                new Class[]{
                        Activity.class,
                        Integer.class,
                        String[].class,
                        Integer[].class
                },
                new Object[]{
                        activity,
                        requestCode,
                        permissions,
                        boxedResults
                });
    }

    public void onResume(Activity activity) {
        FuseManager.call(FuseFunctionName.onResume, new Class[]{Activity.class}, new Object[]{activity});
    }

    public void onStart(Activity activity) {
        FuseManager.call(FuseFunctionName.onStart, new Class[]{Activity.class}, new Object[]{activity});
    }

    public void onStop(Activity activity) {
        FuseManager.call(FuseFunctionName.onStop, new Class[]{Activity.class}, new Object[]{activity});
    }

    public void showExitView(Activity activity) {
        FuseManager.call(FuseFunctionName.showExitView, new Class[]{Activity.class}, new Object[]{activity});
    }

    /**
     * 登录
     */

    public void login(Activity activity) {
        // The fuse object is set only by init, initApplication or attachBaseContext, so a login
        // before any of them is refused here.
        if (mFuseManager == null) {
            Logger.e("login error ... FuseManager is null");
            return;
        }
        //记录登录点击时间，供切换账号接口判断调用间隔
        clickLoginTime = System.currentTimeMillis();
        Logger.i("EvtelixPlaySDK login ...");
        // Both version lookups go through FuseManager.callback and print null if the fuse call
        // fails.
        Logger.i("当前聚合版本：" + getCurrentFuseVersionName());
        Logger.i("当前SDK版本：" + getCurrentChannelVersion());

        FuseManager.call(FuseFunctionName.login, new Class[]{Activity.class}, new Object[]{activity});
    }

    /**
     * 切换账号
     */
    public void reLogin(Activity activity) {
        //调用登录接口后，调用切换账号接口间隔太短，过滤掉此次调用
        if (System.currentTimeMillis() - clickLoginTime < CLICK_INTERVAL) {
            // Example: login at t=10000 ms and reLogin at 11000 gives a gap of 1000 < 1500, so
            // this call is dropped; a reLogin at 11600 passes.
            Logger.e("调用登录接口后，调用切换账号接口间隔太短");
            return;
        }
        //判断切换账号事件，间隔过短的点击将被取消，防止调用混乱
        if (System.currentTimeMillis() - clickReLoginTime < CLICK_INTERVAL) {
            Logger.e("调用切换账号接口太频繁");
            return;
        }
        // Only accepted calls refresh the timestamp, so the window counts from the last accepted
        // switch: after one at 11600, a call at 12500 (gap 900) is dropped and one at 13200 (gap
        // 1600) passes.
        clickReLoginTime = System.currentTimeMillis();
        Logger.i("EvtelixPlaySDK reLogin ...");
        FuseManager.callback(FuseFunctionName.reLogin, new Class[]{Activity.class}, new Object[]{activity});
    }

    /**
     * 充值接口，调用该方法打开支付窗口
     */

    public void pay(Activity activity, GameChargeInfo gameChargeInfo) {

        // clickPayTime starts at 0, so the first payment always passes; later, a call within 1500
        // ms of the last accepted payment is dropped with only a log line and no callback to the
        // game.
        if (System.currentTimeMillis() - clickPayTime < CLICK_INTERVAL) {
            Logger.e("调用充值接口太频繁");
            return;
        }
        clickPayTime = System.currentTimeMillis();

        Logger.i("EvtelixPlaySDK pay ...");
        FuseManager.callback(FuseFunctionName.charge, new Class[]{Activity.class, GameChargeInfo.class}, new Object[]{activity, gameChargeInfo});
    }

    /**
     * 创建角色
     */

    public void roleCreate(Activity activity, GameRoleInfo gameRoleInfo) {
        Logger.i("EvtelixPlaySDK roleCreate ...");
        FuseManager.call(FuseFunctionName.roleCreate, new Class[]{Activity.class, GameRoleInfo.class}, new Object[]{activity, gameRoleInfo});
    }

    /**
     * 角色登录
     */

    public void roleLogin(Activity activity, GameRoleInfo gameRoleInfo) {
        Logger.i("EvtelixPlaySDK roleLogin ...");
        FuseManager.call(FuseFunctionName.roleLogin, new Class[]{Activity.class, GameRoleInfo.class}, new Object[]{activity, gameRoleInfo});
    }

    /**
     * 角色升级
     */

    public void roleUpgrade(Activity activity, GameRoleInfo gameRoleInfo) {
        Logger.i("EvtelixPlaySDK roleUpgrade ...");
        FuseManager.call(FuseFunctionName.roleUpgrade, new Class[]{Activity.class, GameRoleInfo.class}, new Object[]{activity, gameRoleInfo});
    }

    /**
     * 提交角色信息
     */

    public void submitRoleInfo(Activity activity, GameRoleInfo gameRoleInfo) {
        Logger.i("EvtelixPlaySDK roleSignUpgrade ...");
        FuseManager.call(FuseFunctionName.submitRoleInfo, new Class[]{Activity.class, GameRoleInfo.class}, new Object[]{activity, gameRoleInfo});
    }

    /**
     * 设置一个Handler接受日志打印信息
     */

    public void logHandler(Handler handler) {
        // Replaces the static Logger.handler, which is shared by all code that logs through
        // Logger.
        Logger.handler = handler;
    }

    /**
     * 获取项目进程名
     *
     * @param context
     * @return
     */
    private String getProcessName(Context context) {
        // Finds this process by matching its pid in the running-process list; returns null when
        // the list is unavailable or no entry with a non-empty name matches, and callers then
        // treat the process as non-main.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
        if (appProcessList == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
            if (appProcess.pid == android.os.Process.myPid() && !TextUtils.isEmpty(appProcess.processName)) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * 申请设备的权限（android 6.0以上需要申请）
     *
     * @param activity
     * @param permissions
     * @param iPermissionCallback
     */
    public void checkPermission(
            Activity activity,
            String[] permissions,
            IPermissionCallback iPermissionCallback,
            boolean isFuse) {
        // A null activity, permission list or callback ends the request silently, and the callback
        // is never invoked.
        if (activity == null) {
            return;
        }
        if (permissions == null) {
            return;
        }
        if (iPermissionCallback == null) {
            return;
        }
        // With isFuse false the caller's list is ignored and replaced by the list from
        // PermissionUtil.getFuseSdkDangerousPermissions(activity); if that is null or empty the
        // callback completes at once with (null, null). With isFuse true the given list is used
        // unchanged.
        if(!isFuse){
            permissions= PermissionUtil.getFuseSdkDangerousPermissions(activity);
            if(permissions==null||permissions.length==0){
                Logger.i("过来SDK公共权限后，没有需要申请的危险权限");
                iPermissionCallback.checkPermissionResult(null, null);
                return;
            }
        }
        Logger.i("EvtelixPlaySDK checkPermission begin ...");
        PermissionUtil.checkPermission(activity, permissions, iPermissionCallback);
    }

    public void initWelcomeActivity(Activity activity, IWelcome iWelcome) {
        Logger.i("EvtelixPlaySDK initWelcomeActivity ...");
        // Without a fuse object the call is dropped, so none of the IWelcome callbacks run.
        if (mFuseManager != null)
            FuseManager.call(FuseFunctionName.initWelcomeActivity, new Class[]{Activity.class, IWelcome.class}, new Object[]{activity, iWelcome});
    }

    public void loadAdVideo(Activity activity, GameAdInfo gameAdInfo, IAdLoadCallback callback) {
        Logger.i("loadAdVideo by" + EvtelixPlaySdk.class.getSimpleName());
        // Forwarded with no fuse-object or throttle check, passing the IAdLoadCallback through
        // unchanged.
        FuseManager.call(FuseFunctionName.loadAdVideo, new Class[]{Activity.class, GameAdInfo.class, IAdLoadCallback.class}, new Object[]{activity, gameAdInfo, callback});
    }

}

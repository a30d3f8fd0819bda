/*
 * Coordinates a game SDK's startup, login, payment, ad and role-report flows across three platform
 * layers: a channel layer (PlatCidSdkImpl), an optional delivery layer (PlatFormSdkImpl) and an ad
 * layer (PlatAdSdkImpl). The constructor resolves channelId, formId and aid and builds the layers.
 * initFuseSdk then sets the activity and callback, and one second later mHandler starts a chain:
 * maintenance check, host setup, init request, update prompt, init notice and finally
 * callInitFinish. login and charge are gated by flags set along that chain. When the channel layer
 * runs in cloud mode, role, pay and relogin calls are sent as messages to the other side instead
 * of being handled here.
 */
package cn.evtelix.gamesdk.fuse;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.evtelix.core.EvtelixCoreSdk;
import cn.evtelix.core.db.CacheOrderInfo;
import cn.evtelix.core.db.OrderDbUtils;
import cn.evtelix.core.entity.BackLoginInfo;
import cn.evtelix.core.entity.EventName;
import cn.evtelix.core.entity.PackageInfo;
import cn.evtelix.core.entity.ResultInfo;
import cn.evtelix.core.entity.Session;
import cn.evtelix.core.impl.EvtelixSdkImpl;
import cn.evtelix.core.inter.IRequestCallback;
import cn.evtelix.core.nat.RequestEvtelix;
import cn.evtelix.core.utils.SessionUtils;
import cn.evtelix.gamesdk.EvtelixPlaySdk;
import cn.evtelix.gamesdk.OaidHelper;
import cn.evtelix.gamesdk.base.ForegroundCallbacks;
import cn.evtelix.gamesdk.base.entity.AppUpdate;
import cn.evtelix.gamesdk.base.entity.CloudMsgType;
import cn.evtelix.gamesdk.base.entity.DevicesInfo;
import cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo;
import cn.evtelix.gamesdk.base.entity.GameAdInfo;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameInitInfo;
import cn.evtelix.gamesdk.base.entity.GameRoleInfo;
import cn.evtelix.gamesdk.base.inter.AppIdsUpdater;
import cn.evtelix.gamesdk.base.inter.CloudEventCallBack;
import cn.evtelix.gamesdk.base.inter.IAdLoadCallback;
import cn.evtelix.gamesdk.base.inter.IAdServerLoadCallback;
import cn.evtelix.gamesdk.base.inter.IDevicesCallBack;
import cn.evtelix.gamesdk.base.inter.IGameSdkCallback;
import cn.evtelix.gamesdk.base.inter.IWelcome;
import cn.evtelix.gamesdk.base.inter.ImplCallback;
import cn.evtelix.gamesdk.base.inter.NativeEventCallBack;
import cn.evtelix.gamesdk.base.utils.DebugConfigUtils;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.base.utils.ParamsUtils;
import cn.evtelix.gamesdk.base.utils.Utils;
import cn.evtelix.gamesdk.fuse.entity.init.InitBean;
import cn.evtelix.gamesdk.fuse.entity.pay.PayBean;
import cn.evtelix.gamesdk.fuse.media.PollingUtils;
import cn.evtelix.gamesdk.fuse.nat.FuseWebActivity;
import cn.evtelix.gamesdk.fuse.nat.HostFuse;
import cn.evtelix.gamesdk.fuse.nat.RequestFuse;
import cn.evtelix.gamesdk.fuse.ui.DialogHelper;
import cn.evtelix.gamesdk.fuse.ui.DownSeekBar;
import cn.evtelix.gamesdk.fuse.ui.RealNameDialog;
import cn.evtelix.gamesdk.fuse.ui.RealNameDialogManager;
import cn.evtelix.gamesdk.fuse.ui.TipsDialog;
import cn.evtelix.gamesdk.fuse.utils.FuseParamMap;
import cn.evtelix.gamesdk.fuse.walle.WalleChannelReader;
import cn.evtelix.gamesdk.impl.PlatAdSdkImpl;
import cn.evtelix.gamesdk.impl.PlatCidSdkImpl;
import cn.evtelix.gamesdk.impl.PlatFormSdkImpl;
import cn.evtelix.gamesdk.impl.PlatformGenerator;
import cn.evtelix.support.AppUtils;
import cn.evtelix.support.JsonUtils;
import cn.evtelix.support.SDCardUtils;
import cn.evtelix.support.ScheduledWorker;
import cn.evtelix.support.device.DeviceInfoUtils;
import cn.evtelix.support.download.DownloadJob;
import cn.evtelix.support.download.DownloadJobListener;
import cn.evtelix.support.jarvis.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuseSdkImpl {

    /**
     * Device ids filled in asynchronously by initMsa, either from OaidHelper or from the channel
     * layer's getOaid callback. The field stays null until one of those callbacks fires, so
     * readers must allow for null.
     */
    public static DevicesInfo dv;
    /**
     * Set to the most recently constructed object. The static refreshData reaches
     * mCacheOrderCallback through it, so construction must happen before refreshData is called.
     */
    public static FuseSdkImpl instance;
    private Activity mActivity;
    private Context mContext;
    private Application mApplication;
    private IGameSdkCallback mCallback;
    private cn.evtelix.gamesdk.base.entity.ResultInfo mInitResult;
    /**
     * reLogin reads this once to decide whether to mirror the relogin to the other side. It then
     * always resets the value to 0, so a 1 from reLoginByMsg affects only that single call.
     */
    private int reLoginType = 0; //0：默认主动调用，1：通过消息发起重新登录
    private PlatCidSdkImpl mPlatCidSdkImpl = null;
    private PlatFormSdkImpl mPlatFormSdkImpl = null;
    private PlatAdSdkImpl mPlatAdSdkImpl = null;
    /**
     * Starts at -1 and is overwritten by initChannel. A value of 0 or below makes the constructor
     * stop before any platform layer is built, which is why most methods test mPlatCidSdkImpl for
     * null.
     */
    private int channelId = -1;
    private int formId = -1;
    private String aid = "";
    /**
     * Starts true so that login is held back until the init chain clears it. It is cleared when no
     * update is needed, when the update or storage dialog is dismissed, or when cloud initSuccess
     * arrives. While it stays true, a deferred login thread polls it every two seconds.
     */
    private boolean isHasQiangGeng = true;
    /**
     * True only while login's polling thread is alive. It stops a second polling thread from
     * starting, and it makes reLogin return early.
     */
    private boolean isSleepLogin = false;
    private boolean isSubmitData = false;
    /**
     * Copied from the init notice. A value of 1 makes both login and reLogin answer
     * loginOnFinish(-1, ...) instead of logging in.
     */
    private int is_intercept_login = 0;
    private boolean isDownTime = false; //标记是否停机维护
    /**
     * Registered on mActivity in initFuseSdk and unregistered through mActivity in onDestroy.
     * onDestroy sets it to null so the unregister happens at most once.
     */
    private NetworkChangeReceiver networkChangeReceiver;
    private Dialog phoneStorageDialog = null;
    private Dialog downTimeDialog = null;
    private Dialog initNoticeDialog = null;
    private Dialog payLoadingDialog = null;
    private Dialog reLoginDialog = null;
    /**
     * Static, so these two dialogs are shared by every instance. Each click handler sets its field
     * back to null after dismissing the dialog.
     */
    private static TipsDialog realNameTipsDialog;
    private static TipsDialog residueTipsDialog;
    private DownloadJob mDownloadJob;
    private DownSeekBar mDownSeekBar = null;
    private AppUpdate mAppUpdate;
    private ScheduledWorker mScheduledWorker;
    /**
     * Set when login gets past its guards and cleared again unless the call is deferred. It
     * therefore remains true only while a deferred login is queued.
     */
    private boolean isExistLoginHandle;
    private ImplCallback mImplCallback;
    private static final int CODE_EXIT = 911;
    private static final int CODE_DOWN_SUCCESS = 100; //下载完成
    private static final int CODE_DOWN_UPDATE_UI = 101; //下载更新UI
    private static final int CODE_DOWN_FAIL = 102; //下载失败
    private static final int CODE_INIT_FUSE_SDK = 200; //初始化
    /**
     * Package-private. This class only reads initChannelState, and login and callInitFinish both
     * require it to be true.
     */
    boolean initChannelState;
    /**
     * Becomes true after a successful init response or a cloud initSuccess. It becomes false on
     * maintenance or on a failed init request. callInitFinish reports success only when this flag
     * and initChannelState are both true.
     */
    boolean initFuseSdkState;
    /**
     * True while the update download is considered running. The update button,
     * NetworkChangeReceiver and the CODE_DOWN_FAIL branch all test or reset it, so the job is
     * never started twice from here.
     */
    private boolean isDownJobStart;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructed this object. The download listener and initFuseSdk post through it so that
     * DownSeekBar updates and the init chain run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CODE_DOWN_UPDATE_UI:
                    if (mDownSeekBar != null) {
                        // obj holds the downloadSize long that onDownloading boxed into the
                        // message.
                        mDownSeekBar.setSpeed((Long) msg.obj);
                    }
                    break;

                case CODE_DOWN_SUCCESS:
                    if (mDownSeekBar != null) {
                        // changeViews(3) is the same view state that showDownApkDialog uses when
                        // the apk file already exists.
                        mDownSeekBar.showInstall(null);
                        mDownSeekBar.changeViews(3);
                    }
                    break;

                case CODE_DOWN_FAIL:
                    if (isDownJobStart) { // the job has ended: tell the player, and let the button start it again
                        isDownJobStart = false;
                        Toast.toastInfo(mActivity, "下载失败，请检查存储权限是否为允许");
                    }
                    break;

                //开始执行聚合初始化
                case CODE_INIT_FUSE_SDK:
                    Logger.d("开始执行聚合初始化流程 ...");
                    // First link of the init chain. Each later step is started only from the
                    // previous step's response callback.
                    checkDownTime();
                    break;
            }
        }
    };
    /**
     * Static and shared. It is set either by sdkInitRequest or by the cloud initSuccess callback.
     * login, reLogin, charge and showInitNotice all read it, and login and reLogin return silently
     * while it is null.
     */
    public static InitBean mInitBean; //聚合全局参数

    public FuseSdkImpl(Context context) {
        instance = this;
        // HostFuse and RequestFuse are prepared before initChannel runs, and the platform layers
        // are built from the ids that initChannel resolves. This order has to be kept.
        HostFuse.initHostModel(context);
        RequestFuse.init(context);

        //优先根据Walle初始化
        initChannel(context);

        // This is set only after initChannel, so the log lines written while channels are resolved
        // follow the previous Logger.DEBUG value.
        Logger.DEBUG = ParamsUtils.getOWNDebug(context);
        this.mContext = context;
        // An unresolved cid leaves channelId at -1 and leaves all three layers null. initFuseSdk
        // later reports that through initOnFinish(-1, ...).
        if (channelId <= 0) {
            Toast.toastInfo(context, "初始化失败，参数异常请检查");
            return;
        }
        if (mPlatCidSdkImpl == null) {
            mPlatCidSdkImpl = new PlatCidSdkImpl(context, channelId);
            Logger.d("channelId : " + this.channelId);
            // A game_site read from packaged channel info takes priority. The value from local
            // params is used only when FuseParamMap has none.
            if (TextUtils.isEmpty(FuseParamMap.get("game_site"))) {
                mPlatCidSdkImpl.setChannelNotify(ParamsUtils.getGameSite(context));
            } else {
                mPlatCidSdkImpl.setChannelNotify(FuseParamMap.get("game_site"));
            }
            // Only channel 249 starts cloud support here. It registers both message listeners and
            // sets hideCenterSwitchAccount on the core SDK before the game has called initFuseSdk.
            if (channelId == 249) {
                mPlatCidSdkImpl.initCloud(context);
                registerCloudListener();
                registerNativeListener();
                EvtelixCoreSdk.getInstance().hideCenterSwitchAccount = true; //云端启动
            }
        }

        //投放渠道初始化
        if (mPlatFormSdkImpl == null && formId > 0 && (channelId == 1 || channelId == 249) && mPlatCidSdkImpl != null && !mPlatCidSdkImpl.isCloud()) {
            mPlatFormSdkImpl = new PlatFormSdkImpl(context, formId);
            Logger.d("formId : " + formId);
        }

        //联盟广告渠道初始化
        if (mPlatAdSdkImpl == null) {
            mPlatAdSdkImpl = new PlatAdSdkImpl(context, channelId);
            Logger.d("channelId : " + this.channelId);
        }
    }

    /**
     * Asks the server for a maintenance window. When Utils.checkDownTime reports that
     * start_time..end_time is active, it marks isDownTime and shows a dialog whose button finishes
     * the activity and exits the process. Afterwards it either reports init failure or moves on to
     * startDomainInit.
     */
    private void checkDownTime() {
        RequestFuse.downTime(mContext, new cn.evtelix.gamesdk.base.inter.IRequestCallback() {
            @Override
            public void onResponse(cn.evtelix.gamesdk.base.entity.ResultInfo resultInfo) {
                try {
                    // A code-0 reply with data describes a window. It counts only if the current
                    // time falls inside it.
                    if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                        JSONObject jsonObject = new JSONObject(resultInfo.data);
                        if (Utils.checkDownTime(jsonObject.getString("start_time"), jsonObject.getString("end_time"))) {
                            String content = jsonObject.getString("content");
                            isDownTime = true;
                            // The dialog is skipped when no live activity exists, but isDownTime
                            // is still set, so init fails anyway.
                            if (mActivity != null && !mActivity.isFinishing()) {
                                downTimeDialog = DialogHelper.newDownTimeDialog(mActivity, content, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (downTimeDialog != null) {
                                            downTimeDialog.dismiss();
                                        }
                                        mActivity.finish();
                                        System.exit(0);
                                    }
                                });
                                downTimeDialog.show();
                            }
                        }
                    } else { //不在停机维护时间内不执行停机维护弹框
                        Logger.e("不在停机时间内");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.e("停机公告出现异常");
                }
                // This decision runs after the try block whatever the parse outcome. The chain
                // therefore always either fails or continues and never stalls here.
                if (isDownTime) {
                    initFuseSdkState = false;
                    // mCallback is non-null at this point because CODE_INIT_FUSE_SDK is sent only
                    // from initFuseSdk, after that method assigns mCallback.
                    mCallback.initOnFinish(-1, "服务器维护");
                } else {
                    startDomainInit();
                }
            }
        });
    }

    private void startDomainInit() {
        // Every branch, whether success, missing keys, parse error or failed request, ends in
        // HostFuse.setDefaultHostUrl. After that the chain moves on, so a host request failure
        // never halts initialisation.
        RequestFuse.initHost(mContext, new cn.evtelix.gamesdk.base.inter.IRequestCallback() {
            @Override
            public void onResponse(cn.evtelix.gamesdk.base.entity.ResultInfo resultInfo) {
                if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultInfo.data);
                        if (JsonUtils.hasJsonKey(jsonObject, "sdkUrl") && JsonUtils.hasJsonKey(jsonObject, "payUrl")) {
                            jsonObject.getString("sdkUrl");
                            jsonObject.getString("payUrl");
                            HostFuse.setDefaultHostUrl(mContext);
                        } else {
                            HostFuse.setDefaultHostUrl(mContext);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        HostFuse.setDefaultHostUrl(mContext);
                    }
                } else {
                    HostFuse.setDefaultHostUrl(mContext);
                }
                // The init request and the ad-config request are issued one after another. The
                // ad-config request does not wait for init to succeed.
                startFuseInit();
                loadAdConfig();
            }
        });
    }

    private void startFuseInit() {
        sdkInitRequest();
    }

    /**
     * Checks its inputs in a fixed order: login state, then roleId, roleName, serverId and sign.
     * The first one missing is reported through onAdLoadError(-1, message), and nothing is loaded.
     * When the ad layer is null, nothing happens and no callback fires.
     */
    public void loadAdVideo(Activity activity, GameAdInfo gameAdInfo, IAdLoadCallback iAdLoadCallback) {
        Logger.i("loadAdVideo");
        if (TextUtils.isEmpty(FuseBackLoginInfo.getInstance().userId)) {
            iAdLoadCallback.onAdLoadError(-1, "请先登录再加载广告");
            return;
        }
        if (TextUtils.isEmpty(gameAdInfo.getRoleId())) {
            iAdLoadCallback.onAdLoadError(-1, "缺少roleId");
            return;
        }
        if (TextUtils.isEmpty(gameAdInfo.getRoleName())) {
            iAdLoadCallback.onAdLoadError(-1, "缺少roleName");
            return;
        }
        if (TextUtils.isEmpty(gameAdInfo.getServerId())) {
            iAdLoadCallback.onAdLoadError(-1, "缺少serverId");
            return;
        }
        if (TextUtils.isEmpty(gameAdInfo.getSign())) {
            iAdLoadCallback.onAdLoadError(-1, "缺少签名");
            return;
        }
        if (mPlatAdSdkImpl != null) {
            // Refreshes the ad config before every load. Its response arrives through a callback,
            // so this load may run on the config set by an earlier response.
            loadAdConfig();
            mPlatAdSdkImpl.loadVideo(activity, gameAdInfo, new IAdServerLoadCallback() {
                @Override
                public void onAdClick(String positionId, int type, int position) {
                    if (iAdLoadCallback != null) {
                        iAdLoadCallback.onAdClick(positionId);
                    }
                    // reward 1 makes adLog send "click". The log result is only written to the log
                    // and never reaches the game.
                    adLog(activity, gameAdInfo, 1, type, position, positionId, new cn.evtelix.gamesdk.base.inter.IRequestCallback() {
                        @Override
                        public void onResponse(cn.evtelix.gamesdk.base.entity.ResultInfo resultInfo) {
                            if (resultInfo.isSuccess()) {
                                Logger.i("ad click log success");
                            } else {
                                Logger.e("ad click log error");
                            }
                        }
                    });
                }

                @Override
                public void onAdReward(String positionId, int type, int position) {
                    // The reward reaches the game only after the server accepts the "show" log. On
                    // failure the game gets onAdRewardError with the server's msg. With no game
                    // callback, nothing is logged at all.
                    if (iAdLoadCallback != null) {
                        adLog(activity, gameAdInfo, 0, type, position, positionId, new cn.evtelix.gamesdk.base.inter.IRequestCallback() {
                            @Override
                            public void onResponse(cn.evtelix.gamesdk.base.entity.ResultInfo resultInfo) {
                                if (resultInfo.isSuccess()) {
                                    Logger.i("ad log onAdReward success");
                                    iAdLoadCallback.onAdReward(positionId);
                                } else {
                                    Logger.e("ad log onAdReward error");
                                    iAdLoadCallback.onAdRewardError(resultInfo.msg);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onAdLoadError(int error, String message) {
                    if (iAdLoadCallback != null) {
                        iAdLoadCallback.onAdLoadError(error, message);
                    }
                }

                @Override
                public void onPlayComplete(String positionId) {
                    if (iAdLoadCallback != null) {
                        iAdLoadCallback.onPlayComplete(positionId);
                    }
                }

                @Override
                public void onAdClose(String positionId) {
                    if (iAdLoadCallback != null) {
                        iAdLoadCallback.onAdClose(positionId);
                    }
                }
            });
        }
    }

    public void adLog(Context context, GameAdInfo extInfo, int reward, int atType, int contentType, String positionId, cn.evtelix.gamesdk.base.inter.IRequestCallback callback) {
        // reward 0 maps to "show" and every other value maps to "click". Without an ad layer no
        // request is sent and callback is never invoked.
        String lg_adopen = reward == 0 ? "show" : "click";
        if (mPlatAdSdkImpl != null) {
            RequestFuse.adLog(context, lg_adopen, contentType, atType, positionId, extInfo.getRoleId(), extInfo.getRoleName(), extInfo.getRoleLevel(), FuseBackLoginInfo.getInstance().userId, extInfo.getServerId(), extInfo.getCallbackUrl(), extInfo.getExtension(), extInfo.getSign(), callback);
        }
    }

    private void loadAdConfig() {
        // Skipped in cloud mode. Each element of the returned JSON array goes to setAdInfo in
        // order. A parse error partway through keeps the elements already applied.
        if (mPlatCidSdkImpl != null && !mPlatCidSdkImpl.isCloud()) {
            Logger.d("loadAdConfig");
            RequestFuse.getAdChannelConfig(mContext, new cn.evtelix.gamesdk.base.inter.IRequestCallback() {
                @Override
                public void onResponse(cn.evtelix.gamesdk.base.entity.ResultInfo resultInfo) {
                    if (resultInfo.isSuccess()) {
                        if (mPlatAdSdkImpl != null) {
                            String data = resultInfo.data;
                            try {
                                JSONArray jsonArray = new JSONArray(data);
                                Logger.d("setAdInfo: " + jsonArray.toString());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    mPlatAdSdkImpl.setAdInfo(jsonArray.getJSONObject(i));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Logger.e("ad config load failed");
                    }
                }
            });
        }
    }

    /**
     * Must follow construction. It stores the activity and callback that the whole init chain and
     * the login paths use. The order database is created even when the channel layer is missing.
     */
    public void initFuseSdk(Activity activity, GameInitInfo gameInitInfo, IGameSdkCallback callback) {
        mActivity = activity;
        mCallback = callback;
        OrderDbUtils.createDb(activity);
        if (mPlatCidSdkImpl == null) {
            callback.initOnFinish(-1, "初始化失败，参数异常，请检查/assets/evtelix/evtelix_game.properties");
            Toast.toastInfo(activity, "初始化失败，参数异常请检查");
            return;
        }

        // For channel 1 only, it remembers the simple name of the last activity sent to the
        // background. A one-element array is used so the anonymous listener can write to it. When
        // the app returns to the foreground on a different activity after LoginActivity, login is
        // started again, but only if core login has not succeeded and the layer is not in cloud
        // mode.
        if (channelId == 1) {
            String[] lastName = new String[1];
            ForegroundCallbacks.get(activity.getApplication()).addListener(new ForegroundCallbacks.Listener() {
                @Override
                public void onBecameForeground(Activity activity) {//回到前台
                    Logger.i("onBecameForeground ");
                    if (lastName != null) {
                        if (lastName[0].equals("LoginActivity") && !activity.getClass().getSimpleName().equals("LoginActivity")) {
                            Logger.i("need relogin");
                            if (!EvtelixSdkImpl.isLoginSuccess && !mPlatCidSdkImpl.isCloud()) {
                                EvtelixPlaySdk.getInstance().login(activity);
                            }
                        }
                    }
                }

                @Override
                public void onBecameBackground(String name) {//进入后台
                    lastName[0] = name;
                    Logger.i("onBecameBackground " + name);
                }
            });
        }

        //注册网络监听反馈
        IntentFilter filter = new IntentFilter();
        // This legacy connectivity action drives NetworkChangeReceiver, which starts or pauses the
        // update download as the network comes and goes.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        networkChangeReceiver = new NetworkChangeReceiver();
        mActivity.registerReceiver(networkChangeReceiver, filter);

        // The handler gets this object and the game callback. It is passed to the channel layer's
        // init, which reports back through it.
        mImplCallback = new ImplCallbackHandler(activity, this, mCallback);
        mPlatCidSdkImpl.init(activity, gameInitInfo, mImplCallback);
        if (mPlatAdSdkImpl != null) {
            mPlatAdSdkImpl.init(activity);
        }
        // initApp deliberately skips a FORM_TIKTOK delivery layer. This call is where that layer
        // receives initApplication.
        if (mPlatFormSdkImpl != null && formId == PlatformGenerator.FORM_TIKTOK) {
            mPlatFormSdkImpl.initApplication(activity.getApplication());
        }
        // The channel layer's version and name are stored in FuseParamMap under channel_version
        // and channel_alias.
        String channel_version = mPlatCidSdkImpl.getChannelVersion();
        FuseParamMap.put("channel_version", channel_version);
        String channelName = mPlatCidSdkImpl.getChannelName();
        FuseParamMap.put("channel_alias", channelName);
        Logger.i(channelName + "|" + channel_version);

        // Old cached orders are deleted on a separate thread so the database work stays off the
        // caller's thread. Any exception is printed and ignored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OrderDbUtils.deleteThreeDayData(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        Logger.i("延迟1000ms init");
        // After one second the chain message is posted. It is handled by mHandler's handleMessage,
        // which calls checkDownTime.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(CODE_INIT_FUSE_SDK);
            }
        }, 1000);
    }

    /**
     * The context is stored first, but layer setup runs only in the main process, where the
     * package name equals the process name. Secondary processes return here. initJLib runs before
     * initApp.
     */
    public void initApplication(Application application) {
        this.mContext = application;
        this.mApplication = application;
        Logger.i("fusdsdkimpl initApplication");
        String processName = AppUtils.getProcessName(application);
        if (!application.getPackageName().equals(processName)) {
            Logger.i("return initApplication");
            return;
        }
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.initJLib(application);
        }
        initApp(application);
    }

    private void initApp(Application application) {
        // mApplication was assigned by the caller just before this call. It has the same value as
        // the application parameter.
        initMsa(mApplication);
        if (mPlatCidSdkImpl != null) {
            Logger.i("mPlatCidSdkImpl initApplication");
            mPlatCidSdkImpl.initApplication(application);
        } else {
            Logger.i("mPlatCidSdkImpl is null");
        }
        if (mPlatFormSdkImpl != null) {
            Logger.i("mPlatAdSdkImpl initApplication");
            // The existing comment says a FORM_TIKTOK layer must wait for privacy consent.
            // initFuseSdk is where it later gets initApplication.
            if (formId == PlatformGenerator.FORM_TIKTOK) { // 特殊处理tiktok，需要隐私框同意后启动
                Logger.i("this form is tiktok,must be permission");
            } else {
                mPlatFormSdkImpl.initApplication(application);
            }
        } else {
            Logger.i("mPlatFormSdkImpl is null");
        }
        if (mPlatAdSdkImpl != null) {
            Logger.i("mPlatAdSdkImpl initApplication");
            mPlatAdSdkImpl.initApplication(application);
        } else {
            Logger.i("mPlatAdSdkImpl is null");
        }
    }

    /**
     * Probes for IIdentifierListener by name. If the class is present, OaidHelper supplies the
     * ids. If it is missing, the channel layer's getOaid is used as a fallback. Any other
     * exception is printed, and dv stays null.
     */
    private void initMsa(Application application) {
        try {
            Logger.i("init msa OaidHelper");
            try {
                Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
                Logger.i("init msa OaidHelper higher");
                OaidHelper.getInstance().getDeviceIds(application, new AppIdsUpdater() {
                    @Override
                    public void onOAID(DevicesInfo devicesInfo) {
                        Logger.i("init msa OaidHelper oaid" + devicesInfo.oaid);
                        dv = devicesInfo;
                    }
                });
            } catch (ClassNotFoundException e1) {
                Logger.e(" oaid aar get failed try mPlatCidSdkImpl get lower");
                if (mPlatCidSdkImpl != null) {
                    mPlatCidSdkImpl.getOaid(application, new IDevicesCallBack() {
                        @Override
                        public void onGet(String oaid, String vaid, String aaid) {
                            Logger.i("init msa OaidHelper oaid by mPlatCidSdkImpl " + oaid);
                            dv = new DevicesInfo();
                            dv.oaid = oaid;
                            dv.vaid = vaid;
                            dv.aaid = aaid;
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initWelcomeActivity(Activity activity, IWelcome iWelcome) {
        this.mActivity = activity;
        if (mPlatCidSdkImpl != null) {
            // Also records the welcome activity as mActivity, so later dialogs can attach to it
            // before initFuseSdk runs.
            mPlatCidSdkImpl.initWelcomeActivity(activity, iWelcome);
        }
    }

    public void attachBaseContext(Application application, Context context) {
        // Runs before the Application's onCreate. The application, not the base context, becomes
        // mContext, and both layers get both objects.
        this.mContext = application;
        this.mApplication = application;
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.attachBaseContext(application, context);
        }
        if (mPlatFormSdkImpl != null) {
            mPlatFormSdkImpl.attachBaseContext(application, context);
        }
    }

    private AppUpdate initResponse2AppUpdate(InitBean bean) {
        // An update exists only when init_update carries a non-empty update_id, which is parsed as
        // an int. The values are saved through Utils.setAppUpdateInfo so the display interval for
        // optional updates can be checked later. Otherwise mAppUpdate is cleared.
        if (bean.union.init_update != null && !TextUtils.isEmpty(bean.union.init_update.update_id)) {
            mAppUpdate = new AppUpdate();
            mAppUpdate.update_id = Integer.parseInt(bean.union.init_update.update_id);
            mAppUpdate.title = bean.union.init_update.title;
            mAppUpdate.content = bean.union.init_update.content;
            mAppUpdate.is_update = bean.union.init_update.is_update;
            mAppUpdate.model = bean.union.init_update.model;
            mAppUpdate.url = bean.union.init_update.url;

            //存储数据显示弹框间隔时间
            Utils.setAppUpdateInfo(mActivity, mAppUpdate);
        } else {
            mAppUpdate = null;
        }
        return mAppUpdate;

    }

    /**
     * 当前是否是非inner包
     */
    private boolean isNotInnerDebug(Context context) {
        String hostMode = DebugConfigUtils.getInstance(context).getHostMode();
        return TextUtils.isEmpty(hostMode) || !hostMode.equalsIgnoreCase("inner");
    }

    private boolean isShowUpdate() {
        // Only is_update 1 qualifies. The content is rewritten so that, for example, "<p>Fix</p>"
        // becomes "<font>Fix</font><br>". A second call changes nothing because no "<p" remains.
        // Model 2 is optional and follows the stored interval. Any other model always shows.
        if (mAppUpdate != null && mAppUpdate.is_update == 1) {
            if (!TextUtils.isEmpty(mAppUpdate.content)) {
                mAppUpdate.content = mAppUpdate.content.replace("<p", "<font");
                mAppUpdate.content = mAppUpdate.content.replace("</p>", "</font><br>");
            }
            if (mAppUpdate.model == 2) { //非强制更新
                return Utils.getUpdateDialogShowTime(mActivity);
            } else {
                return true;
            }
        }
        return false;
    }

    private void sdkInitRequest() {
        // The channel layer's getDataJson result is fetched before the hasInit test and is then
        // sent with the init request.
        JSONObject dataJson = (JSONObject) mPlatCidSdkImpl.extendFunctionExecute(mActivity, "getDataJson", null);
        // hasInit is set only after a successful response. A failed attempt can therefore be
        // retried, but a completed one cannot be repeated.
        if (hasInit) {
            Logger.i("sdk已经初始化完成！请勿重复初始化");
            return;
        }
        // In cloud mode no request is made. Init completes instead through the native listener's
        // initSuccess.
        if (mPlatCidSdkImpl != null && !mPlatCidSdkImpl.isCloud()) {
            Logger.d("开始聚合SDK初始化");
            RequestFuse.initSdk(mContext, dataJson, new cn.evtelix.gamesdk.base.inter.IRequestCallback() {
                @Override
                public void onResponse(cn.evtelix.gamesdk.base.entity.ResultInfo resultInfo) {
                    if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                        hasInit = true;
                        mInitBean = InitBean.toInitBean(resultInfo.data);
                        mAppUpdate = initResponse2AppUpdate(mInitBean);

                        //聚合初始化返回后，发送给云端
                        sendMsgToCloud(CloudMsgType.INIT.getType(), resultInfo.data);

                        //版本更新检测
                        if (isShowUpdate()) {
                            Logger.e("执行检查强更配置...需要强更");
                            // isHasQiangGeng stays true in this branch, so login keeps deferring
                            // until the update or storage dialog is dismissed.
                            executeUpdate();
                        } else {
                            isHasQiangGeng = false;
                            showInitNotice();
                        }

                        //标记聚合初始化成功
                        initFuseSdkState = true;
                    } else {
                        initFuseSdkState = false;
                        callInitFinish(mCallback, -1, "聚合SDK初始化失败");
                    }
                }
            });
        }
    }

    private boolean hasInit = false;

    private void executeUpdate() {
        // The threshold is 300 × 1024 × 1024 = 314,572,800 bytes of free space under the private
        // "apks" directory. Below that, the update is offered only as a storage warning.
        boolean isPhoneStorage = SDCardUtils.getFreeSpace(mActivity, "apks") < 300 * 1024 * 1024; //可用空间不足300M时提示
        if (isPhoneStorage) {
            phoneStorageDialog = DialogHelper.newPhoneStorageDialog(mActivity, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isHasQiangGeng = false;
                    if (phoneStorageDialog != null && phoneStorageDialog.isShowing()) {
                        phoneStorageDialog.dismiss();
                    }
                    // Dismissing the storage warning on a forced update (model 1) ends the app.
                    // For any other model, init continues to the notice.
                    if (mAppUpdate.model == 1) { //强制更新
                        mActivity.finish();
                        System.exit(0);
                    } else showInitNotice();
                }
            });
            phoneStorageDialog.show();
        } else {
            showConfirmDownDialog();
        }
    }

    private void showConfirmDownDialog() {
        // This can be reached from a network callback, so the dialog is built on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDownApkDialog();
            }
        });
    }

    private void showDownApkDialog() {
        if (mAppUpdate != null && mAppUpdate.is_update == 1) {
            String url = mAppUpdate.url;
            // The file name comes from the last URL segment with ".apk" removed and "_.apk" added.
            // For example, ".../game_v2.apk" becomes "game_v2_.apk". A URL with no "/" uses the
            // whole string.
            String apkName = url.substring(url.lastIndexOf("/") + 1).replace(".apk", "") + "_.apk";
            File parentFile = new File(SDCardUtils.getPrivatePath(mContext, "apks"));
            if (!parentFile.exists() || parentFile.isFile()) {
                parentFile.mkdirs();
            }
            File apkFile = new File(parentFile, apkName);
            Logger.d("apk update url : " + mAppUpdate.url);
            Logger.d("apk down file : " + apkFile.getAbsolutePath());
            // The job is created here but not started. It starts either from the update button or
            // from NetworkChangeReceiver when connectivity is reported.
            mDownloadJob = new DownloadJob(mActivity, mAppUpdate.url, apkFile, 1);
            mDownloadJob.setType(1);
            mDownloadJob.setName("游戏更新");
            mDownloadJob.setDownloadJobListener(new DownloadJobListener() {
                @Override
                public void onDownloadStateChanged(DownloadJob job, int state) {
                    Logger.d("apk onDownloadStateChanged state=" + state);
                    if (state == DownloadJob.STATE_DONE) {
                        if (mHandler != null) {
                            // State changes are handed to mHandler, so the seek bar's success view
                            // and the failure toast run on the handler's thread.
                            mHandler.sendEmptyMessageDelayed(CODE_DOWN_SUCCESS, 0);
                        }
                    } else if (state == DownloadJob.STATE_FAILED) {
                        //下载失败
                        if (mHandler != null) {
                            mHandler.sendEmptyMessageDelayed(CODE_DOWN_FAIL, 0);
                        }
                    }
                }

                @Override
                public void onDownloading(DownloadJob job, long downloadSize) {
                    Message msg = new Message();
                    msg.what = CODE_DOWN_UPDATE_UI;
                    msg.obj = downloadSize;
                    mHandler.sendMessage(msg);
                    mDownSeekBar.setProgress(job.getProgress());
                    if (job.getProgress() == 100) {
                        Logger.d("down downloading 100% progress");
                    }
                }
            });

            // When SDCardUtils finds a usable apk already downloaded, the dialog opens straight in
            // the install state at 100%. No download takes place.
            if (SDCardUtils.isApkFileExists(apkFile)) {
                mDownSeekBar = newDownSeekBar(mAppUpdate);
                mDownSeekBar.setProgress(100);
                mDownSeekBar.changeViews(3);
                mDownSeekBar.showInstall(apkFile);
                mDownSeekBar.show();
            } else {
                mDownSeekBar = newDownSeekBar(mAppUpdate);
                mDownSeekBar.setApkFile(apkFile);
                mDownSeekBar.changeViews(1);
                mDownSeekBar.show();
            }
        }
    }

    /**
     * Builds the update dialog with two buttons. "Update now" starts mDownloadJob once, and
     * isDownJobStart blocks repeat taps. "Not now" dismisses the dialog, clears the update hold on
     * login, and then either exits for a forced update or continues to the init notice on the UI
     * thread.
     */
    private DownSeekBar newDownSeekBar(AppUpdate appUpdate) {
        DownSeekBar view = new DownSeekBar(mActivity);
        view.setGoToWeb(appUpdate.url);
        view.setTitleAndContent(appUpdate.title, appUpdate.content, appUpdate.model);
        view.setClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //立即更新
                if (isDownJobStart) {
                    Logger.d("已经在下载中");
                } else {
                    mDownSeekBar.changeViews(2);
                    mDownloadJob.start();
                    isDownJobStart = true;
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //暂不更新
                mDownSeekBar.dismiss();
                isHasQiangGeng = false;

                //如果是强制，需要关闭
                if (appUpdate.model == 1) {
                    mActivity.finish();
                    System.exit(0);
                } else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showInitNotice();
                        }
                    });
                }
            }
        });
        return view;
    }

    private void showInitNotice() {
        //显示聚合公告
        if (mInitBean.union == null || mInitBean.union.init_notice == null || TextUtils.isEmpty(mInitBean.union.init_notice.content)) {
            initFuseSdkState = true;
            callInitFinish(mCallback, 0, "聚合SDK初始化成功");
            return;
        }

        try {
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }
            String title = mInitBean.union.init_notice.title;
            String content = mInitBean.union.init_notice.content;
            String url = mInitBean.union.init_notice.url;
            int show_count = mInitBean.union.init_notice.show_count;
            // is_intercept_login is captured before the interval check. An intercepting notice
            // therefore blocks login even on launches where the notice itself is not shown again.
            is_intercept_login = mInitBean.union.init_notice.is_intercept_login;
            boolean dialogShowTimeByTypeId;
            // show_count 0 defers to the stored interval under the "#" type id. Any other value
            // shows the notice on every launch.
            if (show_count == 0) { //按展示间隔判断
                dialogShowTimeByTypeId = Utils.getDialogShowTimeByTypeId(mActivity, "#");
            } else { //每次都展示
                dialogShowTimeByTypeId = true;
            }
            if (!dialogShowTimeByTypeId) { callInitFinish(mCallback, 0, "聚合SDK初始化成功"); return; }

            initNoticeDialog = DialogHelper.newInitNoticeDialog(mActivity, title, content, url, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (initNoticeDialog != null) {
                        if (!TextUtils.isEmpty(url)) {
                            FuseWebActivity.start(mActivity, url);
                        }
                        // With intercept set to 1, the button only opens the URL. The dialog stays
                        // open and init success is never reported.
                        if (is_intercept_login != 1) { //非拦截登录
                            initNoticeDialog.dismiss();

                            initFuseSdkState = true;
                            callInitFinish(mCallback, 0, "聚合SDK初始化成功");
                        }
                    }
                }
            });
            initNoticeDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("聚合公告解析出现异常");
        }
    }

    /**
     * Guards run in order: channel layer, channel state, fuse state, notice interception, a
     * running poll, and a queued login. All of these except interception fail only with a log
     * entry. While an update hold is active, the game is told -1 at once. A background thread then
     * sleeps in two-second steps until the hold clears and calls login again on the UI thread.
     */
    public void login(Activity activity) {
        mActivity = activity;
        if (mPlatCidSdkImpl == null) {
            Logger.e("登录失败，平台SDK未初始化或初始化失败");
            return;
        }
        if (!initChannelState) {
            Logger.e("登录失败，平台SDK未初始化或初始化失败");
            return;
        }
        if (!initFuseSdkState) {
            Logger.e("登录失败，聚合SDK未初始化或初始化失败");
            return;
        }
        if (is_intercept_login == 1) {
            Logger.logHandler("初始化公告拦截登录");
            Logger.e("初始化公告拦截登录");
            mCallback.loginOnFinish(-1, "初始化公告拦截登录");
            return;
        }
        if (isSleepLogin) {
            Logger.e("登录接口已经正在执行中，请等待...");
            return;
        }
        if (isExistLoginHandle) {
            Logger.e("登录接口已经存在队列中操作，请等待...");
            return;
        }
        // This flag is set before the hold test and cleared in the else branch. Only the deferred
        // path leaves it set, until the polling thread finishes.
        isExistLoginHandle = true;
        if (isHasQiangGeng) {
            Logger.e("登录调用过快或dialog还未关闭，延迟登录，强更：" + isHasQiangGeng);
            mCallback.loginOnFinish(-1, "初始化接口还在进行中或强更dialog还未关闭，延迟登录");
            if (!isSleepLogin) {
                isSleepLogin = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (isHasQiangGeng) {
                            try {
                                Logger.e("公告接口还在执行，延迟2秒后自动登录，强更：" + isHasQiangGeng);
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        isSleepLogin = false;
                        isExistLoginHandle = false;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.e("公告接口执行完成，发起登录...");
                                login(activity);
                            }
                        });
                    }
                }).start();
            }
            return;
        } else {
            isExistLoginHandle = false;
        }
        if (mInitBean == null) {
            return;
        }
        //聚合参数
        if (channelId == 1 || channelId == 249) {
            if (mInitBean.evtelix != null) {
                mPlatCidSdkImpl.sysInitInfo(mInitBean.evtelix.toString());
            }
        }
        Logger.i("EvtelixSdkImpl login..");
        // The delivery layer's login runs before the channel layer's login.
        if (mPlatFormSdkImpl != null) mPlatFormSdkImpl.login(activity);
        mPlatCidSdkImpl.login(activity);
    }

    public void registerReport(Activity activity) {
        // Returns early only when there is no delivery layer and this side is not the cloud. The
        // cloud side of channel 249 forwards the report to the local side, and every other case
        // goes to the delivery layer.
        if (mPlatFormSdkImpl == null && !isCloud()) {
            Logger.e("投放SDK未初始化或初始化失败");
            return;
        }
        if (channelId == 249 && mPlatCidSdkImpl.isCloud()) {
            mPlatCidSdkImpl.sendMsgToLocal(CloudMsgType.REGISTER_REPORT.getType(), "");
        } else {
            mPlatFormSdkImpl.registerReport(activity, "");
        }
    }

    public void reportUserHeartBeat() {
        // A one-off heartbeat with duration 0. Each successful reply shows the remaining-time
        // dialog. For example, remain_minute 125 gives 125/60 = 2 hours and 125%60 = 5 minutes. If
        // the key is absent, the previous remainMinute is kept, and at 0 the dialog button ends
        // the process.
        RequestFuse.reportUserHeartBeat(mActivity, 0, FuseBackLoginInfo.getInstance().userId, new cn.evtelix.gamesdk.base.inter.IRequestCallback() {
            @Override
            public void onResponse(cn.evtelix.gamesdk.base.entity.ResultInfo resultInfo) {
                if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultInfo.data);
                        if (JsonUtils.hasJsonKey(jsonObject, KEY_TIPS)) {
                            FuseBackLoginInfo.getInstance().antiTips = jsonObject.getString(KEY_TIPS);
                        }
                        if (JsonUtils.hasJsonKey(jsonObject, KEY_REMAIN_MINUTE)) {
                            remainMinute = jsonObject.getInt(KEY_REMAIN_MINUTE);
                        }
                        String tipsContent = "剩余时间：<font color='#FF0000'>" + (remainMinute / 60) + "小时" + (remainMinute % 60) + "分钟</font>";
                        residueTipsDialog = DialogHelper.residueTipsDialog(mActivity, FuseBackLoginInfo.getInstance().antiTips, tipsContent, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (residueTipsDialog != null) {
                                    residueTipsDialog.dismiss();
                                    residueTipsDialog = null;
                                }
                                if (remainMinute == 0) {
                                    if (mActivity != null && !mActivity.isFinishing()) {
                                        mActivity.finish();
                                    }
                                    System.exit(0);
                                }
                            }
                        });
                        residueTipsDialog.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private static final String KEY_TIPS = "tips";
    private static final String KEY_REMAIN_MINUTE = "remain_minute";

    /**
     * Shared by reportUserHeartBeat and ReportHeartBeatResult. Each reply that carries
     * remain_minute overwrites it.
     */
    int remainMinute = 0;

    /**
     * Handles the periodic heartbeat reply. A missing is_resume counts as 1. For 0, an unverified
     * user gets the real-name dialog and a verified user gets a tips dialog, and both end in
     * exiting. For 2, a relogin dialog is shown. For 1, a warning appears only at exactly 9 or 4
     * minutes left and only for unverified or restricted users.
     */
    class ReportHeartBeatResult implements cn.evtelix.gamesdk.base.inter.IRequestCallback {
        @Override
        public void onResponse(cn.evtelix.gamesdk.base.entity.ResultInfo resultInfo) {
            if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                try {
                    JSONObject jsonObject = new JSONObject(resultInfo.data);
                    int isResume = 1;
                    if (JsonUtils.hasJsonKey(jsonObject, "is_resume")) {
                        isResume = jsonObject.getInt("is_resume"); //游戏是否可以继续：1：可以 2：游戏下线重新登录 0： 不可以继续游戏：显示实名制弹框
                    }
                    if (JsonUtils.hasJsonKey(jsonObject, KEY_TIPS)) {
                        FuseBackLoginInfo.getInstance().antiTips = jsonObject.getString(KEY_TIPS);
                    }
                    if (JsonUtils.hasJsonKey(jsonObject, KEY_REMAIN_MINUTE)) {
                        remainMinute = jsonObject.getInt(KEY_REMAIN_MINUTE);
                    }
                    String tipsContent = "剩余时间：<font color='#FF0000'>" + (remainMinute / 60) + "小时" + (remainMinute % 60) + "分钟</font>";
                    if (isResume == 0) {
                        if (FuseBackLoginInfo.getInstance().hasRealName == 0) {
                            // A one-element array is used so the close listener can clear the
                            // reference it shares with the code below.
                            RealNameDialog[] realNameDialog = {RealNameDialogManager.getRealNameDialog(mActivity, 1)};
                            realNameDialog[0].setTipsTop(FuseBackLoginInfo.getInstance().antiTips);
                            realNameDialog[0].setCloseClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (realNameDialog[0] != null) {
                                        realNameDialog[0].dismiss();
                                        realNameDialog[0] = null;
                                    }
                                    if (mActivity != null && !mActivity.isFinishing()) {
                                        mActivity.finish();
                                    }
                                    System.exit(0);
                                }
                            });
                            realNameDialog[0].setRealNameDialogCallback(new RealNameDialog.RealNameDialogCallback() {
                                @Override
                                public void onDismiss(int state, String time) {
                                    // Only state 1 with a non-empty time leads to the tips dialog.
                                    // Its button also ends the process.
                                    if (state == 1 && !TextUtils.isEmpty(time)) {
                                        realNameTipsDialog = DialogHelper.newRealNameTipsDialog(mActivity, time, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (realNameTipsDialog != null) {
                                                    realNameTipsDialog.dismiss();
                                                    realNameTipsDialog = null;
                                                }
                                                if (mActivity != null && !mActivity.isFinishing()) {
                                                    mActivity.finish();
                                                }
                                                System.exit(0);
                                            }
                                        });
                                        realNameTipsDialog.show();
                                    }
                                }
                            });
                            if (!realNameDialog[0].isShowing()) {
                                realNameDialog[0].show();
                            }
                        } else { //已实名，下线账号进行提示
                            realNameTipsDialog = DialogHelper.newRealNameTipsDialog(mActivity, FuseBackLoginInfo.getInstance().antiTips, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (realNameTipsDialog != null) {
                                        realNameTipsDialog.dismiss();
                                        realNameTipsDialog = null;
                                    }
                                    if (mActivity != null && !mActivity.isFinishing()) {
                                        mActivity.finish();
                                    }
                                    System.exit(0);
                                }
                            });
                            realNameTipsDialog.show();
                        }
                    } else if (isResume == 2) { //弹框提示被顶线，重新登录
                        reLoginDialog = DialogHelper.newReLoginDialog(mActivity, FuseBackLoginInfo.getInstance().antiTips, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // reLogin runs before the dialog is dismissed. Because reLoginType
                                // is 0 here, the relogin is also mirrored to the other side.
                                reLogin(mActivity);
                                reLoginDialog.dismiss();
                            }
                        });
                        if (!reLoginDialog.isShowing()) {
                            reLoginDialog.show();
                        }
                    }
                    // The exact-match test means a countdown that skips 9 or 4 shows no warning.
                    if (isResume == 1 && (FuseBackLoginInfo.getInstance().hasRealName == 0 || FuseBackLoginInfo.getInstance().antiStatus == 1) && (remainMinute == 9 || remainMinute == 4)) {
                        residueTipsDialog = DialogHelper.residueTipsDialog(mActivity, FuseBackLoginInfo.getInstance().antiTips, tipsContent, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (residueTipsDialog != null) {
                                    residueTipsDialog.dismiss();
                                    residueTipsDialog = null;
                                }
                                if (remainMinute == 0) {
                                    if (mActivity != null && !mActivity.isFinishing()) {
                                        mActivity.finish();
                                    }
                                    System.exit(0);
                                }
                            }
                        });
                        residueTipsDialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void startRoleOnlineWorker() {
        // No heartbeat runs in cloud mode. The worker is reused by cancelling its previous
        // schedule first, then it reports 60 seconds every 60 seconds after an initial 60-second
        // delay.
        if (mPlatCidSdkImpl != null && mPlatCidSdkImpl.isCloud()) {
            Logger.i("cloud no hearbeat");
            return;
        }
        if (null == mScheduledWorker) {
            mScheduledWorker = new ScheduledWorker(1);
        } else {
            mScheduledWorker.cancel();
        }
        mScheduledWorker.invokeAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Logger.e("**** 用户角色在线统计开始执行 ****");
                RequestFuse.reportUserHeartBeat(mActivity, 60, FuseBackLoginInfo.getInstance().userId, new ReportHeartBeatResult());
            }
        }, 60, 60, TimeUnit.SECONDS);
    }

    public void stopRoleOnlineWorker() {
        if (mScheduledWorker != null) {
            mScheduledWorker.cancel();
        }
    }

    class PayRequestCallback implements cn.evtelix.gamesdk.base.inter.IRequestCallback {
        GameChargeInfo payInfo;

        public PayRequestCallback(GameChargeInfo payInfo) {
            this.payInfo = payInfo;
        }

        @Override
        public void onResponse(cn.evtelix.gamesdk.base.entity.ResultInfo resultInfo) {
            // The loading dialog opened by doCharge is closed before the reply is examined,
            // whatever the outcome.
            if (payLoadingDialog != null && payLoadingDialog.isShowing()) {
                payLoadingDialog.dismiss();
            }
            if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                PayBean bean = PayBean.toBean(resultInfo.data);
                // An unparseable success reply blanks the order fields, shows a toast and stops.
                // The channel charge is not attempted.
                if (bean == null) {
                    payInfo.setOrderId("");
                    payInfo.setPayInside("");
                    payInfo.setChannelNotifyUrl("");
                    Toast.toastInfo(mActivity, "获取充值信息异常");
                    return;
                } else {
                    payInfo.setOrderId(bean.orderId);
                    payInfo.setChannelNotifyUrl(bean.channelNotifyUrl);
                    payInfo.setPayInside(bean.payInside);
                    payInfo.setExtChannel(bean.extChannelResp);
                    // The cache is keyed by order id. A reply repeating a known id reuses the
                    // stored row, and that row is what gets polled.
                    CacheOrderInfo cacheOrderInfo = OrderDbUtils.queryData(mActivity, payInfo.getOrderId());
                    if (null == cacheOrderInfo) { //保存数据到本地
                        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String time = dfs.format(System.currentTimeMillis());
                        cacheOrderInfo = new CacheOrderInfo(payInfo.getOrderId(), payInfo.getPrice(), System.currentTimeMillis() + "", 0, 0, 1,
                                time, 0, payInfo.getChannelNotifyUrl(), FuseBackLoginInfo.getInstance().formId,
                                FuseBackLoginInfo.getInstance().aid, FuseBackLoginInfo.getInstance().userId);
                        cacheOrderInfo.setProductName(payInfo.getProductName());
                        cacheOrderInfo.setAmount(payInfo.getAmount());
                        OrderDbUtils.insertData(mActivity, cacheOrderInfo);
                    }
                    //向服务端轮询订单
                    try {
                        // Polling starts before the channel charge. A polling exception is
                        // printed, and the charge still goes ahead.
                        new PollingUtils().executePolling(mActivity, cacheOrderInfo, mCacheOrderCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else { //其他数据请求失败提示toast
                // Code 118 reads surplus_money from data in hundredths. For example, 12345 is
                // shown as 123.45 yuan. A missing key shows 0. A failure to parse data is caught,
                // and the method returns without charging.
                if (resultInfo.code == 118) { //月度限额超过，弹框提示
                    try {
                        JSONObject jsonObject = new JSONObject(resultInfo.data);
                        int surplusMoney = 0;
                        if (JsonUtils.hasJsonKey(jsonObject, "surplus_money")) {
                            surplusMoney = jsonObject.getInt("surplus_money");
                        }
                        String tipsContent = "当月剩余可付费金额：<font color='#FF0000'>" + (surplusMoney / 100.0) + "元" + "</font>";
                        residueTipsDialog = DialogHelper.residueTipsDialog(mActivity, resultInfo.msg, tipsContent, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (residueTipsDialog != null) {
                                    residueTipsDialog.dismiss();
                                    residueTipsDialog = null;
                                }
                            }
                        });
                        residueTipsDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                } else {
                    if (!TextUtils.isEmpty(resultInfo.msg)) {
                        Toast.toastInfo(mActivity, resultInfo.msg);
                    } else {
                        Toast.toastInfo(mActivity, "获取充值信息异常,code is " + resultInfo.code);
                    }
                    return;
                }
            }
            try {
                // The server order id becomes the SDK callback info that the channel layer
                // receives in charge.
                payInfo.setSdkCallbackInfo(payInfo.getOrderId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.d("order >>>> " + payInfo.getSdkCallbackInfo());
            if (mPlatCidSdkImpl != null) {
                mPlatCidSdkImpl.charge(mActivity, payInfo);
            }
        }
    }

    /**
     * Runs when polling finds an order finished. Only when the order's aid equals the current
     * FuseParamMap aid is the purchase sent to the delivery layer and recorded as PURCHASE.
     * Otherwise it is recorded as NO_EQ_AID_PURCHASE. Without a delivery layer nothing is
     * reported.
     */
    private CacheOrderInfo.CacheOrderCallback mCacheOrderCallback = new CacheOrderInfo.CacheOrderCallback() {
        //订单完成
        @Override
        public void onOrderFinish(CacheOrderInfo orderInfo) {
            //支付结果监听返回处理
            GameChargeInfo charge = new GameChargeInfo();
            charge.setOrderId(orderInfo.getOrderId());
            charge.setAmount(orderInfo.getAmount());
            charge.setPrice(orderInfo.getPrice());
            charge.setProductName(orderInfo.getProductName());
            charge.setAid(orderInfo.getAid());
            charge.setFormId(orderInfo.getFormId());
            if (mPlatFormSdkImpl != null) {
                if (FuseParamMap.get("aid").equals(orderInfo.getAid())) {
                    mPlatFormSdkImpl.charge(mActivity, charge);
                    Logger.i("purchase: aid equal report tf " + charge.getOrderId() + " : " + charge.getAmount());
                    RequestEvtelix.event(mActivity, EventName.PURCHASE.getName(), new Gson().toJson(orderInfo), new IRequestCallback() {
                        @Override
                        public void onResponse(ResultInfo resultInfo) {
                            Logger.i("purchase: aid equal report tf push event");
                        }
                    });
                } else {
                    Logger.i("purchase:aid no equal no report tf");
                    RequestEvtelix.event(mActivity, EventName.NO_EQ_AID_PURCHASE.getName(), new Gson().toJson(orderInfo), new IRequestCallback() {
                        @Override
                        public void onResponse(ResultInfo resultInfo) {
                            Logger.i("purchase: aid no equal report tf push event");
                        }
                    });
                }
            }
        }
    };

    /**
     * 刷新用户订单在收银台没支付的
     *
     * @param context
     * @param userId
     */
    public static void refreshData(final Context context, final String userId) {
        // Queries the user's cached orders on a background thread, then starts polling for each
        // one on the main looper. Completion flows through instance's mCacheOrderCallback, so an
        // instance must already exist.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<CacheOrderInfo> list = OrderDbUtils.queryAllData(context, userId);
                if (list != null && list.size() > 0) {
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                for (int i = 0; i < list.size(); i++) {
                                    new PollingUtils().executePolling(context, list.get(i), instance.mCacheOrderCallback);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    Logger.i("current user no order need query");
                }
            }
        }).start();
    }

    public void charge(Activity activity, GameChargeInfo gameChargeInfo) {
        if (mPlatCidSdkImpl == null) {
            Logger.e("支付失败，平台SDK未初始化或初始化失败");
            return;
        }
        // Network, cloud forwarding and user id are checked in that order. A cloud-side charge is
        // sent to the local side as JSON before any login check.
        if (!DeviceInfoUtils.isNetworkConnected(activity)) {
            Toast.toastInfo(activity, "请检查您的网络配置，稍后重试！");
            return;
        }
        if (mPlatCidSdkImpl.isCloud()) {
            Logger.i("cloud send pay msg to local");
            mPlatCidSdkImpl.cloudPay(new Gson().toJson(gameChargeInfo));
            return;
        }
        String userId = FuseBackLoginInfo.getInstance().userId;
        if (TextUtils.isEmpty(userId)) {
            Toast.toastInfo(activity, "用户信息过期，请重新登录");
            return;
        }
        gameChargeInfo.setUserId(userId);
        // realNameStatus is only logged. The real-name decision below reads the same switch again.
        int realNameStatus = mInitBean.union.init_real_name_switch.pay;
        int hasRealName = FuseBackLoginInfo.getInstance().hasRealName;
        Logger.i("realNameStatus : " + realNameStatus);
        Logger.i("hasRealName : " + hasRealName);

        // The real-name gate applies only to cid "1" or "249", only when the pay switch is 1, and
        // only when the user is unverified.
        boolean payAfterRealName = FuseParamMap.get("cid").equals("1") || FuseParamMap.get("cid").equals("249");
        if (mInitBean.union.init_real_name_switch.pay == 1 && hasRealName == 0 && payAfterRealName) { //后台配置支付前实名功能打开
            showRealNameDialogBeforeCharge(activity, gameChargeInfo);
        } else { //正常支付逻辑
            doCharge(activity, gameChargeInfo);
        }
    }

    //支付前显示实名弹框
    private void showRealNameDialogBeforeCharge(Activity activity, GameChargeInfo gameChargeInfo) {
        RealNameDialog realNameDialog = RealNameDialogManager.getRealNameDialog(activity, 0);
        // Model 0 hides the close button, so the user must verify. Closing the dialog when allowed
        // drops the payment without telling the game.
        if (mInitBean.union.init_real_name_switch.model == 0) { //不可关闭
            realNameDialog.hideClose();
        } else { //可关闭
            realNameDialog.showClose();
        }
        realNameDialog.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (realNameDialog != null && realNameDialog.isShowing()) {
                    realNameDialog.dismiss();
                }
            }
        });
        realNameDialog.setRealNameDialogCallback(new RealNameDialog.RealNameDialogCallback() {
            @Override
            public void onDismiss(int state, String time) {
                // Only state 0 marks the user as verified and continues to doCharge. Any other
                // state ends the charge.
                if (state == 0) { //实名成功
                    FuseBackLoginInfo.getInstance().hasRealName = 1;
                    doCharge(activity, gameChargeInfo);
                }
            }
        });
        if (!realNameDialog.isShowing()) {
            realNameDialog.show();
        }
    }

    private void doCharge(Activity activity, GameChargeInfo gameChargeInfo) {
        // Invalid parameters stop the charge after a log entry. The game is not called back.
        if (!checkPayParams(activity, gameChargeInfo)) return;
        if (TextUtils.isEmpty(gameChargeInfo.getProductDesc())) {
            gameChargeInfo.setProductDesc(gameChargeInfo.getProductName());
        }
        // Any earlier loading dialog is closed first, so at most one is tracked in
        // payLoadingDialog.
        if (payLoadingDialog != null && payLoadingDialog.isShowing()) {
            payLoadingDialog.dismiss();
            payLoadingDialog = null;
        }
        payLoadingDialog = DialogHelper.showCircleProgressLoadingDialog(activity, "正在生成订单信息，请稍后...");
        mPlatCidSdkImpl.setPrePayOrderInfo(gameChargeInfo);
        PayRequestCallback callback = new PayRequestCallback(gameChargeInfo);
        // For channel 100 the channel layer produces the order id. All other channels create the
        // order on the server with the current aid. Both paths finish in PayRequestCallback.
        if (channelId == 100) { //由渠道生成订单
            mPlatCidSdkImpl.getOrderId(activity, gameChargeInfo, callback);
        } else {
            RequestFuse.createOrder(activity, gameChargeInfo, FuseParamMap.get("aid"), callback);
        }
        payLoadingDialog.show();
    }

    private boolean checkPayParams(Activity activity, GameChargeInfo payInfo) {
        // Amount and rate may be 0 but not negative. Every string field must be non-empty. The
        // first failing check logs its message and returns false.
        if (payInfo.getAmount() < 0) {
            Logger.e("金额不能小于0");
            return false;
        }
        if (payInfo.getRate() < 0) {
            Logger.e("比例不能小于0");
            return false;
        }
        String serverId = payInfo.getServerId();
        if (TextUtils.isEmpty(serverId)) {
            Logger.e("服务器ID不合法");
            return false;
        }
        String serverName = payInfo.getServerName();
        if (TextUtils.isEmpty(serverName)) {
            Logger.e("服务器名不合法");
            return false;
        }
        String roleId = payInfo.getRoleId();
        if (TextUtils.isEmpty(roleId)) {
            Logger.e("角色ID不合法");
            return false;
        }
        String roleName = payInfo.getRoleName();
        if (TextUtils.isEmpty(roleName)) {
            Logger.e("角色名不合法");
            return false;
        }
        String roleLevel = payInfo.getRoleLevel();
        if (TextUtils.isEmpty(roleLevel)) {
            Logger.e("角色等级不合法");
            return false;
        }
        String roleVipLevel = payInfo.getRoleVipLevel();
        if (TextUtils.isEmpty(roleVipLevel)) {
            Logger.e("角色VIP等级不合法");
            return false;
        }
        String productId = payInfo.getProductId();
        if (TextUtils.isEmpty(productId)) {
            Logger.e("商品ID不合法");
            return false;
        }
        String productName = payInfo.getProductName();
        if (TextUtils.isEmpty(productName)) {
            Logger.e("商品名称不合法");
            return false;
        }
        String cpSign = payInfo.getCpSign();
        if (TextUtils.isEmpty(cpSign)) {
            Logger.e("订单信息签名不合法");
            return false;
        }
        return true;
    }

    public boolean isCloud() {
        if (mPlatCidSdkImpl != null) {
            return mPlatCidSdkImpl.isCloud();
        }
        return false;
    }

    /**
     * This depends only on channelId. Unlike isCloud, it is also true on the local side of channel
     * 249.
     */
    public boolean isCloudChannel() {
        return channelId == 249;
    }

    public String getCurrentUserId() {
        return FuseBackLoginInfo.getInstance().userId;
    }

    public String getCurrentChannelVersion() {
        if (mPlatCidSdkImpl != null) {
            return mPlatCidSdkImpl.getChannelVersion();
        }
        return "";
    }

    public int getCurrentFuseVersionCode() {
        return Version.FUSE_VERSION_CODE;
    }

    public String getCurrentFuseVersionName() {
        return Version.FUSE_VERSION_NAME;
    }

    public void callInitFinish(IGameSdkCallback callback, int code, String msg) {
        //云端渠道已初始化、聚合未初始化时不回调
        if (initChannelState && !initFuseSdkState && isCloud()) {
            return;
        }
        Logger.d("callInitFinish , initChannelState : " + initChannelState + " , initFuseSdkState : " + initFuseSdkState);
        // Failure codes go straight to the game. Success needs both readiness flags, the channel
        // layer and mActivity, and returns silently otherwise. The call made after the later of
        // the two flags is set is the one that reaches the game.
        if (code != 0) {
            callback.initOnFinish(code, msg);
        } else {
            //渠道或聚合未初始化完成直接返回
            if (!(initChannelState && initFuseSdkState)) {
                return;
            }

            if (mPlatCidSdkImpl == null) {
                return;
            } else {
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Consent already stored skips the dialog. Otherwise agreeing stores
                            // it with Utils.setPrivacyPermissionsState, so the next launch skips
                            // the dialog. onUserAgreedAgreement always runs before
                            // initOnFinish(0).
                            if (Utils.getPrivacyPermissionsState(mActivity)) {
                                onUserAgreedAgreement(mActivity);
                                callback.initOnFinish(0, "初始化成功");
                            } else {
                                DialogHelper.showPrivacyPermissionsDialog(mActivity, new DialogHelper.OnPrivacyListener() {
                                    @Override
                                    public void onAgree(DialogInterface dialogInterface) {
                                        Utils.setPrivacyPermissionsState(mActivity);
                                        onUserAgreedAgreement(mActivity);
                                        dialogInterface.dismiss();
                                        callback.initOnFinish(0, "初始化成功");
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }
    }

    private void onUserAgreedAgreement(Activity activity) {
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.onUserAgreedAgreement(activity);
        }
    }

    public void roleCreate(Activity activity, GameRoleInfo gameRoleInfo) {
        // The cloud side forwards the role as JSON. Locally, report type 0 is submitted to the
        // server before the channel layer hears of it. roleLogin and roleUpgrade follow the same
        // pattern with types 1 and 2.
        if (mPlatCidSdkImpl != null && mPlatCidSdkImpl.isCloud()) {
            Logger.i("cloud send roleCreate msg to local");
            mPlatCidSdkImpl.sendMsgToLocal(CloudMsgType.ROLE_CREATE.getType(), new Gson().toJson(gameRoleInfo));
            return;
        }
        if (mPlatCidSdkImpl != null) {
            gameRoleInfo.setReportType(0);
            submitRoleData(activity, gameRoleInfo);
            mPlatCidSdkImpl.roleCreate(activity, gameRoleInfo);
        }
    }

    public void roleLogin(Activity activity, GameRoleInfo gameRoleInfo) {
        if (mPlatCidSdkImpl != null && mPlatCidSdkImpl.isCloud()) {
            Logger.i("cloud send roleLogin msg to local");
            mPlatCidSdkImpl.sendMsgToLocal(CloudMsgType.ROLE_LOGIN.getType(), new Gson().toJson(gameRoleInfo));
            return;
        }
        if (mPlatCidSdkImpl != null) {
            gameRoleInfo.setReportType(1);
            submitRoleData(activity, gameRoleInfo);
            mPlatCidSdkImpl.roleLogin(activity, gameRoleInfo);
        }
    }

    public void roleUpgrade(Activity activity, GameRoleInfo gameRoleInfo) {
        if (mPlatCidSdkImpl != null && mPlatCidSdkImpl.isCloud()) {
            Logger.i("cloud send roleUpgrade msg to local");
            mPlatCidSdkImpl.sendMsgToLocal(CloudMsgType.ROLE_UPDATE.getType(), new Gson().toJson(gameRoleInfo));
            return;
        }
        if (mPlatCidSdkImpl != null) {
            gameRoleInfo.setReportType(2);
            submitRoleData(activity, gameRoleInfo);
            mPlatCidSdkImpl.roleUpgrade(activity, gameRoleInfo);
        }
    }

    public void submitRoleInfo(Activity activity, GameRoleInfo gameRoleInfo) {
        // Type 3 is submitted to the server only. There is no cloud forwarding and no
        // channel-layer call.
        gameRoleInfo.setReportType(3);
        RequestFuse.submitRoleData(activity, gameRoleInfo);
    }

    public void submitRoleData(Activity activity, GameRoleInfo gameRoleInfo) {
        RequestFuse.submitRoleData(activity, gameRoleInfo);
    }

    public void reLogin(Activity activity) {
        mActivity = activity;
        // The mirror message is sent before any guard. The other side relogs even when this call
        // returns early below. Messages from the other side arrive with reLoginType 1, so no echo
        // is sent.
        if (reLoginType == 0 && mPlatCidSdkImpl != null) { //主动发起重新登录，对端也执行
            if (!mPlatCidSdkImpl.isCloud()) {
                mPlatCidSdkImpl.sendMsgToCloud(CloudMsgType.RE_LOGIN.getType(), "");
            } else {
                mPlatCidSdkImpl.sendMsgToLocal(CloudMsgType.RE_LOGIN.getType(), "");
            }
        }
        reLoginType = 0;
        if (mPlatCidSdkImpl == null) {
            Logger.e("登录失败，平台SDK未初始化或初始化失败");
            return;
        }
        if (isSleepLogin) {
            Logger.e("登录接口已经正在执行中，请等待...");
            return;
        }
        if (mInitBean == null) {
            return;
        }
        if (isHasQiangGeng) {
            Logger.e("强更在进行中...");
            return;
        }
        if (is_intercept_login == 1) {
            Logger.e("初始化公告拦截登录");
            mCallback.loginOnFinish(-1, "初始化公告拦截登录");
            return;
        }
        if (mScheduledWorker != null) {
            mScheduledWorker.cancel();
        }
        // Local login state is cleared first: fuse and core login info, pack info rebuilt from the
        // resolved ids, the saved session's token and the core session.
        FuseBackLoginInfo.getInstance().reset();
        BackLoginInfo.getInstance().reset();
        FuseParamMap.resetPackInfo(channelId, formId, aid);
        Session session = SessionUtils.getInstance().getLocalLastSession(mActivity);
        if (session != null) {
            // Only the token is blanked. The rest of the last session stays saved.
            session.setToken("");
            SessionUtils.getInstance().saveSession(mActivity, session);
        }
        if (EvtelixSdkImpl.session != null) {
            EvtelixSdkImpl.session.reset();
        }
        stopRoleOnlineWorker();
        mPlatCidSdkImpl.reLogin(mActivity);
    }

    public void showExitView(Activity activity) {
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.showExitView(activity);
        }
    }

    public void onActivityResult(Activity activity, Integer requestCode, Integer resultCode, Intent intent) {
        Logger.i("mPlatCidSdkImpl onActivityResult");
        mPlatCidSdkImpl.onActivityResult(activity, requestCode, resultCode, intent);
    }

    public void onRequestPermissionsResult(Activity activity, Integer requestCode, String[] permissions, Integer[] grantResults) {
        mPlatCidSdkImpl.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        if (mPlatFormSdkImpl != null) {
            mPlatFormSdkImpl.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    public boolean hasExitView(Activity activity) {
        if (mPlatCidSdkImpl != null) {
            return mPlatCidSdkImpl.hasExitView(activity);
        }
        return false;
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        mPlatCidSdkImpl.onConfigurationChanged(activity, newConfig);
    }

    public void onResume(Activity activity) {
        if (mPlatCidSdkImpl != null) {
            // In cloud mode the two-argument onResume is called with false.
            if (mPlatCidSdkImpl.isCloud()) {
                mPlatCidSdkImpl.onResume(activity, false);
            } else {
                mPlatCidSdkImpl.onResume(activity);
            }
        }
        if (mPlatFormSdkImpl != null) mPlatFormSdkImpl.onResume(activity);
    }

    public void onPause(Activity activity) {
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.onPause(activity);
        }
        if (mPlatFormSdkImpl != null) {
            mPlatFormSdkImpl.onPause(activity);
        }

    }

    public void onStop(Activity activity) {
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        // The receiver is unregistered once, then the heartbeat is cancelled. The delivery layer
        // is destroyed before the channel layer.
        if (mActivity != null && networkChangeReceiver != null) {
            mActivity.unregisterReceiver(networkChangeReceiver);
            networkChangeReceiver = null;
        }
        if (mScheduledWorker != null) {
            mScheduledWorker.cancel();
        }
        if (mPlatFormSdkImpl != null) {
            mPlatFormSdkImpl.onDestroy(activity);
        }
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.onDestroy(activity);
        }
    }

    public void onStart(Activity activity) {
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.onStart(activity);
        }
    }

    public void onReStart(Activity activity) {
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.onReStart(activity);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        mPlatCidSdkImpl.onNewIntent(activity, intent);
    }

    public void sendMsgToCloud(int sendMsgType, String msg) {
        if (mPlatCidSdkImpl != null) {
            // Sends only from the local side. On the cloud side the call does nothing.
            if (!mPlatCidSdkImpl.isCloud()) {
                mPlatCidSdkImpl.sendMsgToCloud(sendMsgType, msg);
            }
        }
    }

    public void sendMsgToLocal(int sendMsgType, String msg) {
        if (mPlatCidSdkImpl != null) {
            // The mirror of sendMsgToCloud: it sends only from the cloud side.
            if (mPlatCidSdkImpl.isCloud()) {
                mPlatCidSdkImpl.sendMsgToLocal(sendMsgType, msg);
            }
        }
    }

    private void registerCloudListener() { //本地处理云端的msg
        if (mPlatCidSdkImpl != null) {
            // Handles messages from the cloud side by running the normal local method on the
            // channel layer's cloud activity. relogin goes through reLoginByMsg so the request is
            // not echoed back.
            mPlatCidSdkImpl.registerCloudListener(new CloudEventCallBack() {
                @Override
                public void charge(GameChargeInfo gameChargeInfo) {
                    FuseSdkImpl.this.charge(mPlatCidSdkImpl.getCloudActivity(), gameChargeInfo);
                }

                @Override
                public void relogin() {
                    reLoginByMsg(mPlatCidSdkImpl.getCloudActivity());
                }

                @Override
                public void registerReport() {
                    FuseSdkImpl.this.registerReport(mPlatCidSdkImpl.getCloudActivity());
                }

                @Override
                public void roleCreate(GameRoleInfo gameRoleInfo) {
                    FuseSdkImpl.this.roleCreate(mPlatCidSdkImpl.getCloudActivity(), gameRoleInfo);
                }

                @Override
                public void roleLogin(GameRoleInfo gameRoleInfo) {
                    FuseSdkImpl.this.roleLogin(mPlatCidSdkImpl.getCloudActivity(), gameRoleInfo);
                }

                @Override
                public void roleUpgrade(GameRoleInfo gameRoleInfo) {
                    FuseSdkImpl.this.roleUpgrade(mPlatCidSdkImpl.getCloudActivity(), gameRoleInfo);
                }
            });
        }
    }

    private void registerNativeListener() {
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.registerNativeListener(new NativeEventCallBack() {
                @Override
                public void initSuccess(String cloudInitBean) {
                    // The init data from the other side replaces mInitBean and clears the update
                    // hold. callInitFinish then reports success once the channel is also ready.
                    mInitBean = InitBean.toInitBean(cloudInitBean);
                    initFuseSdkState = true;
                    isHasQiangGeng = false;
                    callInitFinish(mCallback, 0, "云端聚合SDK初始化成功");
                }

                @Override
                public void relogin() {
                    reLoginByMsg(mPlatCidSdkImpl.getCloudActivity());
                }
            });
        }
    }

    private void reLoginByMsg(Activity activity) { //由消息发起的重新登录，不再向对端发送消息
        // The value 1 stops reLogin from sending RE_LOGIN back, which would otherwise bounce
        // between the two sides.
        reLoginType = 1;
        reLogin(activity);
    }

    private void initChannel(Context context) {
        try {
            String channel = "";
            //优先根据Walle渠道初始化
            Map<String, String> channelInfo = WalleChannelReader.getChannelInfoMap(context);
            try {
                // Reflection lets the package run without that class. Any failure leaves channel
                // empty, so the next source is tried.
                channel = (String) Class.forName("cn.evtelix.toufang.HumeUtils").getMethod("getChannel", Context.class).invoke(null, context);
            } catch (Exception e) {
                Logger.e("initChannel not byteDance package");
            }

            //第一步，初始化获取channelId，formId，aid
            if (channelInfo != null) { //在线申请包
                Logger.i("initChannel channelInfo from meituan");
                FuseParamMap.put("gid", channelInfo.get("HL_GID"));
                FuseParamMap.put("game_site", channelInfo.get("HL_GAME_SITE"));
                FuseParamMap.put("cid", channelInfo.get("HL_CID"));
                FuseParamMap.put("form_id", channelInfo.get("HL_FORM_ID"));
                FuseParamMap.put("aid", channelInfo.get("HL_AID"));
                // An empty HL_CID gives -1, which makes the constructor stop before any layer is
                // built.
                channelId = TextUtils.isEmpty(channelInfo.get("HL_CID")) ? -1 : Integer.parseInt(channelInfo.get("HL_CID"));
                formId = TextUtils.isEmpty(channelInfo.get("HL_FORM_ID")) ? -1 : Integer.parseInt(channelInfo.get("HL_FORM_ID"));
                aid = TextUtils.isEmpty(channelInfo.get("HL_AID")) ? "" : channelInfo.get("HL_AID");
                Logger.logHandler("初始化渠道参数：\n" + channelInfo.get("HL_GID") + "," + channelInfo.get("HL_GAME_SITE") + "," + channelInfo.get("HL_CID") + "," + channelInfo.get("HL_FORM_ID") + "," + channelInfo.get("HL_AID"));
            } else if (channelInfo == null && !TextUtils.isEmpty(channel)) {
                Logger.i("initChannel channelInfo from hume");
                /*
                 * 1)chanel
                 * 2)channel+aid
                 * 3)channel+aid+cid
                 *
                 * cid：2354
                 * aid：wj_a_20
                 * channel：wf_wj_a_20_2354
                 * */
                Logger.i("initChannel channel: " + channel);
                // For "wf_wj_a_20_2354" the parts are [wf, wj, a, 20, 2354]. "wf" is not digits,
                // so formId comes from local params. Five parts give aid "wj_a_20" and cid 2354.
                // "12_abc" gives formId 12, aid "abc" and a local cid. A channel with no "_" makes
                // split[1] throw.
                String[] split = channel.split("_");
                // A channel name that is not a number is no form id: the local one stands.
                formId = TextUtils.isDigitsOnly(split[0]) ? Integer.parseInt(split[0]) : ParamsUtils.getFormId(context);
                FuseParamMap.put("form_id", formId);

                // The aid may hold "_" itself: it runs up to the last "_" when a cid follows.
                FuseParamMap.put("aid", split.length > 2 ? channel.substring(split[0].length() + 1, channel.lastIndexOf("_")) : split[1]);
                aid = FuseParamMap.get("aid");

                if (split.length > 2) {
                    FuseParamMap.put("cid", split[split.length - 1]);
                    channelId = Integer.parseInt(FuseParamMap.get("cid"));
                    Logger.i("initChannel channelId FORM HUME: " + channelId);
                } else {
                    channelId = ParamsUtils.getCid(context);
                    Logger.i("initChannel channelId FORM Local: " + channelId);
                }
            } else { //普通渠道包
                // Ordinary packages take all three ids from local params and mirror them into
                // FuseParamMap.
                channelId = ParamsUtils.getCid(context);
                formId = ParamsUtils.getFormId(context);
                aid = ParamsUtils.getAid(context);
                FuseParamMap.put("form_id", formId);
                FuseParamMap.put("aid", aid);
                FuseParamMap.put("cid", channelId);
                Logger.i("initChannel channelInfo from local");
            }
        } catch (Exception e) {
            // The fallback fills only keys still empty in FuseParamMap. Values parsed before the
            // exception are kept.
            Logger.e("initChannel getChannelError: " + e.getMessage());
            Logger.i("initChannel channelInfo from error change to local");
            if (TextUtils.isEmpty(FuseParamMap.get("form_id"))) {
                formId = ParamsUtils.getFormId(context);
                FuseParamMap.put("form_id", formId);
                Logger.i("form_id is null,set local data " + formId);
            }
            if (TextUtils.isEmpty(FuseParamMap.get("cid"))) {
                channelId = ParamsUtils.getCid(context);
                FuseParamMap.put("cid", channelId);
                Logger.i("cid is null,set local data " + channelId);
            }
            if (TextUtils.isEmpty(FuseParamMap.get("aid"))) {
                aid = ParamsUtils.getAid(context);
                FuseParamMap.put("aid", aid);
                Logger.i("aid is null,set local data " + aid);
            }
        }
        // Whichever path ran, the resolved ids are published to PackageInfo for the core SDK.
        PackageInfo.getInstance().aid = aid;
        PackageInfo.getInstance().formId = String.valueOf(formId);
        PackageInfo.getInstance().channelId = channelId;
        Logger.i("initChannel channelId is " + channelId + " formId is " + formId + " aid is " + FuseParamMap.get("aid"));
    }

    /**
     * With an activity set and the network connected, it starts a pending download that is not
     * running yet, even if the update button was never tapped. When disconnected or with no
     * activity, it pauses the job, clears isDownJobStart and shows a message on the seek bar.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mActivity != null && DeviceInfoUtils.isNetworkConnected(context)) {
                if (mDownloadJob != null && !isDownJobStart) {
                    //开始执行下载
                    isDownJobStart = true;
                    mDownloadJob.start();
                }
            } else if (mDownloadJob != null) {
                mDownloadJob.pause();
                isDownJobStart = false;
                // mDownSeekBar is set in the same call that creates mDownloadJob, so it is present
                // whenever the job is.
                mDownSeekBar.setSpeed("网络已断开，请联网重试");
            }
        }
    }
}

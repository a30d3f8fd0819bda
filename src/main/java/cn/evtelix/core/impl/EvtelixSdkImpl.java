/*
 * Routes the game's init, login, payment, exit and lifecycle calls to login screens, payment
 * handling and the floating center. The calls must come in order: init stores the callback and
 * activity and prepares one-tap login, then sysInitInfo receives the init JSON and sets
 * isInitSuccess, and login does nothing until that flag is true. Login chooses between automatic
 * login from a stored session, one-tap login when its helper class is present, and the login
 * screen. Public static fields hold session, login and init state that other classes can read.
 */
package cn.evtelix.core.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;

import cn.evtelix.core.entity.Session;
import cn.evtelix.core.entity.api.init.InitBean;
import cn.evtelix.core.impl.floating.FloatingCenterManager;
import cn.evtelix.core.impl.login.LoginActivity;
import cn.evtelix.core.impl.login.onelogin.OneLoginUtils;
import cn.evtelix.core.inter.EvtelixCallback;
import cn.evtelix.core.ui.dialog.DialogHelper;
import cn.evtelix.core.ui.dialog.TipsDialog;
import cn.evtelix.core.utils.ClassUtils;
import cn.evtelix.core.utils.Logcat;
import cn.evtelix.core.utils.SessionUtils;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.support.jarvis.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK核心实现类
 */

public class EvtelixSdkImpl {

    private EvtelixCallback mCoreBack;
    private Activity mActivity;
    public boolean isInitSuccess = false;
    public static boolean isLoginSuccess = false;
    /**
     * Filled by sysInitInfo; null before that or when the JSON cannot be parsed.
     */
    public static InitBean initBean = null;
    public static boolean limitPeople = false;
    /**
     * login creates an empty Session when this is null, and reLogin clears it.
     */
    public static Session session = null;
    private TipsDialog exitTipsDialog;

    public EvtelixSdkImplCallback mEvtelixSdkImplCallback;

    /**
     * A null callback is only logged, since there is nothing to report to; a null activity reports
     * -1 through initOnFinish. isInitSuccess stays false here until sysInitInfo gets non-empty
     * data.
     */
    public void init(Activity activity, EvtelixCallback evtelixCallback, boolean isDebug) {
        if (evtelixCallback == null) {
            Logcat.i("EvtelixCoreSdk初始化失败，Activity或HLCoreCallback不能为null");
            return;
        }
        if (activity == null) {
            Logcat.i("EvtelixCoreSdk初始化失败，Activity不能为null");
            evtelixCallback.initOnFinish(-1, "EvtelixCoreSdk初始化失败，Activity不能为null");
            return;
        }
        //核心回调
        this.mCoreBack = evtelixCallback;
        //核心上下文
        this.mActivity = activity;
        //设置Debug
        Logcat.DEBUG = isDebug;
        //内部回调初始化
        mEvtelixSdkImplCallback = new EvtelixSdkImplCallback(activity, this, evtelixCallback);
        //一键登录初始化
        OneLoginUtils.init(activity);
    }


    public void login(final Activity activity) {
        // Only logged, so the game receives no callback when login is called too early.
        if (!isInitSuccess) {
            Logcat.e("EvtelixCoreSdk未初始化或初始化失败，不能拉起登录");
            return;
        }

        if (activity == null) {
            Logcat.i("EvtelixCoreSdk拉起登录失败，Activity不能为null");
            return;
        }
        //初始化Session
        if (session == null) {
            session = new Session();
        }
        // The stored session is read through mActivity from init, not through the activity passed
        // in.
        Session lastSession = SessionUtils.getInstance().getLocalLastSession(mActivity);
        // A saved session with a non-empty token opens the login screen with true; every login
        // path here passes 1000, while reLogin passes 1001.
        if (lastSession != null && !TextUtils.isEmpty(lastSession.getToken())) {//自动登录
            LoginActivity.start(activity, true, 1000);
        } else {//手动登录
            // One-tap login is tried only when its helper class is on the classpath; otherwise the
            // login screen opens with true.
            if (ClassUtils.isExits("com.ksc.onelogin.OneLoginHelper")) {
                Logger.i("onelogin");
                OneLoginUtils.login(activity, new OneLoginUtils.OnOneLoginCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        HashMap<String, String> mapResults = new HashMap<>();
                        // authcode may be missing (it becomes empty), but a missing token or
                        // process_id throws, and the map, possibly empty, is still sent to
                        // loginByOnePass.
                        try {
                            String authCode = data.optString("authcode");
                            String token = data.getString("token");
                            String processId = data.getString("process_id");
                            //设置请求参数
                            mapResults.put("uniqueId", authCode);
                            // Process id and token are joined by one space, so "p1" and "t9" give
                            // "p1 t9".
                            mapResults.put("accessToken", processId + " " + token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EvtelixSdkImplCallback.loginByOnePass(activity, mapResults, new EvtelixSdkImplCallback.OnePassLoginCallBack() {
                            @Override
                            public void onSuccess() {
                                Logger.i("onePassLogin Success");
                            }

                            @Override
                            public void onFailed() {
                                // If the server side of one-tap login fails, the login screen
                                // opens with true.
                                LoginActivity.start(activity, true, 1000);
                            }
                        });
                    }

                    @Override
                    public void onSwitchAccount() {
                        // Switching account and a one-tap failure both open the login screen with
                        // false.
                        LoginActivity.start(activity, false, 1000);
                    }

                    @Override
                    public void onFailed(String message) {
                        Logger.e(message);
                        LoginActivity.start(activity, false, 1000);
                    }
                });
            } else {
                Logger.i("onelogin not exits");
                LoginActivity.start(activity, true, 1000);
            }
        }
    }

    /**
     * 重新登录
     */
    public void reLogin(Activity activity) {
        // The next login then creates a fresh session, and the user heartbeat is cancelled before
        // the login screen reopens with 1001.
        session = null;
        EvtelixSdkImplCallback.cancelUserHeartWork();
        LoginActivity.start(activity, false, 1001);
    }

    public void pay(Activity activity, GameChargeInfo sdkPayInfo) {
        if (activity == null) {
            Logcat.i("EvtelixCoreSdk拉起支付失败，Activity不能为null");
            return;
        }
        if (sdkPayInfo == null) {
            Logcat.i("EvtelixCoreSdk拉起支付失败，SdkPayInfo不能为null");
            return;
        }
        // Only payInside "0" requires a finished login; any other value, null included, goes
        // straight to doPay.
        if ("0".equals(sdkPayInfo.getPayInside()) && !isLoginSuccess) {
            Logcat.i("EvtelixCoreSdk拉起支付失败，登录失败或未登录");
            Toast.toastInfo(activity, "请先登录成功再发起充值");
            return;
        }
        EvtelixSdkImplCallback.doPay(activity, sdkPayInfo.getOrderId(), sdkPayInfo.getChannelNotifyUrl());
    }


    public void showExitView(Activity activity) {
        mActivity = activity;
        // The first listener confirms the exit and reports 0; the second resumes play and reports
        // -1, both through exitOnFinish when a callback is set.
        exitTipsDialog = DialogHelper.newExitDialog(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (exitTipsDialog != null) {
                    exitTipsDialog.dismiss();
                    exitTipsDialog = null;
                }

                if (mCoreBack != null) {
                    mCoreBack.exitOnFinish(0, "退出游戏");
                }

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitTipsDialog != null && exitTipsDialog.isShowing()) {
                    exitTipsDialog.cancel();
                }

                if (mCoreBack != null) {
                    mCoreBack.exitOnFinish(-1, "继续游戏");
                }
            }
        });
        exitTipsDialog.show();
    }

    /**
     * Returns true for every activity, whatever is passed.
     */
    public boolean hasExitView(Activity activity) {
        return true;
    }


    public void sysInitInfo(String initInfo) {
        Logcat.d("sysInitInfo : " + initInfo);
        // An empty string or exactly "{}" counts as failure; any other text sets isInitSuccess
        // even if toBean returns null, so initBean can be null while login is allowed.
        if (!TextUtils.isEmpty(initInfo) && !initInfo.equals("{}")) {
            initBean = InitBean.toBean(initInfo);
            isInitSuccess = true;
        } else {
            isInitSuccess = false;
            Logcat.e("初始化异常，初始化信息为空");
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Logcat.i("EvtelixCoreSdk.onActivityResult");
        // This and the other lifecycle hooks log and keep mActivity pointing at the latest
        // activity that login uses for its session lookup.
        mActivity = activity;
    }


    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        Logcat.i("EvtelixCoreSdk.onConfigurationChanged");
        mActivity = activity;
    }


    public void onDestroy(Activity activity) {
        Logcat.i("EvtelixCoreSdk.onDestroy");
        mActivity = activity;
        // The floating center is destroyed here, detached in onPause and attached again in
        // onResume.
        FloatingCenterManager.getInstance(activity).destroy();
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Logcat.i("EvtelixCoreSdk.onNewIntent");
        mActivity = activity;
    }


    public void onPause(Activity activity) {
        Logcat.i("EvtelixCoreSdk.onPause");
        mActivity = activity;
        FloatingCenterManager.getInstance(activity).detach();
    }

    public void onReStart(Activity activity) {
        Logcat.i("EvtelixCoreSdk.onReStart");
        mActivity = activity;
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Logcat.i("EvtelixCoreSdk.onRequestPermissionsResult");
        mActivity = activity;
    }


    public void onResume(Activity activity, boolean hasFocus) {
        Logcat.i("EvtelixCoreSdk.onResume");
        mActivity = activity;
        // The floating center is attached only when the window has focus.
        if (hasFocus) {
            FloatingCenterManager.getInstance(activity).attach();
        }
    }

    public void onStart(Activity activity) {
        Logcat.i("EvtelixCoreSdk.onStart");
        mActivity = activity;
    }

    public void onStop(Activity activity) {
        Logcat.i("EvtelixCoreSdk.onStop");
        mActivity = activity;
    }


}

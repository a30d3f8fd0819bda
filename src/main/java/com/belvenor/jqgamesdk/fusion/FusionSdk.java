/*
 * Turns the game's requests into channel SDK calls and server requests, and the channel's answers
 * into game callbacks. init hands sdkCallback to the channel, so results can reach this class only
 * after init has run. A login result from the channel is parsed for user_id and cp_sign, checked
 * by the server in fusionLogin, and ends in onLoginSuccess or onLoginFail, which set SdkGlobals
 * and call InitCallbacks.loginCallback. A payment first creates an order on the server in
 * createOrder; only a success code leads to startPay, and the channel's answer comes back in
 * payOnFinish. The canLogin, canCreateRole and bSwitchingAccount flags live on the singleton and
 * carry state between these calls.
 */
package com.belvenor.jqgamesdk.fusion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import cn.evtelix.gamesdk.EvtelixPlaySdk;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameInitInfo;
import cn.evtelix.gamesdk.base.entity.GameRoleInfo;
import cn.evtelix.gamesdk.base.inter.IGameSdkCallback;

import com.belvenor.jqgamesdk.app.JqApplication;
import com.belvenor.jqgamesdk.bean.cp.LoginInfo;
import com.belvenor.jqgamesdk.bean.cp.PaymentInfo;
import com.belvenor.jqgamesdk.bean.cp.RoleInfo;
import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.common.JqGame;
import com.belvenor.jqgamesdk.common.InitCallbacks;
import com.belvenor.jqgamesdk.global.SdkGlobals;
import com.belvenor.jqgamesdk.fusion.body.ResultAddOrderBody;
import com.belvenor.jqgamesdk.fusion.body.ResultFusionLoginBody;
import com.belvenor.jqgamesdk.utils.RetrofitUtils;
import com.belvenor.jqgamesdk.utils.RequestBuilder;
import com.belvenor.jqgamesdk.utils.ToastUtils;
import com.belvenor.jqgamesdk.utils.ResourceUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the game-facing calls to EvtelixPlaySdk and the order and login server. Channel results
 * arrive in sdkCallback, and login and pay outcomes go out through InitCallbacks.
 */
public class FusionSdk {

    /**
     * Volatile, together with the second null check under the lock in getInstance, keeps threads
     * from seeing a half-built instance and ensures only one is created.
     */
    private static volatile FusionSdk sInstance;

    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Cleared after the first roleCreate report and set again only by onLoginSuccess, so a role
     * creation is reported at most once per successful login.
     */
    private boolean canCreateRole = true; //首次登录创建角色
    /**
     * True means the next submitRoleInfo reports roleLogin; after that it reports roleUpgrade
     * until onLoginSuccess sets it back.
     */
    private boolean canLogin = true; //首次登录调用login

    private FusionSdk() {

    }

    public static FusionSdk getInstance() {

        if (null == sInstance) {

            synchronized (FusionSdk.class) {

                if (null == sInstance) {

                    sInstance = new FusionSdk();
                }
            }
        }

        return sInstance;
    }

    /**
     * Does nothing; unlike the other lifecycle hooks, creation is not forwarded to the channel
     * SDK.
     */
    public void onCreate(Activity activity) {

    }

    public void onDestroy(Activity context) {

        EvtelixPlaySdk.getInstance().onDestroy(context);
    }

    public void onPause(Activity context) {

        EvtelixPlaySdk.getInstance().onPause(context);
    }

    public void onRestart(Activity context) {

        EvtelixPlaySdk.getInstance().onReStart(context);
    }

    public void onResume(Activity context) {

        EvtelixPlaySdk.getInstance().onResume(context);
    }

    public void onStart(Activity context) {

        EvtelixPlaySdk.getInstance().onStart(context);
    }

    public void onStop(Activity context) {

        EvtelixPlaySdk.getInstance().onStop(context);
    }

    public void init(Activity context) {
        GameInitInfo gameInitInfo = new GameInitInfo();
        gameInitInfo.setLandscape(false); // 设置游戏是否横屏
        gameInitInfo.setFloatPosition(4); // 设置悬浮窗停靠
        // sdkCallback is passed to the channel only here, so this must run before any login, pay,
        // exit or relogin result can arrive.
        EvtelixPlaySdk.getInstance().init(context, gameInitInfo, sdkCallback);
    }

    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {

        EvtelixPlaySdk.getInstance().onActivityResult(context, requestCode, resultCode, data);
    }

    public void onNewIntent(Activity context, Intent intent) {

        EvtelixPlaySdk.getInstance().onNewIntent(context, intent);
    }

    public void login(Activity context) {

        // The context argument is ignored; the channel is given InitCallbacks.activity, so that
        // field must be set before login, as it must for reLogin, exit, submitRoleInfo and
        // startPay.
        EvtelixPlaySdk.getInstance().login(InitCallbacks.activity);
    }

    /**
     * Set by reLogin so reLoginByFloatWindow can tell a switch started by the game from one
     * started in the float window.
     */
    private boolean bSwitchingAccount = false; // 是否由游戏主动发起切换账号

    public void reLogin() {

        // Set before the channel call so that reLoginByFloatWindow, which resets it, sends the
        // event to the game's switch listener rather than the float-ball one.
        bSwitchingAccount = true;

        EvtelixPlaySdk.getInstance().reLogin(InitCallbacks.activity);
    }

    public void createOrder(final PaymentInfo paymentInfo) {

        // The order request combines paymentInfo with the channel's current user id; the server's
        // answer arrives in onNext or onError below.
        RetrofitUtils.getInstance(false).addOrder(RequestBuilder.getInstance().createOrderRequest(paymentInfo,
                EvtelixPlaySdk.getInstance().getCurrentUserId()), new Observer<ResultContent<ResultAddOrderBody>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResultContent<ResultAddOrderBody> value) {
                String responseCode = value.getHead().getResponseCode();
                // Any response code other than "00000" reports pay_fail; only "00000" goes on to
                // startPay.
                if (!responseCode.equals("00000")) {
                    onPayFail(ResourceUtils.getString(ResourceUtils.getIdentifier("pay_fail", "string")));
                } else {
                    //正常
                    startPay(paymentInfo, value.getBody());
                }
            }

            @Override
            public void onError(Throwable e) {

                // A network or parsing error ends the same way as a rejected order: pay_fail is
                // shown as a toast and sent to payCallback by onPayFail.
                String msg = ResourceUtils.getString(ResourceUtils.getIdentifier("pay_fail", "string"));

                onPayFail(msg);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 退出
     */
    public void exit(Activity context) {
        // When the channel has its own exit view it takes over and reports back through
        // exitOnFinish; otherwise a local confirm dialog is shown.
        if (EvtelixPlaySdk.getInstance().hasExitView(InitCallbacks.activity)) {
            EvtelixPlaySdk.getInstance().showExitView(InitCallbacks.activity);
        } else {
            //退出确认对话框
            new AlertDialog.Builder(context)
                    .setTitle(ResourceUtils.getIdentifier("are_you_sure_quit_game", "string"))
                    .setPositiveButton(ResourceUtils.getIdentifier("confirm_exit", "string"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Order matters: the game's onExit runs first, then every activity is
                            // finished, then the process is killed, so nothing after killProcess
                            // runs.
                            if (JqGame.sOnExitListener != null) {
                                JqGame.sOnExitListener.onExit();
                            }
                            ((JqApplication) InitCallbacks.activity.getApplication()).finishAllActivity();
                            Process.killProcess(Process.myPid());
                        }
                    })
                    .setNegativeButton(ResourceUtils.getIdentifier("cancel_exit", "string"), null)
                    .create()
                    .show();
        }
    }

    public void submitRoleInfo(final RoleInfo roleInfo) {

        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        gameRoleInfo.setUserId(EvtelixPlaySdk.getInstance().getCurrentUserId());
        // An empty roleId falls back to the uid and an empty server name to a fixed text; VIP
        // level and balance are always sent as "1" and "0".
        gameRoleInfo.setRoleId(TextUtils.isEmpty(roleInfo.getRoleId()) ? roleInfo.getUid() : roleInfo.getRoleId());
        gameRoleInfo.setRoleName(roleInfo.getRoleName());
        gameRoleInfo.setRoleLevel(roleInfo.getRoleLev());
        gameRoleInfo.setServerId(roleInfo.getGameServerId());
        gameRoleInfo.setServerName(TextUtils.isEmpty(roleInfo.getGameServerName()) ? "无" : roleInfo.getGameServerName());
        gameRoleInfo.setVipLevel("1");
        gameRoleInfo.setBalance("0");

        // roleLev must be a decimal integer string, or parseInt throws before anything is
        // reported. Example with both flags fresh after a login: level "1" reports roleCreate then
        // roleLogin; a later call at level "5" reports only roleUpgrade.
        if (Integer.parseInt(roleInfo.getRoleLev()) <= 2 && canCreateRole) {
            EvtelixPlaySdk
                    .getInstance()
                    .roleCreate(InitCallbacks.activity, gameRoleInfo);
            canCreateRole = false;
        }
        if (canLogin) {
            EvtelixPlaySdk
                    .getInstance()
                    .roleLogin(InitCallbacks.activity, gameRoleInfo);
            canLogin = false;
        } else {
            EvtelixPlaySdk
                    .getInstance()
                    .roleUpgrade(InitCallbacks.activity, gameRoleInfo);
        }
    }

    /**
     * 渠道SDK回调
     */
    private IGameSdkCallback sdkCallback = new IGameSdkCallback() {
        /**
         * 初始化完成回调
         * @param code 0-成功，其他-失败
         * @param msg 初始化结果内容
         */
        @Override
        public void initOnFinish(int code, String msg) {
            // Only code 0 counts as success; the channel's msg is dropped and a localized
            // init_success or init_fail text is passed on instead.
            if (code == 0) {
                InitCallbacks.onInitSuccess(ResourceUtils.getString(ResourceUtils.getIdentifier("init_success", "string")));
            } else {
                InitCallbacks.onInitFail(ResourceUtils.getString(ResourceUtils.getIdentifier("init_fail", "string")));
            }
        }

        /**
         * 登录完成回调
         * @param msg 登录结果内容(json数据，包含user_id和cp_sign两个字段)
         */
        @Override
        public void loginOnFinish(int code, String msg) {

            // msg must carry both user_id and cp_sign. getString throws JSONException when either
            // is missing or msg is a failure text, and that fails the login below. The code
            // argument is not checked.
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(msg);
                String user_id = jsonObject.getString("user_id");
                String cp_sign = jsonObject.getString("cp_sign");
                fusionLogin(cp_sign, user_id);
            } catch (JSONException e) {
                e.printStackTrace();
                onLoginFail(ResourceUtils.getString(ResourceUtils.getIdentifier("login_fail", "string")));
            }
        }

        /**
         * 支付完成回调
         */
        @Override
        public void payOnFinish(int code, String msg) {
            // The channel's code and msg pass straight through; with no payCallback registered the
            // result is dropped.
            if (InitCallbacks.payCallback != null) {
                if (code == 0) {
                    InitCallbacks.payCallback.onSuccess(msg);
                } else {
                    InitCallbacks.payCallback.onFail(msg);
                }
            }
        }

        /**
         * 退出完成回调
         * @param code 0-退出
         * @param msg 退出结果内容
         */
        @Override
        public void exitOnFinish(int code, String msg) {
            // Any non-zero code is ignored and the game keeps running.
            if (code == 0) {
                if (JqGame.sOnExitListener != null) {
                    JqGame.sOnExitListener.onExit();
                }
                ((JqApplication) InitCallbacks.activity.getApplication()).finishAllActivity();
                Process.killProcess(Process.myPid());
            }
        }

        /**
         * 悬浮窗切换账号后的登录完成回调
         */
        @Override
        public void reLoginByFloatWindow(int code, String msg) {

            // Login state is cleared in both branches. When false, the float window started the
            // switch, so the float-ball listener is told. When true, reLogin started it, so the
            // game's listener gets onLogout.
            if (!bSwitchingAccount) {

                clearLoginState();
                if (null != JqGame.sSwitchAccountForFloatBallListener) {
                    JqGame.sSwitchAccountForFloatBallListener.onSwitchAccount();
                }

            } else {

                // Reset before notifying, so a later switch begun in the float window is again
                // routed to the float-ball listener.
                bSwitchingAccount = false;
                clearLoginState();
                if (null != JqGame.sSwitchAccountListener) {
                    JqGame.sSwitchAccountListener.onLogout();
                }
            }
        }
    };

    private void fusionLogin(final String cpSign, String userId) {
        // The channel's cp_sign and user_id are sent to the server, whose success body supplies
        // the uid, user name and token passed on to the game.
        RetrofitUtils.getInstance(false).fusionLogin(RequestBuilder.getInstance().fusionLoginRequest(cpSign, userId),
                new Observer<ResultContent<ResultFusionLoginBody>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResultContent<ResultFusionLoginBody> value) {
                String responseCode = value.getHead().getResponseCode();
                // Any code other than "00000", "30002", "30010" and "30047" fails the login as the
                // three failure codes do.
                switch (responseCode) {
                    case "00000":
                        //正常
                        ResultFusionLoginBody body = value.getBody();

                        onLoginSuccess(body.getUid(), body.getUserName(),body.getToken());
                        break;
                    case "30002":
                    case "30010":
                    case "30047":
                    default:
                        String msg = ResourceUtils.getString(ResourceUtils.getIdentifier("login_fail", "string"));
                        onLoginFail(msg);
                        // Only this path shows a toast; onError below reports login_fail to the
                        // game without one.
                        ToastUtils.show(msg);
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                String msg = ResourceUtils.getString(ResourceUtils.getIdentifier("login_fail", "string"));
                onLoginFail(msg);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * The order id and sign come from the server's order body, tying this channel payment to the
     * order just created; VIP level is fixed at "0" and the subject is used as both product name
     * and description.
     */
    private void startPay(PaymentInfo paymentInfo, ResultAddOrderBody body) {
        GameChargeInfo chargeInfo = new GameChargeInfo();
        chargeInfo.setRoleId(paymentInfo.getRoleId());
        chargeInfo.setRoleName(paymentInfo.getRoleName());
        chargeInfo.setRoleLevel(paymentInfo.getRoleLevel());
        chargeInfo.setRoleVipLevel("0");
        chargeInfo.setServerId(paymentInfo.getServerId());
        chargeInfo.setServerName(paymentInfo.getServerName());
        chargeInfo.setCpOrderId(body.getOrderId());
        chargeInfo.setProductId(paymentInfo.getProductId());
        chargeInfo.setProductName(paymentInfo.getSubject());
        chargeInfo.setProductDesc(paymentInfo.getSubject());
        // Example: an orderAmount of "6.00" yuan becomes 600 fen.
        chargeInfo.setAmount(toFen(paymentInfo.getOrderAmount()));
        chargeInfo.setRate(10);
        chargeInfo.setCpCallbackInfo("");
        chargeInfo.setCpNotifyUrl("");
        chargeInfo.setUserId(EvtelixPlaySdk.getInstance().getCurrentUserId());
        chargeInfo.setCpSign(body.getSign());
        EvtelixPlaySdk.getInstance().pay(InitCallbacks.activity, chargeInfo);
    }

    private void onLoginSuccess(String uid, String username, String token) {
        // Both flags are reset so the first submitRoleInfo after this login reports roleLogin
        // again, and roleCreate again for a low level.
        canLogin = true;
        canCreateRole = true;

        // uid and token are stored even when no login callback is registered, but userName only
        // when one is.
        SdkGlobals.uid = uid;
        SdkGlobals.token = token;

        // LoginInfo carries only uid and token; the user name reaches the game only through
        // SdkGlobals.
        LoginInfo loginInfo = new LoginInfo(uid, token);
        if (InitCallbacks.loginCallback != null) {
            SdkGlobals.userName = username;
            InitCallbacks.loginCallback.onSuccess(loginInfo);
        }
    }

    private void onLoginFail(String msg) {
        // All three globals are emptied before the game hears of the failure, so a failed login
        // also drops any earlier session.
        SdkGlobals.uid = "";
        SdkGlobals.token = "";
        SdkGlobals.userName = "";

        if (InitCallbacks.loginCallback != null) {
            InitCallbacks.loginCallback.onFail(msg);
        }
    }

    private void onPayFail(String msg) {
        ToastUtils.show(msg);
        if (InitCallbacks.payCallback != null) {
            InitCallbacks.payCallback.onFail(msg);
        }
    }

    /**
     * Empties the same globals as onLoginFail but calls no login callback; the relogin listeners
     * are told instead.
     */
    private void clearLoginState() {
        SdkGlobals.token = "";
        SdkGlobals.userName = "";
        SdkGlobals.uid = "";
    }

    // 元转分
    private int toFen(String amount) {
        // Example: "12.34" becomes 1234. intValue drops any fraction of a fen, so "0.005" gives 0,
        // and a string that is not a number makes BigDecimal throw NumberFormatException.
        return new BigDecimal(amount).multiply(new BigDecimal("100")).intValue();
    }

}

/*
 * Routes the game's calls through one static hub: init opens InitActivity; login, pay, role, exit
 * and relogin go to FusionSdk; and the real-name and play-time calls go to the jq server or the
 * fuse dialog. Each call that takes an activity stores it in the shared activity field first.
 * Login and pay copy the current JqGame callback, so the later asynchronous answer reaches the
 * callback that was set when the call was made. Results go out through JqGame's IResult fields,
 * each checked for null, so a game that sets none gets no answer.
 */
package com.belvenor.jqgamesdk.common;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.belvenor.jqgamesdk.bean.cp.AuthInfo;
import com.belvenor.jqgamesdk.bean.cp.LoginInfo;
import com.belvenor.jqgamesdk.bean.cp.PaymentInfo;
import com.belvenor.jqgamesdk.bean.cp.RoleInfo;
import com.belvenor.jqgamesdk.bean.result.ResultCheckRealNameAuthBody;
import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.bean.result.ResultSendGameTime;
import com.belvenor.jqgamesdk.fusion.FusionSdk;
import com.belvenor.jqgamesdk.global.SdkGlobals;
import com.belvenor.jqgamesdk.init.InitActivity;
import com.belvenor.jqgamesdk.result.IResult;
import com.belvenor.jqgamesdk.utils.RequestBuilder;
import com.belvenor.jqgamesdk.utils.ResourceUtils;
import com.belvenor.jqgamesdk.utils.RetrofitUtils;

import cn.evtelix.gamesdk.EvtelixPlaySdk;
import cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.fuse.ui.RealNameDialog;
import cn.evtelix.gamesdk.fuse.ui.RealNameDialogManager;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Joins JqGame's calls to InitActivity, FusionSdk and the jq server, and holds what they share:
 * the game's activity and the login and pay callbacks.
 */
public class InitCallbacks {

    /**
     * The game's activity, from init and replaced by each later call that passes one.
     */
    public static Activity activity;
    /**
     * A copy of JqGame.sIResultLoginInfo taken at each login; replacing JqGame's field afterwards
     * does not change where the pending login answers.
     */
    public static IResult<LoginInfo> loginCallback;
    /**
     * Same for payment: captured from JqGame.sIResultPay when pay is called.
     */
    public static IResult<String> payCallback;

    /**
     * The responseCode of every successful jq answer.
     */
    private static final String SUCCESS_CODE = "00000";

    /**
     * Keeps the activity and opens InitActivity (jq init + splash); its result reaches
     * SdkCallbacks.initCallbacks.
     */
    public static void init(Activity activity) {
        // Stored before starting InitActivity, so the activity is in place before init begins.
        InitCallbacks.activity = activity;
        activity.startActivity(new Intent(activity, InitActivity.class));
    }

    public static void onInitSuccess(String msg) {
        // With no init callback set, the result is dropped silently.
        if (JqGame.sIResultInit != null) {
            JqGame.sIResultInit.onSuccess(msg);
        }
    }

    public static void onInitFail(String msg) {
        if (JqGame.sIResultInit != null) {
            JqGame.sIResultInit.onFail(msg);
        }
    }

    public static void login(Activity activity) {
        InitCallbacks.activity = activity;
        // Captured here, not when the answer arrives.
        loginCallback = JqGame.sIResultLoginInfo;
        FusionSdk.getInstance().login(activity);
    }

    public static void pay(Activity activity, PaymentInfo paymentInfo) {
        InitCallbacks.activity = activity;
        payCallback = JqGame.sIResultPay;
        FusionSdk.getInstance().createOrder(paymentInfo);
    }

    public static void commitRoleInfo(RoleInfo roleInfo) {
        FusionSdk.getInstance().submitRoleInfo(roleInfo);
    }

    public static void exit(Activity activity) {
        InitCallbacks.activity = activity;
        FusionSdk.getInstance().exit(activity);
    }

    /**
     * Switch account and logout are one relogin; JqGame's SwitchAccountListener hears the end.
     */
    public static void switchAccount() {
        // Both switchAccount and logout issue the same reLogin; nothing here tells them apart.
        FusionSdk.getInstance().reLogin();
    }

    public static void logout() {
        FusionSdk.getInstance().reLogin();
    }

    /**
     * Opens the real-name dialog for the logged-in player; a registration that succeeds answers
     * JqGame.sIResultRealName.onSuccess, as does a player already registered, without the dialog.
     * Without a logged-in player it answers onFail.
     */
    public static void realNameAuthentication() {
        final IResult<String> result = JqGame.sIResultRealName;
        // The dialog is built on the stored activity, so without one the player counts as not
        // logged in, even if the fuse SDK has a user.
        String userId = activity == null ? null : EvtelixPlaySdk.getInstance().getCurrentUserId();
        if (TextUtils.isEmpty(userId)) {
            if (result != null) {
                result.onFail(string("please_login_first"));
            }
            return;
        }
        // 1 marks a player already registered; the answer then comes at once and no dialog opens.
        if (FuseBackLoginInfo.getInstance().hasRealName == 1) {
            if (result != null) {
                result.onSuccess(string("real_name_success"));
            }
            return;
        }
        RealNameDialog dialog = RealNameDialogManager.getRealNameDialog(activity, 0);
        dialog.setRealNameDialogCallback(new RealNameDialog.RealNameDialogCallback() {
            @Override
            public void onDismiss(int code, String msg) {
                // Only code 0 answers; a dismiss with any other code reports nothing, neither
                // success nor fail.
                if (code == 0 && result != null) {
                    result.onSuccess(string("real_name_success"));
                }
            }
        });
        dialog.show();
    }

    /**
     * Asks the jq server for the logged-in player's real-name state ->
     * JqGame.sIResultCheckRealName.
     */
    public static void checkRealNameAuth() {
        final IResult<AuthInfo> result = JqGame.sIResultCheckRealName;
        // This check uses the jq uid in SdkGlobals, unlike realNameAuthentication, which asks the
        // fuse SDK for its user id.
        if (TextUtils.isEmpty(SdkGlobals.uid)) {
            if (result != null) {
                result.onFail(string("please_login_first"));
            }
            return;
        }
        RetrofitUtils.getInstance(false).checkRealNameAuth(RequestBuilder.getInstance().checkRealNameAuthRequest(),
                new Observer<ResultContent<ResultCheckRealNameAuthBody>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResultContent<ResultCheckRealNameAuthBody> value) {
                        // No callback set: the answer is dropped.
                        if (result == null) {
                            return;
                        }
                        ResultCheckRealNameAuthBody body = value.getBody();
                        // Success needs both the 00000 code and a body; isAuth "1" gives auth
                        // true, and any other value, including null, gives false. E.g. isAuth "0"
                        // still answers onSuccess, with auth false.
                        if (SUCCESS_CODE.equals(value.getHead().getResponseCode()) && body != null) {
                            result.onSuccess(new AuthInfo("1".equals(body.getIsAuth()), body.getBirthday()));
                        } else {
                            // A non-success code, or success with no body, fails with the server's
                            // message or with the local fallback text.
                            result.onFail(failMessage(value, "check_real_name_fail"));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("checkRealNameAuth: " + e);
                        if (result != null) {
                            // Network or parse errors always use the local text, since there is no
                            // server message.
                            result.onFail(string("check_real_name_fail"));
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Tells the jq server the logged-in player went online or offline; it keeps the play time.
     */
    public static void sendUserStatus(final boolean online) {
        // With no jq login, the call is only logged: no request is sent and there is no callback
        // to tell.
        if (TextUtils.isEmpty(SdkGlobals.uid)) {
            Logger.e("sendUserStatus(" + online + "): no player logged in");
            return;
        }
        // Fire-and-forget: the outcome, good or bad, only reaches the log.
        RetrofitUtils.getInstance(false).sendGameTime(RequestBuilder.getInstance().sendGameTimeRequest(online),
                new Observer<ResultContent<ResultSendGameTime>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResultContent<ResultSendGameTime> value) {
                        ResultSendGameTime body = value.getBody();
                        // Same success rule as checkRealNameAuth: code 00000 and a body.
                        if (SUCCESS_CODE.equals(value.getHead().getResponseCode()) && body != null) {
                            Logger.i("sendUserStatus(" + online + "): uid " + body.getUid() + ", times " + body.getTimes());
                        } else {
                            Logger.e("sendUserStatus(" + online + "): " + value.getHead().getResponseCode()
                                    + " " + value.getHead().getResponseMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("sendUserStatus(" + online + "): " + e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Resolves a string resource by its name, e.g. "please_login_first", through ResourceUtils.
     */
    private static String string(String name) {
        return ResourceUtils.getString(ResourceUtils.getIdentifier(name, "string"));
    }

    private static String failMessage(ResultContent<?> value, String fallback) {
        // An empty or null server message falls back to the named local string.
        String msg = value.getHead().getResponseMsg();
        return TextUtils.isEmpty(msg) ? string(fallback) : msg;
    }
}

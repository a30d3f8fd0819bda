/*
 * Static entry point for the game: each request method first stores the game's callback in a
 * public static field and then hands the request to InitCallbacks, so the callback is in place
 * before the request starts. Each field holds one callback at a time, and a second call of the
 * same method replaces the earlier one. The lifecycle methods forward each Activity event to the
 * FusionSdk singleton and then log it. FusionSdk reads sOnExitListener and the two switch-account
 * listeners directly when the channel reports an exit or a relogin.
 */
package com.belvenor.jqgamesdk.common;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.belvenor.jqgamesdk.bean.cp.AuthInfo;
import com.belvenor.jqgamesdk.bean.cp.LoginInfo;
import com.belvenor.jqgamesdk.bean.cp.PaymentInfo;
import com.belvenor.jqgamesdk.bean.cp.RoleInfo;
import com.belvenor.jqgamesdk.fusion.FusionSdk;
import com.belvenor.jqgamesdk.result.IResult;
import com.belvenor.jqgamesdk.result.OnExitListener;
import com.belvenor.jqgamesdk.result.SwitchAccountForFloatBallListener;
import com.belvenor.jqgamesdk.result.SwitchAccountListener;

public class JqGame {

    /**
     * These fields are public and static, so any class can read or overwrite them; each keeps the
     * latest callback passed in until it is replaced.
     */
    public static IResult<String> sIResultInit; //初始化回调
    public static IResult<LoginInfo> sIResultLoginInfo; //登录结果回调
    public static IResult<String> sIResultPay; //支付结果回调
    public static IResult<String> sIResultRealName; //防沉迷回调
    public static IResult<AuthInfo> sIResultCheckRealName; //检查防沉迷回调

    /**
     * Unlike the IResult fields, the two switch-account listeners are set only through their
     * setters, never alongside a request.
     */
    public static OnExitListener sOnExitListener;
    public static SwitchAccountListener sSwitchAccountListener;
    public static SwitchAccountForFloatBallListener sSwitchAccountForFloatBallListener;

    private static final String TAG = "JqGameInvoke";

    public static void commitRoleInfo(@NonNull RoleInfo info) {
        InitCallbacks.commitRoleInfo(info);
    }

    /**
     * The callback is stored before InitCallbacks.init runs, so a result delivered during that
     * call still finds it.
     */
    public static void init(@NonNull Activity activity, IResult<String> result) {
        sIResultInit = result;
        InitCallbacks.init(activity);
    }

    public static void login(@NonNull Activity activity, IResult<LoginInfo> result) {
        sIResultLoginInfo = result;
        InitCallbacks.login(activity);
    }

    /**
     * FusionSdk reads this when the channel reports a relogin started by reLogin. Set it
     * beforehand or that event reaches no one.
     */
    public static void setSwitchAccountListener(SwitchAccountListener listener) {
        sSwitchAccountListener = listener;
    }

    /**
     * FusionSdk calls this listener when the channel reports a relogin that reLogin did not start,
     * that is, one begun in the float window.
     */
    public static void setSwitchAccountForFloatBallListener(SwitchAccountForFloatBallListener listener) {
        sSwitchAccountForFloatBallListener = listener;
    }

    public static void pay(@NonNull Activity activity, @NonNull PaymentInfo paymentInfo, IResult<String> callback) {
        sIResultPay = callback;
        InitCallbacks.pay(activity, paymentInfo);
    }

    public static void realNameAuthentication(IResult<String> result) {
        sIResultRealName = result;
        InitCallbacks.realNameAuthentication();
    }

    /**
     * The listener is stored before exit starts; FusionSdk calls its onExit just before finishing
     * all activities and killing the process, so game state must be saved there.
     */
    public static void exit(@NonNull Activity activity, OnExitListener onExitListener) {
        sOnExitListener = onExitListener;
        InitCallbacks.exit(activity);
    }

    public static void switchAccount() {
        InitCallbacks.switchAccount();
    }

    public static void logout() {
        InitCallbacks.logout();
    }

    /**
     * Online and offline share one InitCallbacks call, told apart by the boolean: true here, false
     * in sendUserOffline.
     */
    public static void sendUserOnline() {
        InitCallbacks.sendUserStatus(true);
    }

    public static void checkRealNameAuthStatus(IResult<AuthInfo> result) {
        sIResultCheckRealName = result;
        InitCallbacks.checkRealNameAuth();
    }

    public static void sendUserOffline() {
        InitCallbacks.sendUserStatus(false);
    }

    /**
     * Each lifecycle hook forwards first and logs after, so the log line appears only if the
     * forwarded call returned without throwing.
     */
    public static void onCreate(@NonNull Activity activity) {
        FusionSdk.getInstance().onCreate(activity);
        Log.i(TAG, "onCreate: ");
    }

    public static void onStart(@NonNull Activity activity) {
        FusionSdk.getInstance().onStart(activity);
        Log.i(TAG, "onStart: ");
    }

    public static void onRestart(@NonNull Activity activity) {
        FusionSdk.getInstance().onRestart(activity);
        Log.i(TAG, "onRestart: ");
    }

    public static void onResume(@NonNull Activity activity) {
        FusionSdk.getInstance().onResume(activity);
        Log.i(TAG, "onResume: ");
    }

    public static void onStop(@NonNull Activity activity) {
        FusionSdk.getInstance().onStop(activity);
        Log.i(TAG, "onStop: ");
    }


    public static void onDestroy(@NonNull Activity activity) {
        FusionSdk.getInstance().onDestroy(activity);
        Log.i(TAG, "onDestroy: ");
    }

    public static void onPause(@NonNull Activity activity) {
        FusionSdk.getInstance().onPause(activity);
        Log.i(TAG, "onPause: ");
    }

    public static void onActivityResult(@NonNull Activity activity, @NonNull int requestCode, @NonNull int resultCode,
                                        @NonNull Intent data) {
        FusionSdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult:  requestCode: " + requestCode + "resultCode: " + resultCode);
    }

    public static void onNewIntent(@NonNull Activity activity, @NonNull Intent intent) {
        FusionSdk.getInstance().onNewIntent(activity, intent);
        Log.i(TAG, "onNewIntent: ");
    }

}

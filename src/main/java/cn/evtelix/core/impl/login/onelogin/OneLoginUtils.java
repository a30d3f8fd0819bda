/*
 * Wraps the OneLoginHelper one-tap login SDK. init reads an app id from the properties config and
 * registers the helper, and does nothing if the id is empty. login requests a token, delaying only
 * the very first call in the process by 1.5 seconds, tracked by a static flag. Each request builds
 * a dialog theme sized from the screen and turns the SDK's JSON result into one of the three
 * OnOneLoginCallback outcomes, closing the auth page on some paths.
 */
package cn.evtelix.core.impl.login.onelogin;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.evtelix.gamesdk.base.utils.ClConfigUtils;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.support.DensityUtils;

import com.ksc.onelogin.OneLoginHelper;
import com.ksc.onelogin.config.OneLoginThemeConfig;
import com.ksc.onelogin.listener.AbstractOneLoginListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一键登录
 */
public class OneLoginUtils {
    /**
     * Read from the KsgGroup/ksg_appId property in init; stays null or empty if that property is
     * absent.
     */
    private static String appId;
    // 是否首次登录
    private static boolean isFirstLogin = true;

    /**
     * Exactly one method is invoked per token result, and only when a non-null callback was
     * passed.
     */
    public interface OnOneLoginCallback {

        /**
         * 一键登录成功回调
         */
        void onSuccess(JSONObject jsonObject);

        /**
         * 一键登录失败回调
         */
        void onFailed(String msg);

        /**
         * 切换账号
         */
        void onSwitchAccount();
    }

    /**
     * 初始化 onelogin sdk
     */
    public static void init(Context context) {
        appId = ClConfigUtils.getInstance(context).readProperties("KsgGroup", "ksg_appId");
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        OneLoginHelper.with()
                .setLogEnable(true)
                .init(context, appId)
                .register(null, 8000);
    }

    /**
     * Sizes the auth dialog at 4/5 of the converted screen width and 2/5 of the height. For
     * example, a converted width of 360 gives 4*360/5 = 288. Multiplying before dividing keeps
     * precision: 361 gives 1444/5 = 288 rather than 4*(361/5) = 288 with a larger truncation loss
     * at other sizes.
     */
    private static OneLoginThemeConfig initConfig(Context context) {
        // 获取屏幕宽高
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        int authPanelWidth = 4 * DensityUtils.px2dip(context, screenWidth) / 5;
        int authPanelHeight = 2 * DensityUtils.px2dip(context, screenHeight) / 5;
        // 自定义样式
        return new OneLoginThemeConfig.Builder()
                // 设置弹窗模式
                .setDialogTheme(true, authPanelWidth, authPanelHeight, 0, 0, false,
                        true)
                .setAuthNavReturnImgView("hl_core_button_return", 30, 30,
                        false, 8)
                .setLogoImgView("hl_core_icon", 71, 71,
                        false, 40, 0, 0)
                .setNumberView(0xFF3D424C, 20, 100, 0, 0)
                .setSwitchView("", 0xFFFFFF, 0, false, 0, 0, 0)
                .setLogBtnLayout("hl_core_btn_blue_bg", 220, 40, 145, 0, 0)
                .setLogBtnTextView("一键登录", -1, 15)
                .setSloganView(0xFFA8A8A8, 10, 205, 0, 0)
                .setPrivacyLayout(215, 0, 18, 0, true)
                .build();
    }

    /**
     * 一键登录，首次调用时延迟 1.5 秒再取号
     */
    public static void login(final Context context, final OnOneLoginCallback onOneLoginCallback) {
        // new Handler() binds to the calling thread's Looper, so login must be called from a
        // thread that has one, normally the main thread.
        if (isFirstLogin) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestToken(context, onOneLoginCallback);
                }
            }, 1500);
        } else {
            requestToken(context, onOneLoginCallback);
        }
        // The flag is cleared as soon as the first call is scheduled and never reset. A second
        // call made within the 1.5 seconds goes straight to requestToken without a delay.
        isFirstLogin = false;
    }

    private static void requestToken(final Context context, final OnOneLoginCallback onOneLoginCallback) {
        // A fresh theme config is built for every request, so screen-size changes between calls
        // are picked up.
        OneLoginHelper.with().requestToken(

                initConfig(context),
                new AbstractOneLoginListener() {
                    @Override
                    public void onResult(JSONObject jsonObject) {
                        String tip = "取号结果为：status=" + jsonObject.optString("status")
                                + ", errorCode=" + jsonObject.optString("errorCode");

                        Logger.i(tip);
                        try {
                            // A missing or non-integer status also throws here and lands in the
                            // catch, which reports failure and closes the auth page.
                            if (jsonObject.getInt("status") == 200) {
                                // 必需字段缺失时抛出 JSONException
                                jsonObject.getString("process_id");
                                jsonObject.getString("token");
                                Logger.i("requestToken result: success");
                                if (onOneLoginCallback != null) {
                                    onOneLoginCallback.onSuccess(jsonObject);
                                }
                                OneLoginHelper.with().dismissAuthActivity();
                            } else {
                                // A result without errorCode throws and is handled by the catch.
                                // -20301 and -20302 share one message saying the auth page was
                                // closed. None of the onFailed branches here dismiss the auth
                                // page.
                                String errCode = jsonObject.getString("errorCode");
                                if (errCode.equals("-20301") || errCode.equals("-20302")) {
                                    if (onOneLoginCallback != null) {
                                        onOneLoginCallback.onFailed("当前关闭了授权页面");
                                    }
                                } else if (errCode.equals("-20202")) {
                                    if (onOneLoginCallback != null) {
                                        onOneLoginCallback.onFailed("请开启数据流量");
                                    }
                                } else if (errCode.equals("-20303")) {
                                    if (onOneLoginCallback != null) {
                                        // -20303 maps to onSwitchAccount, and the auth page is
                                        // dismissed only inside the null check, so with no
                                        // callback it stays open.
                                        onOneLoginCallback.onSwitchAccount();
                                        OneLoginHelper.with().dismissAuthActivity();
                                    }
                                } else {
                                    if (onOneLoginCallback != null) {
                                        onOneLoginCallback.onFailed("取号失败");
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            if (onOneLoginCallback != null) {
                                onOneLoginCallback.onFailed("取号失败:" + e.getMessage());
                            }
                            OneLoginHelper.with().dismissAuthActivity();
                        }

                    }

                });
    }
}

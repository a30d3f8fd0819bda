/*
 * Runs SDK start-up while a splash animation plays over the whole window. onCreate first makes
 * sure the device id is known, asking for READ_PHONE_STATE if needed, then waits for a network
 * connection and sends the init request; transport errors are retried a few times. The response
 * leads to one of three outcomes: a closure link and failure, an update dialog, or config stored
 * in SdkGlobals and success. Success and failure both go to SdkCallbacks.initCallbacks and set
 * initResultReady, while the animation end sets splashFinished. Whichever of the two finishes last
 * closes the activity, and the back key is ignored until then.
 */
package com.belvenor.jqgamesdk.init;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.belvenor.jqgamesdk.base.BaseActivity;
import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.bean.result.ResultInitBody;
import com.belvenor.jqgamesdk.common.SdkCallbacks;
import com.belvenor.jqgamesdk.global.SdkGlobals;
import com.belvenor.jqgamesdk.utils.DeviceUtils;
import com.belvenor.jqgamesdk.utils.NetworkUtils;
import com.belvenor.jqgamesdk.utils.RequestBuilder;
import com.belvenor.jqgamesdk.utils.RetrofitUtils;
import com.belvenor.jqgamesdk.utils.ResourceUtils;
import com.belvenor.jqgamesdk.utils.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class InitActivity extends BaseActivity {

    /**
     * Set only by checkNetworkAndInit when the device is offline, and reset to null once it fires,
     * so onDestroy unregisters it only while it is still registered.
     */
    private BroadcastReceiver networkReceiver;

    /**
     * 初始化请求是否完成（成功或失败）
     */
    private boolean initResultReady = false;
    /**
     * 开屏动画是否播放完成
     */
    boolean splashFinished = false;

    /**
     * Created while the activity is constructed on the main thread, so the delayed retry runnables
     * also run on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * 初始化重试次数（配合 Handler 使用）
     */
    private int retryCount = 0;

    /**
     * Reports to the game before setting the flag; if the splash is still running, finishIfReady
     * does nothing and the activity closes later from onAnimationEnd.
     */
    private void notifyInitSuccess() {
        SdkCallbacks.initCallbacks.onSuccess(ResourceUtils.getString(ResourceUtils.getIdentifier("init_success", "string")));
        initResultReady = true;
        finishIfReady();
    }

    /**
     * 延时重试初始化
     */
    final void retryInit() {
        // The count goes up before the check. Failures 1 to 3 each schedule another request 3000
        // ms later, and the fourth shows a toast and reports failure. Nothing here resets the count.
        retryCount++;
        if (retryCount > 3) {
            ToastUtils.show(ResourceUtils.getString(ResourceUtils.getIdentifier("retry_init_fail", "string")));
            notifyInitFail();
        } else {
            ToastUtils.show(ResourceUtils.getString(ResourceUtils.getIdentifier("retry_init_please_wait", "string")));
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    requestInit();
                }
            }, 3000);
        }
    }

    /**
     * 播放 SDK 开屏动画
     */
    private void playSplashAnimation() {

        final FrameLayout decorView = (FrameLayout) getWindow().getDecorView();

        // The decor view is passed only so the inflated root gets layout params, and attachToRoot
        // is false; the view is then added with MATCH_PARENT params so it covers the content view
        // as well.
        final View splashView = LayoutInflater.from(this).inflate(ResourceUtils.getIdentifier("anim_splash", "layout"), decorView, false);
        // 拦截所有触摸事件，避免动画期间触摸穿透到下层界面
        splashView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        decorView.addView(splashView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        Animator anim = AnimatorInflater.loadAnimator(this, ResourceUtils.getIdentifier("splash", "animator"));
        anim.setTarget(splashView);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The overlay is removed before the flag is set, so the activity never finishes
                // with the splash still attached.
                decorView.removeView(splashView);
                splashFinished = true;
                finishIfReady();
            }
        });
        anim.start();
    }

    /**
     * 当 请求初始化是否完成 和 开屏动画是否播放完成 同时都为 true 时，关闭 InitActivity 并返回主游戏
     */
    private void finishIfReady() {
        // Both notify methods and the animation end call this; the isFinishing check means finish
        // runs only on the first call that finds both flags true.
        if (!isFinishing() && (initResultReady && splashFinished)) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getIdentifier("activity_init", "layout"));

        // 检查读取设备标识权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // 无论如何，这里都调用申请权限，至于是否获得权限，在 onRequestPermissionsResult 回调处的处理
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        } else {
            // deviceId
            String deviceId = DeviceUtils.getDeviceId();
            SdkGlobals.deviceId = TextUtils.isEmpty(deviceId) ? "" : deviceId;
            // 检查网络
            checkNetworkAndInit();
        }

        // 播放开屏动画
        playSplashAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // networkReceiver is only assigned while the device is offline, so it is only
        // unregistered in that case.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A refusal, an empty result array from a cancelled prompt, or any other request code all
        // set an empty device id, and init continues either way.
        if (requestCode == 1
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // deviceId
            String deviceId = DeviceUtils.getDeviceId();
            SdkGlobals.deviceId = TextUtils.isEmpty(deviceId) ? "" : deviceId;
        } else {
            SdkGlobals.deviceId = "";
        }
        // 检查网络
        checkNetworkAndInit();
    }

    /**
     * 处理初始化成功的额外参数
     *
     * @param initResult
     */
    private void applyInitConfig(ResultInitBody initResult) {
        // 悬浮窗开关
        if ("1".equals(initResult.getIsFloatDisable())) {
            // Only the exact string "1" disables the float; null or any other value enables it.
            SdkGlobals.floatDisabled = true;
        } else {
            SdkGlobals.floatDisabled = false;
        }
        // QQ客服
        SdkGlobals.linkQq = initResult.getLinkQq();
        // 电话客服
        SdkGlobals.linkTel = initResult.getLinkTel();
    }

    private void checkNetworkAndInit() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show(ResourceUtils.getString(ResourceUtils.getIdentifier("network_not_available", "string")));
            IntentFilter networkStateIntentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            // The first connectivity broadcast that finds the network up unregisters the receiver
            // and calls requestInit, so init is requested once.
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (NetworkUtils.isNetworkAvailable() && networkReceiver != null) {
                        unregisterReceiver(networkReceiver);
                        networkReceiver = null;
                        requestInit();
                    }
                }
            };
            registerReceiver(networkReceiver, networkStateIntentFilter);
        } else {
            requestInit();
        }
    }

    /**
     * 显示强制更新对话框
     *
     * @param url
     */
    private void showForcedUpdateDialog(final String url) {
        // Not cancelable and with only a positive button, so the only way out is to open the link
        // and report failure; the activity then closes once the splash has ended.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(
                ResourceUtils.getIdentifier("update_title", "string")).setCancelable(false)
                .setPositiveButton(ResourceUtils.getIdentifier("update", "string"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openUrl(url);
                        notifyInitFail();
                    }
                }).create();
        dialog.show();
    }

    /**
     * 请求初始化
     */
    private void requestInit() {
        // 请求初始化
        RetrofitUtils.getInstance(true).init(RequestBuilder.getInstance().buildInitParams(), new Observer<ResultContent<ResultInitBody>>() {

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResultContent<ResultInitBody> initResultContent) {
                // The response code picks the outcome by exact string match, so a code with extra
                // spaces or other digits goes to the default branch.
                String responseCode = initResultContent.getHead().getResponseCode();
                switch (responseCode) {
                    // Only "00000" goes on to handleInitResult; "30046" and any other code report
                    // failure. Transport errors go to retryInit instead.
                    case "00000":
                        handleInitResult(initResultContent.getBody());
                        break;
                    case "30046":
                        ToastUtils.show(ResourceUtils.getIdentifier("player_is_banned", "string"));
                        notifyInitFail();
                        break;
                    default:
                        notifyInitFail();
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                // Every transport error shares retryCount, so at most three more requests are
                // scheduled, one after each of the first three failures.
                retryInit();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 显示非强制更新对话框
     *
     * @param url
     */
    private void showOptionalUpdateDialog(final String url) {
        // Both buttons report success, so the game hears nothing until the user chooses; because
        // the dialog cannot be cancelled, the activity stays open until a button is pressed.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(
                ResourceUtils.getIdentifier("update_title", "string")).setCancelable(false)
                .setPositiveButton(ResourceUtils.getIdentifier("update", "string"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openUrl(url);
                        notifyInitSuccess();
                    }
                }).setNegativeButton(ResourceUtils.getIdentifier("cancel", "string"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyInitSuccess();
                    }
                }).create();
        dialog.show();
    }

    /**
     * 处理初始化结果
     */
    private void handleInitResult(ResultInitBody initResult) {
        // closeState is checked first: when it is "1", the close URL opens and failure is reported
        // whatever updateState holds, and the config is never applied.
        if ("1".equals(initResult.getCloseState())) {
            openUrl(initResult.getCloseUrl());
            notifyInitFail();
        } else {
            if ("2".equals(initResult.getUpdateState())) {
                // 强制更新
                showForcedUpdateDialog(initResult.getUpdateUrl());
            } else if ("1".equals(initResult.getUpdateState())) {
                // 非强制更新
                // 处理额外配置
                showOptionalUpdateDialog(initResult.getUpdateUrl());
                // Dialog.show does not block, so the config is applied before the user presses
                // either button and before notifyInitSuccess runs.
                applyInitConfig(initResult);
            } else {
                // 处理额外配置
                applyInitConfig(initResult);
                // The config is stored before success is reported, so the game's onSuccess already
                // sees the new SdkGlobals values.
                notifyInitSuccess();
            }
        }
    }

    /**
     * 跳转浏览器，打开链接
     *
     * @param url
     */
    final void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        //直接跳转到系统自带的浏览器
        intent.setClassName("com.android.browser",
                "com.android.browser.BrowserActivity");
        if (getPackageManager().resolveActivity(intent, 0) == null) {
            intent.setComponent(null); // no stock browser: the system picks one
        }
        startActivity(intent);
    }

    /**
     * 通知游戏初始化失败
     */
    final void notifyInitFail() {
        // Like the success path, it calls back first and then sets the flag, so a failure still
        // waits for the splash to end before closing.
        SdkCallbacks.initCallbacks.onFail(ResourceUtils.getString(ResourceUtils.getIdentifier("init_fail", "string")));
        initResultReady = true;
        finishIfReady();
    }

    @Override
    public void onBackPressed() {
        // 初始化期间屏蔽返回键
    }
}

/*
 * Works as a launch screen: it requests permissions, lets the fuse layer run its welcome step,
 * then hands over to the game's Activity. Whatever the permission answer, CODE_GO_INIT fires 400
 * ms later, and goInit passes an IWelcome to initWelcomeActivity. The fuse may call back to show
 * an animated welcome background or a channel splash image. Its success and its failure both post
 * CODE_GO_GAME_ACTIVITY, which starts the Activity whose intent action is the package name and
 * finishes this one.
 */
package cn.evtelix.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.evtelix.gamesdk.base.inter.IPermissionCallback;
import cn.evtelix.gamesdk.base.inter.IWelcome;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.support.ResUtils;
import cn.evtelix.support.permission.PermissionUtils;
import cn.evtelix.support.permission.PermissionsGrantActivity;

public class WelcomeActivity extends Activity {

    private final static int CODE_GO_INIT = 1000;
    private final static int CODE_GO_GAME_ACTIVITY = 1001;

    /**
     * Built with the Activity on the main thread, so messages posted from fuse or permission
     * callbacks on other threads run goInit and goGameActivity on the UI thread.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CODE_GO_INIT:
                    goInit();
                    break;
                case CODE_GO_GAME_ACTIVITY:
                    goGameActivity();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing isFuse true below makes checkPermission use this list as given.
        String[] permissions = PermissionUtils.getFuseSdkDangerousPermissions();
        EvtelixPlaySdk.getInstance().checkPermission(this,
                permissions,
                new IPermissionCallback() {
                    @Override
                    public void checkPermissionResult(String[] granted, String[] refused) {

                        // 判断权限是否被永远拒绝
                        if (refused != null) {
                            // Only the first refused permission is passed and the returned value
                            // is ignored; the flow continues the same way either way.
                            PermissionsGrantActivity.shouldShowRequestPermissionRationaleCompat(WelcomeActivity.this,
                                    refused[0]);
                        }
                        // The game start does not depend on the grant result: goInit is reached
                        // 400 ms after any answer.
                        mHandler.sendEmptyMessageDelayed(CODE_GO_INIT, 400);
                    }
                },
                true);
    }

    private void goInit() {
        EvtelixPlaySdk.getInstance().initWelcomeActivity(this, new IWelcome() {
            @Override
            public void setAnimation(Animation anim) {
                setView(anim);
            }

            @Override
            public void onLoadImage(Bitmap bm, String channel) {
                // Only two channel values show a splash image, and any other channel leaves the
                // content unchanged. The drawable is picked by orientation, with the _land variant
                // for anything not portrait, and an id of 0 skips the image.
                switch (channel) {
                    case "bilibili":
                        Logger.i("加载闪屏页");
                        int resourceId = 0;
                        if(getResources().getConfiguration().orientation
                                ==Configuration.ORIENTATION_PORTRAIT){
                             resourceId = ResUtils.getResId(WelcomeActivity.this, "bilibili_splash", "drawable");
                        }else{
                            resourceId = ResUtils.getResId(WelcomeActivity.this, "bilibili_splash_land", "drawable");
                        }
                        
                        if (resourceId != 0) {
                            ImageView imageView = new ImageView(WelcomeActivity.this);
                            imageView.setImageResource(resourceId);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            setContentView(imageView);
                        }
                        break;
                    case "4399":
                        Logger.i("加载闪屏页");
                        int resId = 0;
                        if(getResources().getConfiguration().orientation
                                ==Configuration.ORIENTATION_PORTRAIT){
                             resId = ResUtils.getResId(WelcomeActivity.this, "m4399_splash", "drawable");
                        }else{
                            resId = ResUtils.getResId(WelcomeActivity.this, "m4399_splash_land", "drawable");
                        }
                        
                        if (resId != 0) {
                            ImageView imageView = new ImageView(WelcomeActivity.this);
                            imageView.setImageResource(resId);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            setContentView(imageView);
                        }
                        break;
                }
            }

            @Override
            public void onSuccess(String msg) {
                Logger.i("WelcomeActivity.onSuccess");
                // Success and failure end the same way, so the game starts even when the welcome
                // step fails.
                mHandler.sendEmptyMessage(CODE_GO_GAME_ACTIVITY);
            }

            @Override
            public void onFailure(String msg, int resourceId) {
                Logger.e("WelcomeActivity.onFailure");
                mHandler.sendEmptyMessage(CODE_GO_GAME_ACTIVITY);
            }
        });
    }

    private void goGameActivity() {
        // The game Activity is found by an implicit intent whose action equals the package name,
        // so the game's manifest needs a matching intent filter; finish removes this screen from
        // the back stack.
        String action = getPackageName();
        Logger.i("goGameActivity -> action = " + action);
        startActivity(new Intent(action));
        finish();
    }

    public void setView(Animation anim) {
        int welcomeResId = 0;
        int orientation = getResources().getConfiguration().orientation;
        // Any other orientation leaves welcomeResId at 0, so the game starts at once.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            welcomeResId = ResUtils.getResId(this, "evtelix_welcome_land", "drawable");
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            welcomeResId = ResUtils.getResId(this, "evtelix_welcome", "drawable");
        }

        // When an image is shown, moving on waits for the fuse onSuccess or onFailure; only the
        // no-image case starts the game from here.
        if (welcomeResId != 0) {
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setBackgroundResource(welcomeResId);
            linearLayout.setAnimation(anim);
            setContentView(linearLayout);
        } else {
            mHandler.sendEmptyMessage(CODE_GO_GAME_ACTIVITY);
        }
    }

}

/*
 * Shows a draggable ball in its own application-level window over the activity, added through the
 * activity's WindowManager. The constructor sets up the window parameters and the starting edge,
 * then builds the ball view, adds itself to the window manager and leaves the ball hidden until
 * attach is called. Touches on the ball move the window while dragging and snap it to the nearer
 * side edge on release. A release without a drag asks the callback to expand the menu, and the
 * callback redraws the ball whenever its side may have changed.
 */
package cn.evtelix.core.ui.floating;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.lang.reflect.Field;

import cn.evtelix.core.EvtelixCoreSdk;
import cn.evtelix.support.DensityUtils;

/**
 *
 * 官方悬浮框
 *
 */
public class FloatingWindow extends FrameLayout implements View.OnTouchListener {

    private WindowManager wm;
    /**
     * Shared by createWM, which sets the starting position, and onTouch, which rewrites x and y
     * and pushes them through wm.updateViewLayout; it always describes the whole floating window.
     */
    private WindowManager.LayoutParams wlp;
    private FrameLayout frameLayout;
    private ImageView mBallView;

    private FloatingWindowCallback mCallback;
    private Activity mActivity;

    private float mTouchStartX, mTouchStartY;

    private boolean isMove = false;

    private boolean hasStatusBar = false;

    /**
     * True when the ball sits on the left edge. It is set by createWM from the configured position
     * and again by onTouch on release, then passed to the callback so it can draw the ball for
     * that side.
     */
    private boolean isLeftLocation;

    public FloatingWindow(Activity activity, FloatingWindowCallback callback) {
        super(activity);
        this.mActivity = activity;
        this.mCallback = callback;
        // Order matters here: createWM sets isLeftLocation before createView runs
        // invokeUpdateBallView, and mCallback must already be assigned because createView calls
        // it.
        createWM(activity);
        createView(activity);
        addView(frameLayout);
        // The window is added only once, here; attach and detach just toggle the inner frame's
        // visibility, and destroy removes the window.
        wm.addView(this, wlp);
        frameLayout.setVisibility(GONE);
    }

    private void createView(Activity activity) {
        //设置FrameLayout
        if (frameLayout == null) {
            frameLayout = new FrameLayout(activity);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
        }

        // 设置当隐藏后悬浮球的图片
        if (mBallView == null) {
            mBallView = new ImageView(activity);
            mBallView.setLayoutParams(new ViewGroup.LayoutParams(
                    dip2Px(activity, 36),
                    dip2Px(activity, 36)));

            invokeUpdateBallView();
            mBallView.setScaleType(ImageView.ScaleType.FIT_XY);
            mBallView.setOnTouchListener(this);
        }

        frameLayout.addView(mBallView);
    }

    private void createWM(Activity activity) {
        // 获取窗口管理器
        wm = activity.getWindowManager();
        // 设置LayoutParams(全局变量）相关参数
        this.wlp = new WindowManager.LayoutParams();
        wlp.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        wlp.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE leaves key input with the activity below, so the ball never takes
        // focus from the game.
        wlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // 设置悬浮球的位置
        wlp.gravity = Gravity.LEFT | Gravity.TOP;

        // Even cases put the ball on the left edge (x = 0) and odd cases on the right (x = screen
        // width). Cases 0 and 1 place it at a fifth of the height, 2 and 3 at four fifths, 4 and 5
        // at half. With a height of 1920 these give 384, 1536 and 960. Any other value leaves x
        // and y at 0 and isLeftLocation false.
        switch (EvtelixCoreSdk.getInstance().getSdkInitInfo().getFloatPosition()) {
            case 0:
                wlp.x = 0;
                isLeftLocation = true;
                wlp.y = DensityUtils.getWidthAndHeight(activity)[1] / 5;
                break;
            case 1:
                wlp.x = DensityUtils.getWidthAndHeight(activity)[0];
                wlp.y = DensityUtils.getWidthAndHeight(activity)[1] / 5;
                isLeftLocation = false;
                break;
            case 2:
                wlp.x = 0;
                isLeftLocation = true;
                wlp.y = DensityUtils.getWidthAndHeight(activity)[1] / 5 * 4;
                break;
            case 3:
                wlp.x = DensityUtils.getWidthAndHeight(activity)[0];
                wlp.y = DensityUtils.getWidthAndHeight(activity)[1] / 5 * 4;
                isLeftLocation = false;
                break;
            case 4:
                wlp.x = 0;
                isLeftLocation = true;
                wlp.y = DensityUtils.getWidthAndHeight(activity)[1] / 2;
                break;
            case 5:
                wlp.x = DensityUtils.getWidthAndHeight(activity)[0];
                wlp.y = DensityUtils.getWidthAndHeight(activity)[1] / 2;
                isLeftLocation = false;
                break;
            default:
                break;
        }
        wlp.width = LayoutParams.WRAP_CONTENT;
        wlp.height = LayoutParams.WRAP_CONTENT;

        // True unless the activity window carries FLAG_FULLSCREEN, so the ball window notes
        // whether a status bar is shown.
        hasStatusBar = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                != WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    /**
     * dp转像素
     */
    private int dip2Px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 36 dp at density 2.625 is
        // 94.5, plus 0.5 is 95.
        return (int) (dpValue * scale + 0.5f);
    }

    private void handleFullScreenModel() {
        // 下面的代码是沉浸式模式弹窗不恢复底层全屏问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Field flag = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                flag.setAccessible(true);
            } catch (NoSuchFieldException e) {
                // 当找不到字段的时候就不管不要继续
                e.printStackTrace();
            }
        }
    }

    private void invokeUpdateBallView() {
        mCallback.onUpdateBallView(mBallView, isLeftLocation, false);
    }

    public void attach() {
        if (frameLayout.getVisibility() == View.GONE) {
            frameLayout.setVisibility(View.VISIBLE);
        }
    }

    public void destroy() {
        // Call this once; the window is not re-added, so attach after destroy shows nothing.
        wm.removeView(this);
    }

    public void detach() {
        if (frameLayout.getVisibility() == VISIBLE) {
            frameLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int mTouchCurrentX = (int) event.getRawX();
        int mTouchCurrentY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isMove = false;
                // getX and getY are relative to the ball, so subtracting them from the raw screen
                // point later keeps the spot where the finger grabbed the ball under the finger.
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement of more than 3 px from the press point on either axis counts as a drag;
                // smaller jitter is still treated as a tap.
                if (Math.abs(mTouchStartX - event.getX()) > 3 || Math.abs(mTouchStartY - event.getY()) > 3) {
                    wlp.x = (int) (mTouchCurrentX - mTouchStartX);
                    wlp.y = (int) (mTouchCurrentY - mTouchStartY);
                    wm.updateViewLayout(this, wlp);
                    isMove = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                view.performClick();

                // Snaps to the nearer edge by comparing with half the screen width. With a width
                // of 1080, x = 500 goes to 0 (left) and x = 600 goes to 1094, that is width plus
                // 14 (right).
                if (wlp.x <= DensityUtils.getWidthAndHeight(mActivity)[0] / 2) {
                    wlp.x = 0;
                    isLeftLocation = true;
                } else {
                    wlp.x = DensityUtils.getWidthAndHeight(mActivity)[0] + 14;
                    isLeftLocation = false;
                }
                wm.updateViewLayout(this, wlp);
                // isMove is reset only on ACTION_DOWN, so the menu opens only when no drag
                // happened since the last press.
                if (!isMove) {
                    mCallback.onExpandMenu(false);
                }
                invokeUpdateBallView();
                break;
        }
        return true;
    }
}

/*
 * Keeps one float-ball manager per activity and drives the ball and its center dialog from the
 * SDK's login and init state. getInstance looks up or creates the manager in a weak map keyed by
 * the activity. attach checks canShow on every call, so calling it again after a login or an init
 * answer either shows the ball or hides it. A tap on the ball arrives through onExpandMenu and
 * opens the center dialog, which is rebuilt on each open from the current session and init data.
 * destroy dismisses the dialog, tears down the ball and drops the map entry.
 */
package cn.evtelix.core.impl.floating;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evtelix.core.EvtelixCoreSdk;
import cn.evtelix.core.entity.Session;
import cn.evtelix.core.entity.api.init.InitBean;
import cn.evtelix.core.impl.EvtelixSdkImpl;
import cn.evtelix.core.impl.EvtelixSdkImplCallback;
import cn.evtelix.core.nat.EvtelixWebWithOutX5Activity;
import cn.evtelix.core.ui.floating.FloatingWindow;
import cn.evtelix.core.ui.floating.FloatingWindowCallback;
import cn.evtelix.core.utils.Logcat;
import cn.evtelix.support.ResUtils;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The float ball of one activity (FloatingWindow) and its float center (layout
 * hl_core_floating_center: the account, switch account, the GM page). The ball shows while a player
 * is logged in and the core init's buoy_cfg does not hide it.
 */
public class FloatingCenterManager implements FloatingWindowCallback {

    /**
     * Keyed by the activity so each screen gets its own manager. WeakHashMap is not synchronized,
     * so every access is guarded by the class lock in getInstance and destroy.
     */
    private static final Map<Activity, FloatingCenterManager> INSTANCES = new WeakHashMap<>();

    private final Activity mActivity;
    private FloatingWindow mFloatingWindow;
    /**
     * At most one center dialog lives at a time. showCenter and every close path go through
     * dismissCenter, which dismisses the dialog and clears this field.
     */
    private Dialog mCenterDialog;

    private FloatingCenterManager(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Repeated calls with one activity return the same manager until destroy removes it. A call
     * after destroy creates a fresh manager with no ball.
     */
    public static synchronized FloatingCenterManager getInstance(Activity activity) {
        FloatingCenterManager manager = INSTANCES.get(activity);
        if (manager == null) {
            manager = new FloatingCenterManager(activity);
            INSTANCES.put(activity, manager);
        }
        return manager;
    }

    /** Whether the ball may show now: a logged-in player and buoy_cfg.is_show not 0. */
    public static boolean canShow() {
        if (!EvtelixSdkImpl.isLoginSuccess) {
            return false;
        }
        InitBean initBean = EvtelixSdkImpl.initBean;
        // A missing init answer or a missing buoy config counts as shown. Only an is_show other
        // than 1 hides the ball: is_show 0 returns false, while a null initBean returns true.
        return initBean == null || initBean.initBuoy == null || initBean.initBuoy.is_show == 1;
    }

    /** Shows the ball (creating it on first use) when it may show; otherwise hides it. */
    public void attach() {
        // Checked before anything else so that a logout or a hidden buoy takes an existing ball
        // off the screen instead of leaving it there.
        if (!canShow()) {
            detach();
            return;
        }
        // A finishing activity gets no new window, and an existing ball is left as it is.
        if (mActivity.isFinishing()) {
            return;
        }
        try {
            // The FloatingWindow is built once and reused, so later attach calls only show it
            // again. This manager is passed as its callback for taps and ball redraws.
            if (mFloatingWindow == null) {
                mFloatingWindow = new FloatingWindow(mActivity, this);
            }
            mFloatingWindow.attach();
        } catch (Exception e) {
            Logcat.e("FloatingCenterManager attach: " + e.getMessage());
        }
    }

    /** Hides the ball. */
    public void detach() {
        // Hiding keeps the FloatingWindow object, so the next attach can show it again without
        // rebuilding it.
        if (mFloatingWindow != null) {
            mFloatingWindow.detach();
        }
    }

    /** Removes the ball and the center of this activity. */
    public void destroy() {
        dismissCenter();
        if (mFloatingWindow != null) {
            try {
                mFloatingWindow.destroy();
            } catch (Exception e) {
                Logcat.e("FloatingCenterManager destroy: " + e.getMessage());
            }
            // Cleared even when destroy threw, so a later attach on this manager builds a new
            // window rather than reusing the torn-down one.
            mFloatingWindow = null;
        }
        // Same lock as the static synchronized getInstance, so a removal cannot race a lookup or
        // an insert.
        synchronized (FloatingCenterManager.class) {
            INSTANCES.remove(mActivity);
        }
    }

    public FloatingWindow getFloatingWindow() {
        return mFloatingWindow;
    }

    public Dialog getCenterDialog() {
        return mCenterDialog;
    }

    @Override
    public void onExpandMenu(boolean expanded) {
        // Whatever the expanded flag says, any expand or collapse of the ball opens the center.
        showCenter();
    }

    @Override
    public void onUpdateBallView(ImageView ballView, boolean isLeft, boolean hidden) {
        ballView.setImageResource(ResUtils.getResId(mActivity, "hl_core_floating_bg", "drawable"));
        // Half transparent while the ball is tucked away (hidden) and fully opaque otherwise. The
        // same image is used on either side.
        ballView.setAlpha(hidden ? 0.5f : 1f);
    }

    /** Opens the float center. */
    public void showCenter() {
        if (mActivity.isFinishing()) {
            return;
        }
        // Any center that is still open is closed first, so a second tap replaces it rather than
        // stacking two dialogs.
        dismissCenter();
        final Dialog dialog = new Dialog(mActivity);
        // Android accepts requestWindowFeature only before setContentView, so the title bar is
        // removed first. The transparent background then leaves only the layout's own shapes
        // visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(ResUtils.getResId(mActivity, "hl_core_floating_center", "layout"));
        dialog.setCanceledOnTouchOutside(true);

        // Read when the center opens, so the dialog shows the account that is logged in now. With
        // no session, both labels are empty rather than showing null.
        Session session = EvtelixSdkImpl.session;
        TextView account = dialog.findViewById(id("hl_core_tv_account_name"));
        TextView userId = dialog.findViewById(id("hl_core_tv_user_id"));
        account.setText(session == null ? "" : session.getUsername());
        userId.setText(session == null ? "" : "ID：" + session.getUserId());

        View switchAccount = dialog.findViewById(id("hl_core_tv_switch_other"));
        // The host can hide switch account through the core SDK flag. Otherwise a tap logs the
        // player out through switchAccount.
        if (EvtelixCoreSdk.getInstance().hideCenterSwitchAccount) {
            switchAccount.setVisibility(View.GONE);
        } else {
            switchAccount.setVisibility(View.VISIBLE);
            switchAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchAccount();
                }
            });
        }

        View gm = dialog.findViewById(id("hl_core_center_ll_kefu"));
        TextView gmText = dialog.findViewById(id("hl_core_center_tv_kefu"));
        InitBean initBean = EvtelixSdkImpl.initBean;
        // The GM entry appears only when init supplied a non-empty gm_url. gm_info, when given,
        // replaces the layout's label text.
        final String gmUrl = initBean == null || initBean.initGM == null ? null : initBean.initGM.gm_url;
        if (TextUtils.isEmpty(gmUrl)) {
            gm.setVisibility(View.GONE);
        } else {
            gm.setVisibility(View.VISIBLE);
            // initBean is non-null here, because a null initBean gives a null gmUrl and takes the
            // other branch.
            if (!TextUtils.isEmpty(initBean.initGM.gm_info)) {
                gmText.setText(initBean.initGM.gm_info);
            }
            gm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The center closes before the GM page opens, so the player does not find it
                    // still showing on return.
                    dismissCenter();
                    EvtelixWebWithOutX5Activity.start(mActivity, gmUrl, true);
                }
            });
        }

        dialog.findViewById(id("hl_core_center_iv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissCenter();
            }
        });
        // Stored before show so that dismissCenter can close this dialog from any of its buttons.
        mCenterDialog = dialog;
        dialog.show();
    }

    /** Switch account from the center: the ball goes, the account is logged out. */
    void switchAccount() {
        // The center closes and the ball hides before the logout, so no UI of the old account
        // stays up during the next login. The ball returns only when attach runs again after a new
        // login.
        dismissCenter();
        detach();
        EvtelixSdkImplCallback.logout(mActivity);
    }

    private void dismissCenter() {
        if (mCenterDialog != null) {
            if (mCenterDialog.isShowing()) {
                mCenterDialog.dismiss();
            }
            mCenterDialog = null;
        }
    }

    private int id(String name) {
        return ResUtils.getResId(mActivity, name, "id");
    }
}

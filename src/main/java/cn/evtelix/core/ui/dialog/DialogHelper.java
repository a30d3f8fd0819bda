/*
 * Builds the exit confirmation as a TipsDialog with a fixed title, message and button labels, and
 * wires the caller's two listeners to the left and right buttons; a null activity is logged and
 * yields null.
 */
package cn.evtelix.core.ui.dialog;

import android.app.Activity;
import android.view.View;

import cn.evtelix.core.utils.Logcat;

/**
 * The core's dialogs.
 */
public class DialogHelper {

    /**
     * The exit dialog: the left button ("退出游戏") runs exitListener, the right one ("继续游戏")
     * continueListener. Null without an activity. Not shown yet.
     */
    public static TipsDialog newExitDialog(Activity activity, View.OnClickListener exitListener, View.OnClickListener continueListener) {
        if (activity == null) {
            Logcat.e("newExitDialog: no activity");
            return null;
        }
        // The false and true arguments fill the cancelable and showRight parameters.
        TipsDialog dialog = new TipsDialog(activity, false, true);
        dialog.setTitleText("退出游戏");
        dialog.setContentText("确定要退出游戏吗？");
        dialog.setLeftText("退出游戏");
        dialog.setRightText("继续游戏");
        dialog.setLeftListener(exitListener);
        dialog.setRightListener(continueListener);
        return dialog;
    }
}

/*
 * Keeps at most one RealNameDialog in a static field: each request dismisses and drops the
 * previous dialog, then creates and returns a new one.
 */
package cn.evtelix.gamesdk.fuse.ui;

import android.app.Activity;

public class RealNameDialogManager {

    public static RealNameDialog realNameDialog;

    public static RealNameDialog getRealNameDialog(Activity context, int pos) {
        if (realNameDialog != null) {
            try {
                realNameDialog.dismiss();
                realNameDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        realNameDialog = new RealNameDialog(context, pos);
        return realNameDialog;
    }
}

/*
 * Gives PermissionUtil an activity to run a pending permission request in, tying the request to
 * this activity's lifetime: creation starts the request and destruction lets PermissionUtil close
 * it out.
 */
package cn.evtelix.support.permission;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.base.utils.PermissionUtil;

/**
 * Hosts the PermissionFragment for a PermissionUtil.checkPermission caller that is not a
 * FragmentActivity. PermissionUtil starts it with the pending request's id, asks through it,
 * relays the answer to the caller's IPermissionCallback and finishes it; leaving it unanswered
 * answers with the rest refused.
 */
public class PermissionsGrantActivity extends FragmentActivity {

    /** True when the permission was refused but may still be asked for with an explanation. */
    public static boolean shouldShowRequestPermissionRationaleCompat(Activity activity, String permission) {
        // Returns false both for a permission never asked and for one refused with
        // don't-ask-again, so the log cannot tell those two apart.
        boolean show = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        Logger.i("permission " + permission + (show ? " refused, may ask again" : " refused for good or never asked"));
        return show;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so the fragment machinery is ready before the request adds its
        // fragment.
        super.onCreate(savedInstanceState);
        PermissionUtil.requestInGrantActivity(this, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        PermissionUtil.onGrantActivityDestroyed(this);
        super.onDestroy();
    }
}

/*
 * A Fragment with no view that asks for runtime permissions and passes each outcome to a
 * PermissionCallBack. requestMyPermissions stores the callback and then asks the system.
 * onRequestPermissionsResult later reports each permission as agree, refusal or alwaysRefusal,
 * followed by one summary call. The callback has to be set before the result arrives, otherwise
 * the results are dropped.
 */
package cn.evtelix.gamesdk.base.utils.permission;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.Arrays;
import java.util.Random;

/**
 * 权限请求Fragment
 */
public class PermissionFragment extends Fragment {
    private PermissionCallBack permissionCallBack;

    public static PermissionFragment newInstance() {
        return new PermissionFragment();
    }

    //防止屏幕旋转调用onCreate creating fragment
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this same instance when the activity is recreated, so permissionCallBack is still
        // set when the result comes back after a rotation.
        setRetainInstance(true);
    }

    //授权回调方法
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("PermissionFragment", "requestCode = " + requestCode +
                "permissions = " + Arrays.toString(permissions) +
                "grantResults = " + Arrays.toString(grantResults));
        // With no callback registered, the results are logged and nothing else happens.
        if (permissionCallBack == null) {
            return;
        }
        int agreeCount = 0;
        // Example: grants [GRANTED, DENIED] call agree(p0), then refusal or alwaysRefusal(p1),
        // then isNotAllAgree, because agreeCount 1 is not 2.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                permissionCallBack.agree(permissions[i]);
                agreeCount++;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // false after a denial means the system will not show the prompt again, for
                // example after the user chose not to be asked again.
                if (!shouldShowRequestPermissionRationale(permissions[i])) {
                    //禁止再次请求
                    permissionCallBack.alwaysRefusal(permissions[i]);
                } else {
                    //允许再次请求
                    permissionCallBack.refusal(permissions[i]);
                }
            }
            // The summary callback follows the last result, granted or not. Empty results
            // trigger nothing.
            if (i == grantResults.length - 1) {
                //已经回调到了最后一个权限,判断是否全部通过
                if (agreeCount == grantResults.length) {
                    // Both summary calls receive the full requested array, not only the granted
                    // permissions.
                    permissionCallBack.isAllAgree(permissions);
                } else {
                    permissionCallBack.isNotAllAgree(permissions);
                }
            }
        }
    }

    /**
     * 请求权限
     *
     * @param targetPermissions 权限列表
     */
    public void requestMyPermissions(@NonNull String[] targetPermissions, PermissionCallBack permissionCallBack) {
        // Each call replaces the callback, so a pending result from an earlier request goes to the
        // newest callback.
        this.permissionCallBack = permissionCallBack;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request code is a random value from 0 to 254; result handling only logs it.
            // Below Android M nothing is requested and no callback is ever called.
            this.requestPermissions(targetPermissions, new Random().nextInt(255));
        }
    }

}

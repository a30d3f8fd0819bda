/*
 * Hands out the SDK's dangerous-permission list by passing straight through to PermissionUtil.
 */
package cn.evtelix.support.permission;

import cn.evtelix.gamesdk.base.utils.PermissionUtil;

/**
 * The SDK's dangerous permissions; the list itself lives in PermissionUtil.
 */
public class PermissionUtils {

    public static String[] getFuseSdkDangerousPermissions() {
        return PermissionUtil.getDangerousPermissions();
    }
}

package cn.evtelix.gamesdk.base.inter;

/**
 * Answer of PermissionUtil.checkPermission.
 */
public interface IPermissionCallback {

    /**
     * @param granted the permissions granted (null when none)
     * @param refused the permissions refused (null when none)
     */
    void checkPermissionResult(String[] granted, String[] refused);
}

/*
 * Carries the per-permission and summary calls that PermissionFragment makes for one request.
 * PermissionUtil's Request records the per-permission calls and treats the summary calls only as a
 * trigger to recount.
 */
package cn.evtelix.gamesdk.base.utils.permission;

/**
 * What PermissionFragment reports for one request: a call per permission, then, after the last
 * result, isAllAgree or isNotAllAgree with the whole list.
 */
public interface PermissionCallBack {

    void agree(String permission);

    /** Refused; may be asked again. */
    void refusal(String permission);

    /** Refused with "don't ask again". */
    void alwaysRefusal(String permission);

    void isAllAgree(String[] permissions);

    void isNotAllAgree(String[] permissions);
}

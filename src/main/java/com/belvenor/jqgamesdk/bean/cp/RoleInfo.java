/*
 * Mutable role report that the game fills and InitCallbacks.commitRoleInfo passes to
 * FusionSdk.submitRoleInfo. Every field is a plain string with no checks or defaults, so unset
 * fields stay null, and the integer rule on roleLev is not enforced here.
 */
package com.belvenor.jqgamesdk.bean.cp;

/**
 * The game's role report. roleLev must be a decimal integer string.
 */
public class RoleInfo {

    private String uid;
    private String roleId;
    private String roleName;
    /**
     * E.g. "35"; this class stores any text without complaint.
     */
    private String roleLev;
    private String gameServerId;
    private String gameServerName;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLev() {
        return roleLev;
    }

    public void setRoleLev(String roleLev) {
        this.roleLev = roleLev;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getGameServerName() {
        return gameServerName;
    }

    public void setGameServerName(String gameServerName) {
        this.gameServerName = gameServerName;
    }
}

/*
 * One role report as a plain bean. The same class serves all four report kinds, told apart only by
 * reportType, and IRole and CloudEventCallBack receive it. Setters store values without checks.
 */
package cn.evtelix.gamesdk.base.entity;

/**
 * A role report from the game (RequestFuse.submitRoleData).
 */
public class GameRoleInfo {

    private String userId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    /**
     * vipLevel and balance, like roleLevel, are strings, so the game's formatting passes through
     * unchanged.
     */
    private String vipLevel;
    private String balance;
    /** 0 create, 1 login, 2 upgrade, 3 submitRoleInfo */
    private int reportType;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public int getReportType() {
        return reportType;
    }

    /**
     * Any int is accepted, and values outside 0 to 3 are stored as they are.
     */
    public void setReportType(int reportType) {
        this.reportType = reportType;
    }
}

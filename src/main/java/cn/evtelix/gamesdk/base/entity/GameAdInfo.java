/*
 * A plain bean the game fills before asking for a rewarded video. Each field has a getter and
 * setter that store and return values unchanged, with no checks, so unset fields read null.
 */
package cn.evtelix.gamesdk.base.entity;

/**
 * The game's request for a rewarded video (its role and a sign for the ad log).
 */
public class GameAdInfo {

    private String roleId;
    private String roleName;
    /**
     * The level is kept as text, like the ids, not as a number.
     */
    private String roleLevel;
    private String serverId;
    /** where the server tells the game of the reward */
    private String callbackUrl;
    private String extension;
    /**
     * Stored as given; nothing in this class computes or verifies it.
     */
    private String sign;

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

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}

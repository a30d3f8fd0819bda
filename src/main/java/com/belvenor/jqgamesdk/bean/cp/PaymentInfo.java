/*
 * Mutable holder that the game fills through setters and hands to InitCallbacks.pay, which passes
 * it on to FusionSdk.createOrder. No field is checked or defaulted here: unset fields stay null,
 * and the amount, role level and ids are all kept as the strings given.
 */
package com.belvenor.jqgamesdk.bean.cp;

/**
 * What the game pays for. orderAmount is in yuan as a decimal string (e.g. "6.00").
 */
public class PaymentInfo {

    /**
     * Kept as text, so "6.00" and "6" are different strings here; this class converts nothing.
     */
    private String orderAmount;
    private String productId;
    private String subject;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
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
}

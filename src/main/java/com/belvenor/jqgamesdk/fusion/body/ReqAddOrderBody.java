/*
 * A plain mutable holder of String values, each with its own getter and setter and no logic beyond
 * storing and returning it. A caller fills it through the setters and reads it back through the
 * getters, and no method depends on another. Nothing is converted or validated on the way in or
 * out, so every value keeps exactly the text it was given.
 */
package com.belvenor.jqgamesdk.fusion.body;

public class ReqAddOrderBody {

    /**
     * Every field starts as null and stays null until its setter runs, so a reader must allow for
     * null on any getter; values that look numeric, such as the amount, rate and levels, are kept
     * as raw text.
     */
    private String cpBillNo;
    private String extraInfo;
    private String isTest;
    private String orderAmount;
    private String orderPlatform;
    private String orderType;
    private String productId;
    private String rate;
    private String remark;
    private String roleId;
    private String roleLevel;
    private String roleName;
    private String roleVipLevel;
    private String serverId;
    private String serverName;
    /**
     * severName and serverName are two independent fields with separate accessors; setting one
     * leaves the other unchanged, so a caller must fill whichever one is read.
     */
    private String severName;
    private String subject;
    private String uid;

    public String getCpBillNo() {
        return this.cpBillNo;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    public String getIsTest() {
        return this.isTest;
    }

    public String getOrderAmount() {
        return this.orderAmount;
    }

    public String getOrderPlatform() {
        return this.orderPlatform;
    }

    public String getOrderType() {
        return this.orderType;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getRate() {
        return this.rate;
    }

    public String getRemark() {
        return this.remark;
    }

    public String getRoleId() {
        return this.roleId;
    }

    public String getRoleLevel() {
        return this.roleLevel;
    }

    public String getRoleName() {
        return this.roleName;
    }

    public String getRoleVipLevel() {
        return this.roleVipLevel;
    }

    public String getServerId() {
        return this.serverId;
    }

    public String getServerName() {
        return this.serverName;
    }

    public String getSeverName() {
        return this.severName;
    }

    public String getSubject() {
        return this.subject;
    }

    public String getUid() {
        return this.uid;
    }

    public String getUserId() {
        return this.userId;
    }

    /**
     * Declared below the getters but an ordinary field like the rest, and separate from uid;
     * setUid and setUserId do not affect each other.
     */
    private String userId;

    /**
     * Each setter stores the reference exactly as passed, with no trimming, null check or copy.
     */
    public void setCpBillNo(String cpBillNo) {
        this.cpBillNo = cpBillNo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setIsTest(String isTest) {
        this.isTest = isTest;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setOrderPlatform(String orderPlatform) {
        this.orderPlatform = orderPlatform;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleVipLevel(String roleVipLevel) {
        this.roleVipLevel = roleVipLevel;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setSeverName(String severName) {
        this.severName = severName;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

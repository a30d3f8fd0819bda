/*
 * Mutable static fields read and written from anywhere, with no locking or change notification;
 * every reader sees the latest plain assignment.
 */
package com.belvenor.jqgamesdk.global;

/**
 * Process-wide state of the jq layer: the device id found by InitActivity, the jq init's extra
 * config, and the player the jq server logged in.
 */
public class SdkGlobals {

    /**
     * Starts as "", so requests built before the id is stored send an empty deviceId.
     */
    public static String deviceId = "";

    /**
     * From the jq init: "1" in isFloatDisable sets it.
     */
    public static boolean floatDisabled = false;
    public static String linkQq = "";
    public static String linkTel = "";

    /**
     * Filled by a jq fusion login, cleared on login failure and account switch.
     */
    public static String uid = "";
    /**
     * All three start as "", which RequestBuilder sends as is before any login.
     */
    public static String userName = "";
    public static String token = "";
}

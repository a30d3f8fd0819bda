package com.baidu.mobads.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Baidu's conversion-tracking SDK (BaiduAction), called members only. It sends
 * nothing: it records what it is told in public static fields, for a run or a test to read
 * (the activation interval and log switch change nothing here).
 */
public class BaiduAction {

    public static volatile long appId;
    public static volatile String appSecret;
    /** -1 until setPrivacyStatus is called. */
    public static volatile int privacyStatus = -1;
    public static volatile String oaid;
    /** Action types in the order given, e.g. REGISTER, PURCHASE. */
    public static final List<String> actionTypes = new CopyOnWriteArrayList<>();
    /** The parameters of each action, same index as actionTypes; an empty object when none. */
    public static final List<JSONObject> actionParams = new CopyOnWriteArrayList<>();
    public static volatile int permissionResultCount;
    public static volatile int[] lastGrantResults;

    public static void init(Context context, long appId, String appSecret) {
        BaiduAction.appId = appId;
        BaiduAction.appSecret = appSecret;
    }

    public static void setActivateInterval(Context context, int days) {
    }

    public static void setPrintLog(boolean print) {
    }

    public static void setPrivacyStatus(int status) {
        privacyStatus = status;
    }

    public static void setOaid(String value) {
        oaid = value;
    }

    public static void logAction(String actionType) {
        logAction(actionType, null);
    }

    public static void logAction(String actionType, JSONObject params) {
        actionTypes.add(actionType);
        actionParams.add(params == null ? new JSONObject() : params);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        lastGrantResults = grantResults;
        permissionResultCount++;
    }

    /** Forgets everything recorded (for tests). */
    public static void reset() {
        appId = permissionResultCount = 0;
        privacyStatus = -1;
        appSecret = oaid = null;
        lastGrantResults = null;
        actionTypes.clear();
        actionParams.clear();
    }
}

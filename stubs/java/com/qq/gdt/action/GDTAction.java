package com.qq.gdt.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Tencent GDT's user-action SDK (GDTAction), called members only. It sends nothing:
 * it records what it is told in public static fields, for a run or a test to read.
 */
public class GDTAction {

    public static volatile String userActionSetId;
    public static volatile String appSecretKey;
    public static volatile String channel;
    /** Action types in the order given, e.g. START_APP, REGISTER, PURCHASE. */
    public static final List<String> actionTypes = new CopyOnWriteArrayList<>();
    /** The parameters of each action, same index as actionTypes; an empty object when none. */
    public static final List<JSONObject> actionParams = new CopyOnWriteArrayList<>();

    public static void init(Context context, String userActionSetId, String appSecretKey, String channel) {
        GDTAction.userActionSetId = userActionSetId;
        GDTAction.appSecretKey = appSecretKey;
        GDTAction.channel = channel;
    }

    public static void logAction(String actionType) {
        logAction(actionType, null);
    }

    public static void logAction(String actionType, JSONObject params) {
        actionTypes.add(actionType);
        actionParams.add(params == null ? new JSONObject() : params);
    }

    /** Forgets everything recorded (for tests). */
    public static void reset() {
        userActionSetId = appSecretKey = channel = null;
        actionTypes.clear();
        actionParams.clear();
    }
}

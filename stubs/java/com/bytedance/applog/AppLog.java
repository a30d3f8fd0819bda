package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ByteDance's AppLog SDK, called members only. It sends nothing: it records what it
 * is told in public static fields, and, once initialised with a logger, hands that logger one line
 * per event it saves: "save, event=NAME, params=JSON" (e.g. "save, event=register, params={...}").
 */
public class AppLog {

    public static volatile InitConfig config;
    /** Event names in the order given (GameReportHelper gives "register" and "purchase"). */
    public static final List<String> events = new CopyOnWriteArrayList<>();
    /** The parameters of each event, same index as events. */
    public static final List<JSONObject> eventParams = new CopyOnWriteArrayList<>();
    /** "resume:ClassName" / "pause:ClassName" for each onResume / onPause. */
    public static final List<String> pages = new CopyOnWriteArrayList<>();

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
    }

    public static void onResume(Context context) {
        pages.add("resume:" + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        pages.add("pause:" + context.getClass().getSimpleName());
    }

    public static void onEventV3(String event, JSONObject params) {
        JSONObject p = params == null ? new JSONObject() : params;
        events.add(event);
        eventParams.add(p);
        InitConfig c = config;
        if (c != null && c.logger != null) {
            c.logger.log("save, event=" + event + ", params=" + p, null);
        }
    }

    /** Forgets everything recorded, the config included (for tests). */
    public static void reset() {
        config = null;
        events.clear();
        eventParams.clear();
        pages.clear();
    }
}

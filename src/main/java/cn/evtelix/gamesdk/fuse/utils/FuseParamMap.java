/*
 * Holds the package parameters in one static synchronized map of strings, with setters that
 * convert ints and objects to text. RequestFuse reads the values each time it builds a request, so
 * a later put affects every request after it.
 */
package cn.evtelix.gamesdk.fuse.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 聚合包参数 (process-wide): the package's cid, form_id, aid, gid, game_site, channel_version,
 * channel_alias as strings. get answers null for a key never put.
 */
public class FuseParamMap {

    /**
     * Synchronized so puts and gets from different threads do not corrupt the HashMap. A put
     * replaces any previous value for its key.
     */
    private static final Map<String, String> map = Collections.synchronizedMap(new HashMap<String, String>());

    public static String get(String key) {
        return map.get(key);
    }

    public static void put(String key, String value) {
        map.put(key, value);
    }

    public static void put(String key, int value) {
        map.put(key, String.valueOf(value));
    }

    public static void put(String key, Object value) {
        // A null object stores null, so get answers null just as it does for a missing key.
        map.put(key, value == null ? null : String.valueOf(value));
    }

    /** 重新登录时恢复包参数 (cid, form_id, aid as the package carries them). */
    public static void resetPackInfo(int cid, int formId, String aid) {
        // Ints go through the int overload and become decimal strings, e.g. cid 12 is stored as
        // "12".
        put("cid", cid);
        put("form_id", formId);
        put("aid", aid);
    }
}

/*
 * One null-tolerant key check on org.json objects.
 */
package cn.evtelix.support;

import org.json.JSONObject;

/**
 * JSON helpers.
 */
public class JsonUtils {

    /** True when the object has the key with a non-null value. */
    public static boolean hasJsonKey(JSONObject object, String key) {
        // isNull also catches a key that holds JSONObject.NULL, so {"a": null} answers false for
        // "a".
        return object != null && key != null && object.has(key) && !object.isNull(key);
    }
}

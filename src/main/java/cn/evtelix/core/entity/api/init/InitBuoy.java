/*
 * Parses the floating-ball config JSON into an is_show flag that stays 1 (shown) when the key is
 * missing; null or empty input yields null.
 */
package cn.evtelix.core.entity.api.init;

import android.text.TextUtils;

import cn.evtelix.support.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悬浮球配置
 */
public class InitBuoy {

    /** 0、不显示 1、显示 */
    public int is_show = 1;

    /** 字符转实体 */
    public static InitBuoy toBean(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        JSONObject jsonObject;
        InitBuoy initBuoy = null;
        try {
            jsonObject = new JSONObject(jsonString);
            initBuoy = new InitBuoy();
            // A non-numeric value throws, is printed, and leaves the default 1 in the returned
            // object.
            if (JsonUtils.hasJsonKey(jsonObject, "is_show"))
                initBuoy.is_show = jsonObject.getInt("is_show");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return initBuoy;
    }
}

/*
 * Parses the GM config JSON into gm_info and gm_url strings, both empty when their keys are
 * missing; null or empty input yields null.
 */
package cn.evtelix.core.entity.api.init;

import android.text.TextUtils;

import cn.evtelix.support.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GM
 */
public class InitGM {

    /** GM信息 */
    public String gm_info = "";
    /** GM地址 */
    public String gm_url = "";

    public static InitGM toBean(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        JSONObject jsonObject;
        InitGM initGM = null;
        try {
            jsonObject = new JSONObject(jsonString);
            initGM = new InitGM();
            if (JsonUtils.hasJsonKey(jsonObject, "gm_info"))
                initGM.gm_info = jsonObject.getString("gm_info");
            // If gm_info was read but gm_url fails, the returned object keeps gm_info and an empty
            // gm_url.
            if (JsonUtils.hasJsonKey(jsonObject, "gm_url"))
                initGM.gm_url = jsonObject.getString("gm_url");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return initGM;
    }
}

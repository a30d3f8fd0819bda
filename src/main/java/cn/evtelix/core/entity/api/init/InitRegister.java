/*
 * Parses the registration config JSON into three show/hide flags, for account, auto-account and
 * phone-code registration, each defaulting to 1 (shown). Missing keys keep the default, and null
 * or empty input yields null.
 */
package cn.evtelix.core.entity.api.init;

import android.text.TextUtils;

import cn.evtelix.support.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册类型
 */
public class InitRegister {
    /** 0、不显示 1、显示 */
    public int account = 1;

    /** 0、不显示 1、显示 */
    public int auto_account = 1;

    /** 0、不显示 1、显示 */
    public int phone_code = 1;

    /** 字符串转实体 */
    public static InitRegister toBean(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        JSONObject jsonObject;
        InitRegister initRegister = null;
        try {
            jsonObject = new JSONObject(jsonString);
            initRegister = new InitRegister();
            // Flags are read in order and a bad value ends parsing, so earlier flags keep what was
            // read and later ones stay 1; for example, account 0 then auto_account "x" gives 0, 1,
            // 1.
            if (JsonUtils.hasJsonKey(jsonObject, "account"))
                initRegister.account = jsonObject.getInt("account");
            if (JsonUtils.hasJsonKey(jsonObject, "auto_account"))
                initRegister.auto_account = jsonObject.getInt("auto_account");
            if (JsonUtils.hasJsonKey(jsonObject, "phone_code"))
                initRegister.phone_code = jsonObject.getInt("phone_code");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return initRegister;
    }


}

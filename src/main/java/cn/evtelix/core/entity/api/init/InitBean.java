/*
 * Parses the init configuration JSON into one object holding registration options, privacy,
 * service-agreement and juvenile-reminder URLs, GM details and floating-ball settings. Nested
 * objects are read back as strings and handed to the InitRegister, InitGM and InitBuoy parsers,
 * which parse them again into their own types.
 */
package cn.evtelix.core.entity.api.init;

import android.text.TextUtils;

import cn.evtelix.support.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化信息
 */
public class InitBean {

    /**
     * 注册类型
     */
    public InitRegister initRegister;

    /** 隐私条款 */
    public String privacyNoticeUrl;

    /** 服务协议 */
    public String serviceAgreementUrl;

    /** GM */
    public InitGM initGM;

    /** Buoy */
    public InitBuoy initBuoy;

    /** 青少年模式 */
    public String juvenileReminderUrl;


    /**
     * Returns null for null or empty input; any absent key leaves its field null, so callers must
     * null-check each part.
     */
    public static InitBean toBean(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        JSONObject jsonObject;
        InitBean initBean = null;
        try {
            jsonObject = new JSONObject(jsonString);
            initBean = new InitBean();
            // Keys are read in this order, and an exception stops the reading, so only the fields
            // read before the failure are filled.
            if (JsonUtils.hasJsonKey(jsonObject, "register_cfg"))
                initBean.initRegister = InitRegister.toBean(jsonObject.getString("register_cfg"));
            if (JsonUtils.hasJsonKey(jsonObject, "privacy_notice_url"))
                initBean.privacyNoticeUrl = jsonObject.getString("privacy_notice_url");
            if (JsonUtils.hasJsonKey(jsonObject, "service_agreement_url"))
                initBean.serviceAgreementUrl = jsonObject.getString("service_agreement_url");
            if (JsonUtils.hasJsonKey(jsonObject, "gm_cfg"))
                initBean.initGM = InitGM.toBean(jsonObject.getString("gm_cfg"));
            if (JsonUtils.hasJsonKey(jsonObject, "buoy_cfg"))
                initBean.initBuoy = InitBuoy.toBean(jsonObject.getString("buoy_cfg"));
            if (JsonUtils.hasJsonKey(jsonObject, "juvenile_reminder_url"))
                initBean.juvenileReminderUrl = jsonObject.getString("juvenile_reminder_url");

        } catch (JSONException e) {
            // The error is only printed: invalid outer JSON gives null, while a failure after the
            // bean was created returns it partly filled.
            e.printStackTrace();
        }

        return initBean;
    }
}

/*
 * Holds the fuse server's init answer in plain fields and builds it from JSON by hand. toInitBean
 * walks the union object and its three optional parts. Text goes through str, so absent or
 * JSON-null values stay null, and numbers go through optInt with 0 as the default. The channel
 * block is kept as a raw JSONObject for the channel adapter, and the two agreement links are read
 * from the top level.
 */
package cn.evtelix.gamesdk.fuse.entity.init;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聚合初始化信息 (the data of the fuse server's init answer):
 * {"union":{"init_update":{..},"init_notice":{..},"init_real_name_switch":{..}},
 *  "evtelix":{..the evtelix channel's init config..},"privacy_url":"..","service_agreement_url":".."}
 * union and union.init_real_name_switch are never null after toInitBean; init_update and
 * init_notice are null when the server sends none.
 */
public class InitBean {

    /** 聚合配置 */
    public Union union = new Union();

    /** evtelix渠道初始化配置，原样交给渠道 (sysInitInfo) */
    public JSONObject evtelix;

    /** 隐私协议 */
    public String privacyUrl;

    /** 服务协议 */
    public String serviceAgreementUrl;

    /**
     * A Union is created with every InitBean, so callers can read union.init_real_name_switch
     * without null checks even when the server sends no union.
     */
    public static class Union {
        public InitUpdate init_update;
        public InitNotice init_notice;
        /**
         * Defaults to pay 0 and model 0 when the server omits the switch.
         */
        public InitRealNameSwitch init_real_name_switch = new InitRealNameSwitch();
    }

    /** 版本更新 */
    public static class InitUpdate {
        public String update_id;
        public String title;
        public String content;
        /** 1: 有更新 */
        public int is_update;
        /** 1: 强制更新 2: 非强制更新 */
        public int model;
        public String url;
    }

    /** 初始化公告 */
    public static class InitNotice {
        public String title;
        public String content;
        public String url;
        /** 0: 每天展示一次 其他: 每次都展示 */
        public int show_count;
        /** 1: 拦截登录 */
        public int is_intercept_login;
    }

    /** 实名开关 */
    public static class InitRealNameSwitch {
        /** 1: 支付前需要实名 */
        public int pay;
        /** 0: 实名框不可关闭 1: 可关闭 */
        public int model;
    }

    /** Null for empty text or text that is not a JSON object. */
    public static InitBean toInitBean(String jsonString) {
        // Null or empty input gives null before any parsing.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonString);
            InitBean bean = new InitBean();
            // optJSONObject returns null for a missing key or for a value that is not an object,
            // so a union sent as a string is skipped like a missing one.
            JSONObject union = json.optJSONObject("union");
            if (union != null) {
                JSONObject update = union.optJSONObject("init_update");
                if (update != null) {
                    InitUpdate u = new InitUpdate();
                    u.update_id = str(update, "update_id");
                    u.title = str(update, "title");
                    u.content = str(update, "content");
                    // optInt also converts numeric strings, so "1" and 1 both give 1; anything
                    // else gives 0.
                    u.is_update = update.optInt("is_update", 0);
                    u.model = update.optInt("model", 0);
                    u.url = str(update, "url");
                    bean.union.init_update = u;
                }
                JSONObject notice = union.optJSONObject("init_notice");
                if (notice != null) {
                    InitNotice n = new InitNotice();
                    n.title = str(notice, "title");
                    n.content = str(notice, "content");
                    n.url = str(notice, "url");
                    n.show_count = notice.optInt("show_count", 0);
                    n.is_intercept_login = notice.optInt("is_intercept_login", 0);
                    bean.union.init_notice = n;
                }
                JSONObject realName = union.optJSONObject("init_real_name_switch");
                // The values are set on the object that already exists, so a key missing inside
                // the switch still leaves 0.
                if (realName != null) {
                    bean.union.init_real_name_switch.pay = realName.optInt("pay", 0);
                    bean.union.init_real_name_switch.model = realName.optInt("model", 0);
                }
            }
            // Kept as the raw object; null when the key is absent or not an object.
            bean.evtelix = json.optJSONObject("evtelix");
            bean.privacyUrl = str(json, "privacy_url");
            bean.serviceAgreementUrl = str(json, "service_agreement_url");
            return bean;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Example: {"url":null} and {} both give null, while {"url":""} gives the empty string.
     */
    private static String str(JSONObject json, String key) {
        return json.has(key) && !json.isNull(key) ? json.optString(key) : null;
    }
}

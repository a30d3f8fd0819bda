/*
 * Parses the fuse server's order-creation answer into four strings. It uses the same null-keeping
 * str helper as InitBean and rejects any answer that has no order id.
 */
package cn.evtelix.gamesdk.fuse.entity.pay;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聚合下单结果 (the data of the fuse server's order/create answer):
 * {"order_id":"..","pay_inside":"0|1","channel_notify_url":"..","ext_channel_resp":".."}
 */
public class PayBean {

    /** 聚合订单号 */
    public String orderId;
    /** "0": 渠道内支付，需要登录 */
    public String payInside;
    /** 渠道支付回调地址 (收银台) */
    public String channelNotifyUrl;
    /** 渠道下单附加信息 */
    public String extChannelResp;

    /** Null for empty or unparseable text, or an answer without an order id. */
    public static PayBean toBean(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonString);
            PayBean bean = new PayBean();
            bean.orderId = str(json, "order_id");
            bean.payInside = str(json, "pay_inside");
            bean.channelNotifyUrl = str(json, "channel_notify_url");
            bean.extChannelResp = str(json, "ext_channel_resp");
            // An order id that is missing, null or "" makes the whole result null, so callers only
            // need to null-check the bean before using orderId.
            return TextUtils.isEmpty(bean.orderId) ? null : bean;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String str(JSONObject json, String key) {
        // has and isNull keep an absent or JSON-null field as null. A number such as
        // "pay_inside":0 comes back as the string "0".
        return json.has(key) && !json.isNull(key) ? json.optString(key) : null;
    }
}

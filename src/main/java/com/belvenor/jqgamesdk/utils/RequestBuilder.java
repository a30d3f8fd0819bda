/*
 * Builds a fresh parameter map or order body on every call, reading SdkGlobals and the package
 * settings at that moment, so values written to SdkGlobals show up in the next request without any
 * reset. Most builders start from baseParams and add their own keys; createOrderRequest instead
 * fills a typed ReqAddOrderBody. buildInitParams needs nothing from a login, while the uid and
 * token builders send "" until SdkGlobals has them.
 */
package com.belvenor.jqgamesdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.belvenor.jqgamesdk.app.JqApplication;
import com.belvenor.jqgamesdk.bean.cp.PaymentInfo;
import com.belvenor.jqgamesdk.fusion.body.ReqAddOrderBody;
import com.belvenor.jqgamesdk.global.SdkGlobals;

import java.util.HashMap;
import java.util.Map;

import cn.evtelix.gamesdk.base.utils.ParamsUtils;

/**
 * Builds the JSON bodies of the jq server requests from the settings, SdkGlobals and the
 * caller's values.
 */
public class RequestBuilder {

    /**
     * An eagerly created singleton with no fields, so every call depends only on its arguments and
     * the globals.
     */
    private static final RequestBuilder INSTANCE = new RequestBuilder();

    private RequestBuilder() {
    }

    public static RequestBuilder getInstance() {
        return INSTANCE;
    }

    /**
     * The package (cid, aid, game site) and the device (SdkGlobals.deviceId, OS, model).
     */
    private Map<String, String> baseParams() {
        Context context = JqApplication.getContext();
        // A new map on each call, so a caller adding keys never changes another request.
        Map<String, String> params = new HashMap<>();
        // String.valueOf turns the cid into the text the JSON body carries.
        params.put("cid", String.valueOf(ParamsUtils.getCid(context)));
        params.put("aid", ParamsUtils.getAid(context));
        params.put("gameSite", ParamsUtils.getGameSite(context));
        // Read at call time, so an init built before InitActivity stores the id sends "".
        params.put("deviceId", SdkGlobals.deviceId);
        params.put("os", "android");
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("model", Build.MODEL);
        return params;
    }

    /**
     * The jq init request: the base params and the game package's name and version.
     */
    public Map<String, String> buildInitParams() {
        Context context = JqApplication.getContext();
        Map<String, String> params = baseParams();
        params.put("packageName", context.getPackageName());
        // If the package lookup throws, versionName and versionCode are simply absent and the
        // request still carries every other key.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.put("versionName", info.versionName);
            params.put("versionCode", String.valueOf(info.versionCode));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * The jq order for a payment: the payment's fields, the jq uid and the channel's user id.
     * The role's VIP level and the rate are the values the channel pay is given (startPay).
     */
    public ReqAddOrderBody createOrderRequest(PaymentInfo paymentInfo, String userId) {
        ReqAddOrderBody body = new ReqAddOrderBody();
        // An empty uid when no jq login has happened yet, or after SdkGlobals was cleared.
        body.setUid(SdkGlobals.uid);
        // The channel's user id, which is not the same as the jq uid above.
        body.setUserId(userId);
        body.setOrderAmount(paymentInfo.getOrderAmount());
        body.setProductId(paymentInfo.getProductId());
        body.setSubject(paymentInfo.getSubject());
        body.setRoleId(paymentInfo.getRoleId());
        body.setRoleName(paymentInfo.getRoleName());
        body.setRoleLevel(paymentInfo.getRoleLevel());
        // Every order sends VIP level "0" and rate "10", whatever paymentInfo holds.
        body.setRoleVipLevel("0");
        body.setServerId(paymentInfo.getServerId());
        body.setServerName(paymentInfo.getServerName());
        body.setSeverName(paymentInfo.getServerName());
        body.setRate("10");
        return body;
    }

    /**
     * The jq login of a channel user: the fuse server's cp_sign for that user id.
     */
    public Map<String, String> fusionLoginRequest(String cpSign, String userId) {
        // cpSign and userId are new keys, so they overwrite nothing from baseParams.
        Map<String, String> params = baseParams();
        params.put("cpSign", cpSign);
        params.put("userId", userId);
        return params;
    }

    /**
     * The logged-in player's real-name state.
     */
    public Map<String, String> checkRealNameAuthRequest() {
        Map<String, String> params = baseParams();
        // Both come from the last jq login, and both are "" if there was none.
        params.put("uid", SdkGlobals.uid);
        params.put("token", SdkGlobals.token);
        return params;
    }

    /**
     * The logged-in player going online ("1") or offline ("0").
     */
    public Map<String, String> sendGameTimeRequest(boolean online) {
        Map<String, String> params = baseParams();
        params.put("uid", SdkGlobals.uid);
        params.put("token", SdkGlobals.token);
        // For example, sendGameTimeRequest(false) sends status "0" along with the current uid and
        // token.
        params.put("status", online ? "1" : "0");
        return params;
    }
}

/*
 * Builds and sends form POSTs for each account and payment action, and builds the cashier page
 * URL. Every request goes through post. The URL is the configured base plus "/" plus the action,
 * the form is the package parameters merged with the action's own fields, and the HTTP status and
 * body become a ResultInfo before the callback sees them. The base URL is read again on each call,
 * so a changed setting applies to the next request.
 */
package cn.evtelix.core.nat;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.evtelix.core.entity.ResultInfo;
import cn.evtelix.core.inter.IRequestCallback;
import cn.evtelix.core.utils.Logcat;
import cn.evtelix.gamesdk.base.utils.HlConfigUtils;
import cn.evtelix.gamesdk.base.utils.ParamsUtils;
import cn.evtelix.support.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests to the evtelix account/pay server: evtelix_url (the settings, read at request time) +
 * "/" + action, form POST, answer {"code","msg","data"} handed to the callback on the main thread.
 */
public class RequestEvtelix {

    public static final String ACTION_EVENT = "event";
    public static final String ACTION_SUGGEST_ACCOUNT = "account/suggest";
    public static final String ACTION_REGISTER = "account/register";
    public static final String ACTION_LOGIN = "account/login";
    public static final String ACTION_LOGIN_TOKEN = "account/login/token";
    public static final String ACTION_LOGIN_ONE_PASS = "account/login/onepass";
    public static final String ACTION_LOGOUT = "account/logout";
    public static final String ACTION_HEARTBEAT = "account/heartbeat";
    public static final String ACTION_CASHIER = "pay/cashier";
    public static final String ACTION_ORDER_STATE = "pay/query";

    /** The server's base URL (evtelix_url), without a trailing "/". */
    public static String baseUrl(Context context) {
        String url = HlConfigUtils.getInstance(context).readProperties("evtelix_url");
        if (url == null) {
            return "";
        }
        // Strips every trailing slash so that joining with "/" and the action never doubles it;
        // for example "x//" becomes "x".
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /** The package's parameters every request carries. */
    private static Map<String, String> params(Context context) {
        Map<String, String> map = new HashMap<>();
        // cid and form_id are converted with String.valueOf, so they go into the form as text.
        map.put("cid", String.valueOf(ParamsUtils.getCid(context)));
        map.put("form_id", String.valueOf(ParamsUtils.getFormId(context)));
        map.put("aid", ParamsUtils.getAid(context));
        map.put("package_name", context.getPackageName());
        return map;
    }

    private static void post(Context context, String action, Map<String, String> form, final IRequestCallback callback) {
        final String url = baseUrl(context) + "/" + action;
        Map<String, String> all = params(context);
        // The action's fields are added last, so a field named like a package parameter replaces
        // that parameter.
        all.putAll(form);
        Logcat.d("RequestEvtelix " + url);
        HttpUtils.post(url, all, new HttpUtils.Callback() {
            @Override
            public void onResult(int status, String body) {
                // Status and body both go to ResultInfo.fromResponse, which produces the single
                // argument the callback receives.
                ResultInfo info = ResultInfo.fromResponse(status, body);
                Logcat.d("RequestEvtelix " + url + " -> " + info);
                // With a null callback the request still goes out and its result is still logged.
                if (callback != null) {
                    callback.onResponse(info);
                }
            }
        });
    }

    /**
     * Takes alternating keys and values. An odd trailing key is dropped and a null value becomes
     * "", so form("token", null) yields token="".
     */
    private static Map<String, String> form(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        return map;
    }

    /** Reports an event (EventName) with its value. */
    public static void event(Context context, String eventName, String value, IRequestCallback callback) {
        post(context, ACTION_EVENT, form("event", eventName, "value", value), callback);
    }

    /** A free account name and a password for the register screen: data {"account","password"}. */
    public static void getAccount(Context context, IRequestCallback callback) {
        // Sends only the package parameters, because form() with no arguments returns an empty
        // map.
        post(context, ACTION_SUGGEST_ACCOUNT, form(), callback);
    }

    /** Registers an account: data {"user_id","username","token"}. */
    public static void register(Context context, String account, String password, IRequestCallback callback) {
        post(context, ACTION_REGISTER, form("account", account, "password", password), callback);
    }

    /** Logs in by account and password: data {"user_id","username","token"}. */
    public static void loginByPassword(Context context, String account, String password, IRequestCallback callback) {
        post(context, ACTION_LOGIN, form("account", account, "password", password), callback);
    }

    /** Logs in with a token issued before: data {"user_id","username","token"}. */
    public static void loginByToken(Context context, String token, IRequestCallback callback) {
        post(context, ACTION_LOGIN_TOKEN, form("token", token), callback);
    }

    /** Logs in with a one-pass (carrier) token: data {"user_id","username","token","is_reg_user"}. */
    public static void loginByOnePass(Context context, String uniqueId, String accessToken, IRequestCallback callback) {
        post(context, ACTION_LOGIN_ONE_PASS, form("uniqueId", uniqueId, "accessToken", accessToken), callback);
    }

    /** The server forgets the token. */
    public static void logout(Context context, String token, IRequestCallback callback) {
        post(context, ACTION_LOGOUT, form("token", token), callback);
    }

    /** The logged-in user is still playing. */
    public static void heartbeat(Context context, String token, IRequestCallback callback) {
        post(context, ACTION_HEARTBEAT, form("token", token), callback);
    }

    /** The state of an order at the cashier: data {"order_id","paid":0|1}. */
    public static void queryOrder(Context context, String orderId, String token, IRequestCallback callback) {
        post(context, ACTION_ORDER_STATE, form("order_id", orderId, "token", token), callback);
    }

    /** The cashier page of an order (opened in EvtelixWebWithOutX5Activity). */
    public static String cashierUrl(Context context, String orderId, String notifyUrl, String token) {
        // Uri.Builder percent-encodes order_id and token. Null values become empty parameters
        // rather than the text "null".
        Uri.Builder b = Uri.parse(baseUrl(context) + "/" + ACTION_CASHIER).buildUpon()
                .appendQueryParameter("order_id", orderId == null ? "" : orderId)
                .appendQueryParameter("token", token == null ? "" : token);
        // notify_url is added only when it is non-empty, so an empty one leaves the parameter out.
        if (!TextUtils.isEmpty(notifyUrl)) {
            b.appendQueryParameter("notify_url", notifyUrl);
        }
        return b.build().toString();
    }
}

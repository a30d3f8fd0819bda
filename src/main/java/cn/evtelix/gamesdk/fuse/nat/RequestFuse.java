/*
 * Sends form POSTs to the fuse server. Each public method fills a parameter map for one action and
 * hands it to post. post adds the common package and device parameters, appends the action path to
 * HostFuse.getHostUrl, and passes the HTTP status and body through ResultInfo.read to the caller's
 * callback. The package parameters come from FuseParamMap, so they must be put there before the
 * first request, or they go out as empty strings. init keeps a context that post falls back on
 * when a caller passes null.
 */
package cn.evtelix.gamesdk.fuse.nat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.text.TextUtils;

import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameRoleInfo;
import cn.evtelix.gamesdk.base.entity.ResultInfo;
import cn.evtelix.gamesdk.base.inter.IRequestCallback;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.base.utils.ParamsUtils;
import cn.evtelix.gamesdk.fuse.FuseSdkImpl;
import cn.evtelix.gamesdk.fuse.Version;
import cn.evtelix.gamesdk.fuse.utils.FuseParamMap;
import cn.evtelix.support.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 聚合服务端请求: a form POST to fuse_url + "/<action>"; the answer {"code":..,"msg":..,"data":..}
 * reaches the callback as a ResultInfo on the main thread (code -1 when the server could not be
 * reached or answered something else).
 */
public class RequestFuse {

    /**
     * Action paths appended to the host URL after a "/". Values with a slash, such as
     * ORDER_CREATE, address nested paths on the server.
     */
    public static final String DOWN_TIME = "down_time";
    public static final String HOST = "host";
    public static final String INIT = "init";
    public static final String AD_CONFIG = "ad_config";
    public static final String LOGIN_CHECK = "login_check";
    public static final String ORDER_CREATE = "order/create";
    public static final String ORDER_STATE = "order/state";
    public static final String ROLE_SUBMIT = "role/submit";
    public static final String REAL_NAME = "real_name";
    public static final String HEARTBEAT = "heartbeat";
    public static final String AD_LOG = "ad_log";

    /**
     * Fallback context for post when a caller passes null. Until init runs it is null, and a null
     * context then reaches addCommonParams and HostFuse.getHostUrl as it is.
     */
    private static Context sContext;

    public static void init(Context context) {
        // Prefers the application context so the static field does not hold an activity, and falls
        // back to the given context when there is none.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** 停机维护公告 */
    public static void downTime(Context context, IRequestCallback callback) {
        post(context, DOWN_TIME, new HashMap<String, String>(), callback);
    }

    /** 域名配置 */
    public static void initHost(Context context, IRequestCallback callback) {
        post(context, HOST, new HashMap<String, String>(), callback);
    }

    /** 聚合初始化; dataJson is the channel's own init data (may be null). */
    public static void initSdk(Context context, JSONObject dataJson, IRequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        // A null dataJson is sent as an empty string rather than left out, so the server always
        // sees the key.
        params.put("data_json", dataJson == null ? "" : dataJson.toString());
        post(context, INIT, params, callback);
    }

    /** 广告位配置: data is a JSON array of ad positions. */
    public static void getAdChannelConfig(Context context, IRequestCallback callback) {
        post(context, AD_CONFIG, new HashMap<String, String>(), callback);
    }

    /** 登录校验: the channel's login data (its token) -> user_id, cp_sign and the anti-addiction state. */
    public static void loginCheck(Context context, JSONObject loginJson, String channelUserId, String channelToken, IRequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        // With no login JSON, the token and login data go out empty and is_reg_user is "0". optInt
        // also turns a missing is_reg_user into 0.
        params.put("token", loginJson == null ? "" : loginJson.optString("token"));
        params.put("is_reg_user", loginJson == null ? "0" : String.valueOf(loginJson.optInt("is_reg_user", 0)));
        params.put("login_data", loginJson == null ? "" : loginJson.toString());
        // These go into the map as given, null included. Only the common parameters pass through
        // the helper that turns null into an empty string.
        params.put("channel_user_id", channelUserId);
        params.put("channel_token", channelToken);
        post(context, LOGIN_CHECK, params, callback);
    }

    /** 聚合下单: data {"order_id","pay_inside","channel_notify_url","ext_channel_resp"}; code 118 is the monthly limit. */
    public static void createOrder(Context context, GameChargeInfo info, String aid, IRequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", info.getUserId());
        // The game's own order id wins. When it is empty, the info's order id is sent as
        // cp_order_id instead.
        params.put("cp_order_id", TextUtils.isEmpty(info.getCpOrderId()) ? info.getOrderId() : info.getCpOrderId());
        params.put("amount", String.valueOf(info.getAmount()));
        params.put("price", String.valueOf(info.getPrice()));
        params.put("rate", String.valueOf(info.getRate()));
        params.put("product_id", info.getProductId());
        params.put("product_name", info.getProductName());
        params.put("product_desc", info.getProductDesc());
        params.put("role_id", info.getRoleId());
        params.put("role_name", info.getRoleName());
        params.put("role_level", info.getRoleLevel());
        params.put("role_vip_level", info.getRoleVipLevel());
        params.put("server_id", info.getServerId());
        params.put("server_name", info.getServerName());
        params.put("cp_sign", info.getCpSign());
        params.put("cp_callback_info", info.getCpCallbackInfo());
        params.put("cp_notify_url", info.getCpNotifyUrl());
        params.put("order_aid", aid);
        post(context, ORDER_CREATE, params, callback);
    }

    /** 订单状态: data {"order_id","state"}; state 1 is paid. */
    public static void queryOrder(Context context, String orderId, IRequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        post(context, ORDER_STATE, params, callback);
    }

    /** 角色上报 (report_type 0 create, 1 login, 2 upgrade, 3 submit); the answer is only logged. */
    public static void submitRoleData(Context context, GameRoleInfo info) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", info.getUserId());
        params.put("role_id", info.getRoleId());
        params.put("role_name", info.getRoleName());
        params.put("role_level", info.getRoleLevel());
        params.put("server_id", info.getServerId());
        params.put("server_name", info.getServerName());
        params.put("vip_level", info.getVipLevel());
        params.put("balance", info.getBalance());
        params.put("report_type", String.valueOf(info.getReportType()));
        // The inline callback only logs, so callers of submitRoleData never get a result back.
        post(context, ROLE_SUBMIT, params, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                if (resultInfo.isSuccess()) {
                    Logger.i("角色上报成功");
                } else {
                    Logger.e("角色上报失败 : " + resultInfo.msg);
                }
            }
        });
    }

    /** 实名登记: confirm 1 asks for the tips only (preview), 0 records; data {"anti_status","tips"}. */
    public static void doRealName(Context context, String userId, String name, String idNumber, int pos, int confirm, IRequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("name", name);
        params.put("id_number", idNumber);
        params.put("pos", String.valueOf(pos));
        params.put("confirm", String.valueOf(confirm));
        post(context, REAL_NAME, params, callback);
    }

    /** 在线心跳: time is the seconds played since the last beat (0 only asks); data {"is_resume","remain_minute","tips"}. */
    public static void reportUserHeartBeat(Context context, int time, String userId, IRequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("time", String.valueOf(time));
        post(context, HEARTBEAT, params, callback);
    }

    /** 广告日志: lg_adopen "show" (reward) or "click". */
    public static void adLog(Context context, String lgAdopen, int contentType, int atType, String positionId, String roleId, String roleName,
                             String roleLevel, String userId, String serverId, String callbackUrl, String extension, String sign, IRequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("lg_adopen", lgAdopen);
        params.put("content_type", String.valueOf(contentType));
        params.put("at_type", String.valueOf(atType));
        params.put("position_id", positionId);
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        params.put("role_level", roleLevel);
        params.put("user_id", userId);
        params.put("server_id", serverId);
        params.put("callback_url", callbackUrl);
        params.put("extension", extension);
        params.put("sign", sign);
        post(context, AD_LOG, params, callback);
    }

    private static void post(Context context, final String action, Map<String, String> params, final IRequestCallback callback) {
        // A null context falls back to the one stored by init.
        Context ctx = context != null ? context : sContext;
        // Common parameters are added before the URL is built, and they never overwrite a key the
        // action has already set.
        addCommonParams(ctx, params);
        // The host has no trailing slash, so action "order/create" yields host + "/order/create".
        // An unset fuse_url leaves just "/order/create".
        String url = HostFuse.getHostUrl(ctx) + "/" + action;
        Logger.d("fuse request " + url + " " + params);
        HttpUtils.post(url, params, new HttpUtils.Callback() {
            @Override
            public void onResult(int status, String body) {
                // Every HTTP outcome, whatever its status, goes through ResultInfo.read, so
                // callers only ever see a ResultInfo.
                ResultInfo resultInfo = ResultInfo.read(new ResultInfo(), status, body);
                Logger.d("fuse response " + action + " " + resultInfo);
                // A null callback is allowed; the response is then only logged.
                if (callback != null) {
                    callback.onResponse(resultInfo);
                }
            }
        });
    }

    private static void addCommonParams(Context context, Map<String, String> params) {
        // Package identifiers come from FuseParamMap. A key never put there is sent as an empty
        // string by put.
        put(params, "cid", FuseParamMap.get("cid"));
        put(params, "form_id", FuseParamMap.get("form_id"));
        put(params, "aid", FuseParamMap.get("aid"));
        put(params, "gid", FuseParamMap.get("gid"));
        String gameSite = FuseParamMap.get("game_site");
        // game_site falls back to ParamsUtils.getGameSite only when FuseParamMap has none and a
        // context is available. Otherwise the map value is sent, which may be empty.
        put(params, "game_site", TextUtils.isEmpty(gameSite) && context != null ? ParamsUtils.getGameSite(context) : gameSite);
        put(params, "channel_version", FuseParamMap.get("channel_version"));
        put(params, "fuse_version", Version.FUSE_VERSION_NAME);
        // Unix time in seconds, taken when the request is built.
        put(params, "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // The oaid is sent only once FuseSdkImpl.dv is set. Before that the key is absent, not
        // empty.
        if (FuseSdkImpl.dv != null) {
            put(params, "oaid", FuseSdkImpl.dv.oaid);
        }
        // Package name, version and device id need a context. Without one, these keys are left out
        // entirely.
        if (context != null) {
            put(params, "package_name", context.getPackageName());
            // Each lookup has its own try, so a failed version read does not stop the device id
            // from being added.
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                put(params, "version_code", String.valueOf(pi.versionCode));
                put(params, "version_name", pi.versionName);
            } catch (Exception e) {
                Logger.e("version read failed: " + e.getMessage());
            }
            try {
                put(params, "device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            } catch (Exception e) {
                Logger.e("device id read failed: " + e.getMessage());
            }
        }
    }

    private static void put(Map<String, String> params, String key, String value) {
        // The first writer wins: an existing key is kept, and a null value is stored as an empty
        // string.
        if (!params.containsKey(key)) {
            params.put(key, value == null ? "" : value);
        }
    }
}

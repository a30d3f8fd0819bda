/*
 * Stores small pieces of SDK state in private SharedPreferences files and reads them back:
 * once-a-day dialog gates, server host URLs, app update info, channel configuration, privacy
 * consent, and a YYB login data/type pair. Each daily gate both reads and writes, because a check
 * that returns true also records the current time, so callers need no separate set call. Host
 * URLs, update info and channel config all live in the "app_init_update_info" file under distinct
 * keys. It also resolves the app's label and tests whether the current time falls inside a
 * maintenance window.
 */
package cn.evtelix.gamesdk.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.evtelix.gamesdk.base.entity.AppUpdate;
import cn.evtelix.gamesdk.base.entity.ChannelConfig;
import cn.evtelix.support.DateUtils;
import cn.evtelix.support.JsonUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers over per-feature SharedPreferences files, all opened with Context.MODE_PRIVATE,
 * plus app-label and time-window checks.
 */
public class Utils {

    /**
     * 每天显示一次更新弹窗记录时间
     *
     * @param activity
     * @return
     */
    public static boolean getUpdateDialogShowTime(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("app_update_dialog_show_time", Context.MODE_PRIVATE);
        String dialog_show_time = preferences.getString("time", null);

        // With no stored time (first run, or cleared data), the dialog counts as shown today: the
        // current time is recorded and true is returned.
        if(dialog_show_time == null) {
            setUpdateDialogShowTime(activity);
            return true;
        }else {
            Date oldDate = DateUtils.parseDate(dialog_show_time, null);
            Date date = new Date();
            // Compares calendar days. A different day counts as a new day, so it returns true and
            // stores the current time.
            if (!DateUtils.formatDate(oldDate, "yyyy-MM-dd").equals(DateUtils.formatDate(date, "yyyy-MM-dd"))) {
                setUpdateDialogShowTime(activity);
                return true;
            } else {
                // Same day: return false and leave the stored time as it is, so later calls that
                // day keep returning false.
                return false;
            }
        }

    }

    /**
     * commit writes to disk synchronously, and its boolean success result is ignored.
     */
    public static void setUpdateDialogShowTime(Activity activity) {
        String last_time = DateUtils.formatDate(new Date(), null);
        SharedPreferences preferences = activity.getSharedPreferences("app_update_dialog_show_time", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("time", last_time);
        preferencesEditor.commit();
    }

    /**
     * 每天显示一次type弹窗记录时间
     *
     * @param activity
     * @param type
     * @return
     */
    public static boolean getDialogShowTimeByTypeId(Activity activity, String type) {
        // Each type gets its own preferences file, e.g. type "3" uses
        // "app_dialog_show_time_type_3", so each type is gated separately per day.
        SharedPreferences preferences = activity.getSharedPreferences("app_dialog_show_time_type_" + type, Context.MODE_PRIVATE);
        String dialog_show_time = preferences.getString("time", null);

        if(dialog_show_time == null) {
            setDialogShowTimeByTypeId(activity, type);
            return true;
        }else {
            Date oldDate = DateUtils.parseDate(dialog_show_time, null);
            Date date = new Date();
            // Same calendar-day comparison as the update dialog, per type.
            if (!DateUtils.formatDate(oldDate, "yyyy-MM-dd").equals(DateUtils.formatDate(date, "yyyy-MM-dd"))) {
                setDialogShowTimeByTypeId(activity, type);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 设置type弹窗记录时间
     *
     * @param activity
     * @param type
     */
    public static void setDialogShowTimeByTypeId(Activity activity, String type) {
        String last_time = DateUtils.formatDate(new Date(), null);
        SharedPreferences preferences = activity.getSharedPreferences("app_dialog_show_time_type_" + type, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("time", last_time);
        preferencesEditor.commit();
    }

    /**
     * Stored under snake_case keys "sdk_url"/"pay_url", while getLocalHost returns them under
     * camelCase map keys.
     */
    public static void setLocalHost(Activity activity, String sdkUrl, String payUrl) {
        SharedPreferences preferences = activity.getSharedPreferences("app_init_update_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("sdk_url", sdkUrl);
        preferencesEditor.putString("pay_url", payUrl);
        preferencesEditor.commit();
    }

    /**
     * The returned map always contains both "sdkUrl" and "payUrl", and a value is null when
     * setLocalHost has never stored it.
     */
    public static Map<String, String> getLocalHost(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences("app_init_update_info", Context.MODE_PRIVATE);
        Map<String, String> hostUrls = new HashMap<>();
        hostUrls.put("sdkUrl", preferences.getString("sdk_url", null));
        hostUrls.put("payUrl", preferences.getString("pay_url", null));
        return hostUrls;
    }

    /**
     * 保存应用更新信息
     *
     * @param activity
     */
    public static void setAppUpdateInfo(Activity activity, AppUpdate datas) {
        // datas must be non-null because its fields are read directly, and its six fields
        // overwrite any earlier saved update info.
        SharedPreferences preferences = activity.getSharedPreferences("app_init_update_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("last_app_version", datas.last_app_version);
        preferencesEditor.putString("url", datas.url);
        preferencesEditor.putString("title", datas.title);
        preferencesEditor.putInt("is_update", datas.is_update);
        preferencesEditor.putInt("model", datas.model);
        preferencesEditor.putInt("update_id", datas.update_id);
        preferencesEditor.commit();
    }

    /**
     * 拿到应用更新数据
     *
     * @param activity
     */
    public static AppUpdate getAppUpdateInfo(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("app_init_update_info", Context.MODE_PRIVATE);
        String last_app_version = preferences.getString("last_app_version", null);

        // last_app_version acts as the presence marker: null or empty means nothing saved, so an
        // AppUpdate saved with an empty version reads back as null.
        if (last_app_version == null || last_app_version.isEmpty()) {
            return null;
        } else {

            AppUpdate datas = new AppUpdate();
            datas.last_app_version = last_app_version;
            datas.url = preferences.getString("url", null);
            datas.title = preferences.getString("title", null);
            // Integer fields that were never stored default to 0.
            datas.is_update = preferences.getInt("is_update", 0);
            datas.model = preferences.getInt("model", 0);
            datas.update_id = preferences.getInt("update_id", 0);
            return datas;

        }

    }

    /**
     * 获取渠道配置数据
     *
     * @param mContext
     * @param channelId
     * @return
     */
    public static ChannelConfig getChannelConfig(Context mContext, int channelId) {
        SharedPreferences preferences = mContext.getSharedPreferences("app_init_update_info", Context.MODE_PRIVATE);
        // The raw JSON array string written by setChannelConfig.
        String datas = preferences.getString("channelConfig", null);

        try {
            // A malformed string throws JSONException here, which is caught below and leads to a
            // null result.
            JSONArray channelConfig = new JSONArray(datas);

            // Linear scan in array order: the first entry whose channel_id equals the argument is
            // returned, and later duplicates are never reached.
            for (int i = 0; i < channelConfig.length(); i++) {
                JSONObject json = channelConfig.getJSONObject(i);
                // A new object for each entry, so a key absent from it keeps no earlier value.
                ChannelConfig channelCon = new ChannelConfig();

                if (JsonUtils.hasJsonKey(json, "appId")) {
                    channelCon.appId = json.getString("appId");
                }

                if (JsonUtils.hasJsonKey(json, "appSecret")) {
                    channelCon.appSecret = json.getString("appSecret");
                }

                if (JsonUtils.hasJsonKey(json, "name")) {
                    channelCon.name = json.getString("name");
                }

                if (JsonUtils.hasJsonKey(json, "type")) {
                    channelCon.type = json.getInt("type");
                }

                if (JsonUtils.hasJsonKey(json, "channel_id")) {
                    channelCon.channel_id = json.getInt("channel_id");
                }


                if (channelId == channelCon.channel_id) {
                    return channelCon;
                }
            }
        } catch (Exception e) {
            // Any parse error, including a non-numeric "type" or "channel_id", ends the whole
            // scan, so entries after a bad one are never checked.
            e.printStackTrace();
        }

        // Reached when no entry matches or parsing failed, so callers must handle null.
        return null;
    }


    /**
     * 保存渠道配置数据
     *
     * @param mContext
     * @param datas
     */
    public static void setChannelConfig(Context mContext, String datas) {
        // The string is stored as given without validation, and bad JSON only shows up later as a
        // null from getChannelConfig.
        SharedPreferences preferences = mContext.getSharedPreferences("app_init_update_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("channelConfig", datas);
        preferencesEditor.commit();
    }


    /**
     * 设置用户同意了隐私协议
     *
     * @param mContext
     */
    public static void setPrivacyPermissionsState(Context mContext) {
        // Only ever writes true, and nothing here resets it. apply updates the in-memory value at
        // once and writes to disk in the background.
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("app_privacy_permissions", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = mSharedPreferences.edit();
        preferencesEditor.putBoolean("state", true);
        preferencesEditor.apply();
    }

    /**
     * 获得是否同意了隐私协议
     *
     * @param mContext
     * @return
     */
    public static boolean getPrivacyPermissionsState(Context mContext) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("app_privacy_permissions", Context.MODE_PRIVATE);
        // false until setPrivacyPermissionsState has been called in this app's data.
        return mSharedPreferences.getBoolean("state", false);
    }

    /**
     * 获得应用名称
     *
     * @param mContext
     * @return
     */
    public static synchronized String getAppName(Context mContext) {
        // Resolves the label through its resource id. If the manifest label is a literal string,
        // labelRes is 0, getString throws, and the catch makes the method return null.
        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return mContext.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取游戏维护时间
     *
     * @return
     */
    public static boolean checkDownTime(String startTime, String endTime) {
        // True only when now lies strictly between the two times in milliseconds. For example,
        // with start 10:00 and end 12:00, a time of 11:00 gives true, while exactly 10:00 or 12:00
        // gives false.
        long currentTime = new Date().getTime();
        long startTimes = DateUtils.parseDate(startTime).getTime();
        long endTimes = DateUtils.parseDate(endTime).getTime();

        if (startTimes < currentTime && currentTime < endTimes) {
            return true;
        }
        return false;
    }

    /**
     * 保存应用宝登录数据
     *
     * @param mContext
     * @param datas
     */
    public static void setYYBLoginData(Context mContext, String datas) {
        // Raw string stored under key "data", replacing any previous value.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                "app_yyb_login", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
        preferencesEditor.putString("data", datas);
        preferencesEditor.apply();
    }

    /**
     * 获取应用宝登录数据
     *
     * @param mContext
     * @return
     */
    public static String getYYBLoginData(Context mContext) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("app_yyb_login", Context.MODE_PRIVATE);
        // Returns the empty string, not null, when nothing has been saved.
        return mSharedPreferences.getString("data", "");
    }

    /**
     * 保存应用宝登录类型(用户自主还是需要检测权限)
     *
     * @param mContext
     * @param type
     */
    public static void setYYBLoginType(Context mContext, int type) {
        // Kept in its own file, separate from the login data.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("app_channel_yyb_login_type", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
        preferencesEditor.putInt("loginType", type);
        preferencesEditor.apply();
    }

    /**
     * 拿到应用宝登录类型(用户自主还是需要检测权限)
     *
     * @param mContext
     * @return
     */
    public static int getYYBLoginType(Context mContext) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("app_channel_yyb_login_type", Context.MODE_PRIVATE);
        // -1 means no login type has been saved.
        return mSharedPreferences.getInt("loginType", -1);
    }

}

/*
 * Supplies the fuse server's base URL from the fuse_url property read through HlConfigUtils,
 * trimmed of trailing slashes, and logs the host mode and the resolved host. RequestFuse calls
 * getHostUrl on every request, so nothing is cached here.
 */
package cn.evtelix.gamesdk.fuse.nat;

import android.content.Context;
import android.text.TextUtils;

import cn.evtelix.gamesdk.base.utils.DebugConfigUtils;
import cn.evtelix.gamesdk.base.utils.HlConfigUtils;
import cn.evtelix.gamesdk.base.utils.Logger;

/**
 * 聚合域名: the fuse server's base URL. The settings' fuse_url is the default host; it is read at
 * request time, so a changed setting takes effect on the next request.
 */
public class HostFuse {

    /** Logs the package's host mode (DebugConfigUtils host_mode, e.g. "inner"). */
    public static void initHostModel(Context context) {
        Logger.d("fuse host model : " + DebugConfigUtils.getInstance(context).getHostMode());
    }

    /** Use the settings' fuse_url. */
    public static void setDefaultHostUrl(Context context) {
        Logger.d("fuse host : " + getHostUrl(context));
    }

    /** The fuse server's base URL without a trailing "/" ("" when the settings have none). */
    public static String getHostUrl(Context context) {
        String url = HlConfigUtils.getInstance(context).readProperties("fuse_url");
        if (TextUtils.isEmpty(url)) {
            Logger.e("fuse_url 未配置，请检查/assets/evtelix/evtelix_game.properties");
            return "";
        }
        // Drops every trailing slash, so a value ending in "//" loses both. The caller's "/" +
        // action then never yields a double slash.
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}

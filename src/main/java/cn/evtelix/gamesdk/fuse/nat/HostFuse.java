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

    /** The package's host mode (DebugConfigUtils host_mode, e.g. "inner"), or null. */
    public static String hostModel;

    /** A host other than the default, or null to use the settings' fuse_url. */
    private static String hostUrl;

    public static void initHostModel(Context context) {
        hostModel = DebugConfigUtils.getInstance(context).getHostMode();
        Logger.d("fuse host model : " + hostModel);
    }

    /** Use the settings' fuse_url from now on. */
    public static void setDefaultHostUrl(Context context) {
        hostUrl = null;
        Logger.d("fuse host : " + getHostUrl(context));
    }

    /** The fuse server's base URL without a trailing "/" ("" when the settings have none). */
    public static String getHostUrl(Context context) {
        String url = hostUrl;
        if (TextUtils.isEmpty(url)) {
            url = HlConfigUtils.getInstance(context).readProperties("fuse_url");
        }
        if (TextUtils.isEmpty(url)) {
            Logger.e("fuse_url 未配置，请检查/assets/evtelix/evtelix_game.properties");
            return "";
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}

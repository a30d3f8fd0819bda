/*
 * Gives typed access to the package settings. Each call goes through HlConfigUtils, which reads
 * the asset file once, and then converts the trimmed value, with -1 for a missing or bad number
 * and an empty string for missing text.
 */
package cn.evtelix.gamesdk.base.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * The package's parameters from the settings (cid, form_id, aid, game_site, debug).
 */
public class ParamsUtils {

    /** Channel id; -1 when missing or not a number. */
    public static int getCid(Context context) {
        return readInt(context, "cid");
    }

    /** Ad-tracking form id; -1 when missing or not a number. */
    public static int getFormId(Context context) {
        return readInt(context, "form_id");
    }

    /** Ad id; "" when missing. */
    public static String getAid(Context context) {
        String v = HlConfigUtils.getInstance(context).readProperties("aid");
        return v == null ? "" : v;
    }

    /** Game site; "" when missing. */
    public static String getGameSite(Context context) {
        String v = HlConfigUtils.getInstance(context).readProperties("game_site");
        return v == null ? "" : v;
    }

    /** The settings' debug flag ("true" or "1"). */
    public static boolean getOWNDebug(Context context) {
        String v = HlConfigUtils.getInstance(context).readProperties("debug");
        // Only "true" in any letter case, or exactly "1", counts as true; "yes", "0" or a missing
        // key give false.
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    private static int readInt(Context context, String key) {
        String v = HlConfigUtils.getInstance(context).readProperties(key);
        // TextUtils.isEmpty covers both an absent key (null) and an empty value, so "cid=" also
        // yields -1, without logging.
        if (TextUtils.isEmpty(v)) {
            return -1;
        }
        try {
            // Values are already trimmed, so a trailing space does not break parsing. "4x", or a
            // number beyond int range, goes to the catch and gives -1.
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            Logger.e("ParamsUtils: " + key + " is not a number: " + v);
            return -1;
        }
    }
}

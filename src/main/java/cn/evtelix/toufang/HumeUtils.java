/*
 * Reads the channel string from the app's own manifest meta-data and returns null when it is
 * missing, empty or the package lookup fails.
 */
package cn.evtelix.toufang;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * The ByteDance (Hume) channel string an installed package carries: the application meta-data
 * "HUME_CHANNEL" in its manifest, e.g. "232_a20_1" (form id, aid and optionally cid, joined by
 * "_", as FuseSdkImpl.initChannel reads it). Null when the package carries none.
 * Takes a Context: FuseSdkImpl finds it by reflection as getChannel(Context).
 */
public class HumeUtils {

    public static final String META_DATA_KEY = "HUME_CHANNEL";

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all.
            if (info.metaData == null) {
                return null;
            }
            Object value = info.metaData.get(META_DATA_KEY);
            // A value the manifest stored as a number rather than as text is still returned, in
            // its toString form.
            return value == null || TextUtils.isEmpty(value.toString()) ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

/*
 * A thin subclass that only renames HlConfigUtils; getInstance builds a new object on every call
 * rather than caching one.
 */
package cn.evtelix.gamesdk.base.utils;

import android.content.Context;

/**
 * The same settings as HlConfigUtils, under the name the core uses.
 */
public class ClConfigUtils extends HlConfigUtils {

    protected ClConfigUtils(Context context) {
        super(context);
    }

    public static ClConfigUtils getInstance(Context context) {
        return new ClConfigUtils(context);
    }
}

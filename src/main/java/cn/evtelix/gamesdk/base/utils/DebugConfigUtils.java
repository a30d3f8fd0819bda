/*
 * Reads debug options through a freshly built HlConfigUtils, so every getInstance call creates a
 * new pair of objects.
 */
package cn.evtelix.gamesdk.base.utils;

import android.content.Context;

/**
 * Debug switches of the package, read from the settings (optional key host_mode: "inner" for an
 * internal test package).
 */
public class DebugConfigUtils {

    private final HlConfigUtils config;

    private DebugConfigUtils(Context context) {
        config = HlConfigUtils.getInstance(context);
    }

    public static DebugConfigUtils getInstance(Context context) {
        return new DebugConfigUtils(context);
    }

    /** The host mode, or null when not set. */
    public String getHostMode() {
        // Returns the raw setting, for example "inner", and callers compare the text themselves.
        return config.readProperties("host_mode");
    }
}

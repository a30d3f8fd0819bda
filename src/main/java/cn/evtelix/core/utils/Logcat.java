package cn.evtelix.core.utils;

import cn.evtelix.gamesdk.base.utils.Logger;

/**
 * The core's name for the SDK log: the same log as {@link Logger} (DEBUG, d, i, e are Logger's).
 */
public class Logcat extends Logger {
}

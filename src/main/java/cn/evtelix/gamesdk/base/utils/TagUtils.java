package cn.evtelix.gamesdk.base.utils;

/**
 * Process-wide flags.
 */
public class TagUtils {

    /** Set once EvtelixPlaySdk.init has asked for the SDK's permissions. */
    public static boolean hasCheckPermission = false;
}

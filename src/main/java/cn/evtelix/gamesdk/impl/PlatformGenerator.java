/*
 * Builds one ad-tracking adapter for each of the three form ids into a shared static map, filling
 * in only the ids still missing.
 */
package cn.evtelix.gamesdk.impl;

import cn.evtelix.gamesdk.base.inter.IFuse;
import cn.evtelix.toufang.FuseSdkBaidu;
import cn.evtelix.toufang.FuseSdkGDT;
import cn.evtelix.toufang.FuseSdkTikTok;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad-tracking adapters, keyed by the package's form id.
 */
public class PlatformGenerator {

    public static final int FORM_GDT = 230;
    public static final int FORM_BAIDU = 231;
    public static final int FORM_TIKTOK = 232;

    /**
     * Public and mutable; it stays empty until getAllPlatformInstance fills it.
     */
    public static final Map<Integer, IFuse> map = new HashMap<>();

    /**
     * Fills map with one adapter per form id; adapters made earlier are kept.
     */
    public static synchronized void getAllPlatformInstance() {
        // A repeated call keeps the instances already there, so each form id keeps one adapter for
        // the process.
        if (!map.containsKey(FORM_GDT)) {
            map.put(FORM_GDT, new FuseSdkGDT());
        }
        if (!map.containsKey(FORM_BAIDU)) {
            map.put(FORM_BAIDU, new FuseSdkBaidu());
        }
        if (!map.containsKey(FORM_TIKTOK)) {
            map.put(FORM_TIKTOK, new FuseSdkTikTok());
        }
    }
}

/*
 * Hands out the OaidHelper singleton under a second class name.
 */
package cn.evtelix.msa1013;

import cn.evtelix.gamesdk.OaidHelper;

/**
 * The name the adapters built for MSA SDK 1.0.13 use for the device-id helper. It is the same
 * helper: getInstance() answers the one OaidHelper, so both names share one cached result.
 */
public final class Oaid1013Helper {

    /**
     * No instances; only the static getInstance is used.
     */
    private Oaid1013Helper() {
    }

    public static OaidHelper getInstance() {
        return OaidHelper.getInstance();
    }
}

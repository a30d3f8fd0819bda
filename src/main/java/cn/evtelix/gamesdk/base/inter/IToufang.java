package cn.evtelix.gamesdk.base.inter;

import android.content.Context;

/**
 * An ad-tracking adapter (投放).
 */
public interface IToufang {

    /** A new account was registered. */
    void registerReport(Context context, String extra);
}

package cn.evtelix.gamesdk.fuse.utils;

import android.content.Context;

import cn.evtelix.support.DensityUtils;

/**
 * 界面尺寸工具：dip2Px is DensityUtils.dip2px under the name the fuse dialogs use.
 */
public class ResultNotify {

    public static int dip2Px(Context context, int dp) {
        return DensityUtils.dip2px(context, dp);
    }
}

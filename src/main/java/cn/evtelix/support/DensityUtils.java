/*
 * Reads the screen's pixel size and converts between dp and px with the display density.
 */
package cn.evtelix.support;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes and dp/px conversion.
 */
public class DensityUtils {

    /** The activity's display size in pixels: {width, height}. */
    public static int[] getWidthAndHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int dip2px(Context context, int dp) {
        // Rounded to the nearest pixel: with density 2.75, 10 dp is 27.5 px, which rounds to 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int px2dip(Context context, int px) {
        // density is a float, so this divides in float: 28 px at 2.75 is 10.18, which rounds to 10
        // dp.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}

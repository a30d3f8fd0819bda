/*
 * Finds resource ids by name in the host app's package.
 */
package cn.evtelix.support;

import android.content.Context;

/**
 * Resource lookup by name, so the SDK's resources are found in whichever package hosts them.
 */
public class ResUtils {

    /** The id of the resource of that name and type ("layout", "id", "drawable", ...), or 0. */
    public static int getResId(Context context, String name, String type) {
        // getIdentifier looks in context.getPackageName(), the host package, so the resources must
        // be part of that app; a name it lacks gives 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

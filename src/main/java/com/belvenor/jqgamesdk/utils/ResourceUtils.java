/*
 * Static lookups that always use JqApplication's context, so callers need not pass one.
 */
package com.belvenor.jqgamesdk.utils;

import com.belvenor.jqgamesdk.app.JqApplication;

import cn.evtelix.support.ResUtils;

/**
 * Resource lookup by name and type for the jq layer, against the application context
 * JqApplication keeps.
 */
public class ResourceUtils {

    /**
     * The id of the resource, 0 when there is none.
     */
    public static int getIdentifier(String name, String type) {
        // The name and type go to ResUtils unchanged, for example ("app_name", "string").
        return ResUtils.getResId(JqApplication.getContext(), name, type);
    }

    /**
     * The text of a string resource; "" for id 0.
     */
    public static String getString(int id) {
        // Context.getString(0) would throw Resources.NotFoundException, so id 0, the not-found
        // value from getIdentifier, becomes "" here.
        if (id == 0) {
            return "";
        }
        return JqApplication.getContext().getString(id);
    }
}

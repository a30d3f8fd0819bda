/*
 * A static delegate that supplies JqApplication's context, so callers need no Context of their
 * own.
 */
package com.belvenor.jqgamesdk.utils;

import com.belvenor.jqgamesdk.app.JqApplication;

import cn.evtelix.support.device.DeviceInfoUtils;

/**
 * Network state for the jq layer: the same check as DeviceInfoUtils.isNetworkConnected.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        return DeviceInfoUtils.isNetworkConnected(JqApplication.getContext());
    }
}

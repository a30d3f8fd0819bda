/*
 * Checks network connectivity through ConnectivityManager.
 */
package cn.evtelix.support.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Device state.
 */
public class DeviceInfoUtils {

    /** True when the device has a connected active network. */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No system service, or no active network, answers false; a network that is still
        // connecting also answers false.
        return info != null && info.isConnected();
    }
}

/*
 * Reads ANDROID_ID from secure settings through the application context that JqApplication holds,
 * turning any failure into null.
 */
package com.belvenor.jqgamesdk.utils;

import android.provider.Settings;

import com.belvenor.jqgamesdk.app.JqApplication;

/**
 * The device id the jq server knows the device by: the device's ANDROID_ID.
 */
public class DeviceUtils {

    /**
     * The ANDROID_ID; null when it cannot be read.
     */
    public static String getDeviceId() {
        try {
            // Any exception thrown while getting the context or the resolver, or while reading the
            // value, falls to the catch below.
            return Settings.Secure.getString(JqApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

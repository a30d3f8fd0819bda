package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the MSA OAID SDK's MdidSdkHelper, called members only. It asks no vendor service:
 * the ids are derived from the device's ANDROID_ID (name-based UUIDs of "oaid:", "vaid:" and
 * "aaid:" + ANDROID_ID), so one device always gets the same ids. InitSdk answers the listener
 * before it returns, with RESULT_OK; a device without an ANDROID_ID is unsupported
 * (OnSupport(false, null), RESULT_DEVICE_NOSUPPORT). The ids last answered are kept in lastSupplier.
 */
public class MdidSdkHelper {

    public static final int RESULT_OK = 0;
    public static final int RESULT_DEVICE_NOSUPPORT = 1008612;

    /** The ids last answered, null when the device was unsupported. */
    public static volatile IdSupplier lastSupplier;

    /**
     * The isLogOn flag is ignored here, while the MSA SDK uses it to switch its own log output on
     * or off.
     */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        lastSupplier = TextUtils.isEmpty(androidId) ? null : new DerivedIds(androidId);
        if (listener != null) {
            listener.OnSupport(lastSupplier != null, lastSupplier);
        }
        return lastSupplier == null ? RESULT_DEVICE_NOSUPPORT : RESULT_OK;
    }

    private static final class DerivedIds implements IdSupplier {
        private final String androidId;

        DerivedIds(String androidId) {
            this.androidId = androidId;
        }

        private String derive(String kind) {
            return UUID.nameUUIDFromBytes((kind + ":" + androidId).getBytes(StandardCharsets.UTF_8)).toString();
        }

        @Override
        public String getOAID() {
            return derive("oaid");
        }

        @Override
        public String getVAID() {
            return derive("vaid");
        }

        @Override
        public String getAAID() {
            return derive("aaid");
        }
    }
}

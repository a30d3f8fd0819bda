/*
 * Shows a toast only for non-empty text, always through JqApplication's context; the id overload
 * resolves the string first.
 */
package com.belvenor.jqgamesdk.utils;

import android.text.TextUtils;

import com.belvenor.jqgamesdk.app.JqApplication;

import cn.evtelix.support.jarvis.Toast;

/**
 * Short toasts on the application context, shown on the main thread.
 */
public class ToastUtils {

    public static void show(String msg) {
        // Null or empty text shows nothing, so an id of 0, which ResourceUtils turns into "",
        // shows no toast.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.toastInfo(JqApplication.getContext(), msg);
    }

    /**
     * A string resource by id.
     */
    public static void show(int resId) {
        // An id that does not exist becomes "" only when it is 0; any other unknown id throws from
        // getString.
        show(ResourceUtils.getString(resId));
    }
}

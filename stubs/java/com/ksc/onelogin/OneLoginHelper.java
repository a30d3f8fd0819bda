package com.ksc.onelogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ksc.onelogin.config.OneLoginThemeConfig;
import com.ksc.onelogin.listener.AbstractOneLoginListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the OneLogin (carrier one-tap login) SDK's OneLoginHelper, called members only. No
 * carrier is asked and no auth page is drawn; requestToken answers on the main thread, as the
 * auth page would when the player taps the login button:
 * - after init with a non-empty app id: status 200 with process_id "PROC-n", authcode "AUTH-n"
 *   and token "OL-&lt;appId&gt;-&lt;phoneNumber&gt;-n" (n counts the tokens issued);
 * - before that: status 500, errorCode ERROR_NOT_INIT (the caller's generic "取号失败" path);
 * - when a test has set nextErrorCode (e.g. "-20301" closed, "-20303" switch account, "-20202"
 *   no mobile data): status 500 with that errorCode, once.
 * What it was told and answered is kept in public static fields.
 */
public class OneLoginHelper {

    public static final String ERROR_NOT_INIT = "-20100";

    private static final OneLoginHelper INSTANCE = new OneLoginHelper();

    /** The phone number the stand-in carrier puts in its tokens. */
    public static volatile String phoneNumber = "13800000000";
    /** Set by a test: the errorCode of the next answer instead of a token; cleared when used. */
    public static volatile String nextErrorCode;
    public static volatile String appId;
    public static volatile boolean logEnable;
    public static volatile int registerTimeout;
    public static volatile OneLoginThemeConfig lastThemeConfig;
    public static volatile JSONObject lastResult;
    public static volatile int requestCount;
    public static volatile int dismissCount;
    private static int tokenCount;

    public static OneLoginHelper with() {
        return INSTANCE;
    }

    public OneLoginHelper setLogEnable(boolean enable) {
        logEnable = enable;
        return this;
    }

    public OneLoginHelper init(Context context, String id) {
        appId = id;
        return this;
    }

    /** Pre-fetch of the carrier number; the stand-in only keeps the timeout (ms). */
    public OneLoginHelper register(String businessId, int timeout) {
        registerTimeout = timeout;
        return this;
    }

    public void requestToken(OneLoginThemeConfig config, final AbstractOneLoginListener listener) {
        requestCount++;
        lastThemeConfig = config;
        final JSONObject result = new JSONObject();
        try {
            String error = nextErrorCode;
            nextErrorCode = null;
            if (error == null && TextUtils.isEmpty(appId)) {
                error = ERROR_NOT_INIT;
            }
            if (error != null) {
                result.put("status", 500).put("errorCode", error);
            } else {
                int n;
                synchronized (OneLoginHelper.class) {
                    n = ++tokenCount;
                }
                result.put("status", 200).put("process_id", "PROC-" + n).put("authcode", "AUTH-" + n)
                        .put("token", "OL-" + appId + "-" + phoneNumber + "-" + n);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        lastResult = result;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result);
            }
        });
    }

    public void dismissAuthActivity() {
        dismissCount++;
    }
}

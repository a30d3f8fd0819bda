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
 *   and token "OL-&lt;appId&gt;-13800000000-n" (n counts the tokens issued);
 * - before that: status 500, errorCode ERROR_NOT_INIT (the caller's generic "取号失败" path);
 * - when a test has set nextErrorCode (e.g. "-20301" closed, "-20303" switch account, "-20202"
 *   no mobile data): status 500 with that errorCode, once.
 * How often a token was requested and the auth page dismissed is kept in public static fields.
 */
public class OneLoginHelper {

    public static final String ERROR_NOT_INIT = "-20100";

    private static final OneLoginHelper INSTANCE = new OneLoginHelper();

    /** The phone number the stand-in carrier puts in its tokens. */
    private static final String PHONE_NUMBER = "13800000000";
    /** Set by a test: the errorCode of the next answer instead of a token; cleared when used. */
    public static volatile String nextErrorCode;
    private static volatile String appId;
    public static volatile int requestCount;
    public static volatile int dismissCount;
    private static int tokenCount;

    public static OneLoginHelper with() {
        return INSTANCE;
    }

    public OneLoginHelper setLogEnable(boolean enable) {
        return this;
    }

    public OneLoginHelper init(Context context, String id) {
        appId = id;
        return this;
    }

    /** Pre-fetch of the carrier number; the stand-in has none to fetch. */
    public OneLoginHelper register(String businessId, int timeout) {
        return this;
    }

    public void requestToken(OneLoginThemeConfig config, final AbstractOneLoginListener listener) {
        requestCount++;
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
                        .put("token", "OL-" + appId + "-" + PHONE_NUMBER + "-" + n);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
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

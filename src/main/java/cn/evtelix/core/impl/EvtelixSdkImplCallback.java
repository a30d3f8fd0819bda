package cn.evtelix.core.impl;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.evtelix.core.entity.BackLoginInfo;
import cn.evtelix.core.entity.ResultInfo;
import cn.evtelix.core.entity.Session;
import cn.evtelix.core.impl.login.LoginActivity;
import cn.evtelix.core.inter.EvtelixCallback;
import cn.evtelix.core.inter.IRequestCallback;
import cn.evtelix.core.nat.EvtelixWebWithOutX5Activity;
import cn.evtelix.core.nat.RequestEvtelix;
import cn.evtelix.core.utils.Logcat;
import cn.evtelix.core.utils.SessionUtils;
import cn.evtelix.support.jarvis.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The core's account work: register, the logins (token, account, one-pass), the user heartbeat,
 * logout and the cashier. A login that succeeds saves the Session (SessionUtils), sets
 * EvtelixSdkImpl.isLoginSuccess and reports loginOnFinish(0, {"token","is_reg_user"}); a
 * registration also reports registerReport.
 */
public class EvtelixSdkImplCallback {

    /** How often the user heartbeat is sent. */
    public static final long HEART_INTERVAL_MS = 60 * 1000L;

    /** Result of loginByOnePass. */
    public interface OnePassLoginCallBack {
        void onSuccess();

        void onFailed();
    }

    /** Result of a login request made from the login page. */
    public interface LoginResultCallback {
        void onSuccess();

        void onFailed(int code, String msg);
    }

    private static Context sContext;
    private static EvtelixCallback sCallback;

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static Runnable sHeartWork;
    /** The token of the current login: the fuse layer's reLogin clears the session before logout. */
    private static String sLoginToken;

    public EvtelixSdkImplCallback(Activity activity, EvtelixSdkImpl impl, EvtelixCallback callback) {
        sContext = activity.getApplicationContext();
        sCallback = callback;
    }

    // ------------------------------- logins -------------------------------

    /** Registers an account from the register screen; savePicture saves a picture of it. */
    public static void registerUserByAccount(final FragmentActivity activity, final HashMap<String, String> params, final boolean savePicture) {
        final String account = params.get("account");
        final String password = params.get("password");
        RequestEvtelix.register(activity, account, password, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                if (resultInfo.code != 0 || TextUtils.isEmpty(resultInfo.data)) {
                    Toast.toastInfo(activity, TextUtils.isEmpty(resultInfo.msg) ? "注册失败" : resultInfo.msg);
                    return;
                }
                if (savePicture) {
                    saveAccountPicture(activity, account, password);
                }
                if (onLoginSuccess(activity, resultInfo.data, password, true)) {
                    Toast.toastInfo(activity, "注册成功");
                    finishLoginPage(activity);
                }
            }
        });
    }

    /** Logs in with the token of a saved session. */
    public static void loginByToken(final Activity activity, final Session saved, final LoginResultCallback callback) {
        RequestEvtelix.loginByToken(activity, saved.getToken(), new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                if (resultInfo.code == 0 && onLoginSuccess(activity, resultInfo.data, saved.getPassword(), false)) {
                    finishLoginPage(activity);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    return;
                }
                // A refused token is forgotten, so the next start does not try it again.
                if (resultInfo.code > 0) {
                    saved.setToken("");
                    SessionUtils.getInstance().saveSession(activity, saved);
                }
                if (callback != null) {
                    callback.onFailed(resultInfo.code, resultInfo.msg);
                }
            }
        });
    }

    /** Logs in with account and password. */
    public static void loginByAccount(final Activity activity, final String account, final String password, final LoginResultCallback callback) {
        RequestEvtelix.loginByPassword(activity, account, password, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                if (resultInfo.code == 0 && onLoginSuccess(activity, resultInfo.data, password, false)) {
                    finishLoginPage(activity);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    return;
                }
                if (callback != null) {
                    callback.onFailed(resultInfo.code, resultInfo.msg);
                }
            }
        });
    }

    /** Logs in with the one-pass result: params uniqueId and accessToken. */
    public static void loginByOnePass(final Activity activity, HashMap<String, String> params, final OnePassLoginCallBack callBack) {
        RequestEvtelix.loginByOnePass(activity, params.get("uniqueId"), params.get("accessToken"), new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                boolean ok = false;
                if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                    int isReg = 0;
                    try {
                        isReg = new JSONObject(resultInfo.data).optInt("is_reg_user", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ok = onLoginSuccess(activity, resultInfo.data, "", isReg == 1);
                }
                if (ok) {
                    if (callBack != null) {
                        callBack.onSuccess();
                    }
                } else {
                    Toast.toastInfo(activity, TextUtils.isEmpty(resultInfo.msg) ? "一键登录失败" : resultInfo.msg);
                    if (callBack != null) {
                        callBack.onFailed();
                    }
                }
            }
        });
    }

    /**
     * A login the server accepted: data {"user_id","username","token"}. Saves the session, starts
     * the user heartbeat and reports it. False when data lacks the account.
     */
    private static boolean onLoginSuccess(Context context, String data, String password, boolean isRegister) {
        JSONObject json;
        try {
            json = new JSONObject(data);
        } catch (Exception e) {
            Logcat.e("登录数据异常: " + data);
            return false;
        }
        String userId = json.optString("user_id");
        String username = json.optString("username");
        String token = json.optString("token");
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            Logcat.e("登录数据异常: " + data);
            return false;
        }
        Session session = new Session();
        session.setUserId(userId);
        session.setUsername(username);
        session.setToken(token);
        session.setPassword(password);
        SessionUtils.getInstance().saveSession(context, session);
        EvtelixSdkImpl.session = session;
        EvtelixSdkImpl.isLoginSuccess = true;
        sLoginToken = token;
        startUserHeartWork(context);

        JSONObject result = new JSONObject();
        try {
            result.put("token", token);
            result.put("is_reg_user", isRegister ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onLoginFinish(0, result.toString());
        if (isRegister && sCallback != null) {
            JSONObject report = new JSONObject();
            try {
                report.put("user_id", userId);
                report.put("username", username);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sCallback.registerReport(report.toString());
        }
        return true;
    }

    private static void finishLoginPage(Context context) {
        if (context instanceof LoginActivity) {
            ((LoginActivity) context).finishWithLogin();
        }
    }

    /** Reports a login result to the host: 0 with {"token","is_reg_user"}, else the reason. */
    public static void onLoginFinish(int code, String msg) {
        Logcat.d("onLoginFinish " + code);
        if (sCallback != null) {
            sCallback.loginOnFinish(code, msg);
        } else {
            Logcat.e("onLoginFinish: the core is not initialised");
        }
    }

    // ------------------------------- heartbeat -------------------------------

    /** Sends the user heartbeat now and every HEART_INTERVAL_MS while logged in. */
    static void startUserHeartWork(final Context context) {
        cancelUserHeartWork();
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sHeartWork = new Runnable() {
            @Override
            public void run() {
                final Runnable self = this;
                Session session = EvtelixSdkImpl.session;
                if (session == null || TextUtils.isEmpty(session.getToken()) || sHeartWork != self) {
                    return;
                }
                RequestEvtelix.heartbeat(app, session.getToken(), new IRequestCallback() {
                    @Override
                    public void onResponse(ResultInfo resultInfo) {
                        if (resultInfo.code > 0) {
                            // The server no longer knows the token: stop beating.
                            Logcat.e("user heartbeat refused: " + resultInfo.msg);
                            if (sHeartWork == self) {
                                cancelUserHeartWork();
                            }
                        }
                    }
                });
                sHandler.postDelayed(self, HEART_INTERVAL_MS);
            }
        };
        sHandler.post(sHeartWork);
    }

    /** Stops the user heartbeat. */
    public static void cancelUserHeartWork() {
        if (sHeartWork != null) {
            sHandler.removeCallbacks(sHeartWork);
            sHeartWork = null;
        }
    }

    // ------------------------------- logout -------------------------------

    /**
     * Logs the account out (switch account): the server forgets the token, the saved session keeps
     * the account without its token, the heartbeat stops, and reLoginOnFinish is reported.
     */
    public static void logout(final Activity activity) {
        cancelUserHeartWork();
        EvtelixSdkImpl.isLoginSuccess = false;
        BackLoginInfo.getInstance().reset();
        Session session = EvtelixSdkImpl.session;
        String token = !TextUtils.isEmpty(sLoginToken) ? sLoginToken : session == null ? "" : session.getToken();
        sLoginToken = null;
        Context context = activity != null ? activity : sContext;
        if (context != null) {
            Session saved = SessionUtils.getInstance().getLocalLastSession(context);
            if (saved != null && !TextUtils.isEmpty(saved.getToken())) {
                if (TextUtils.isEmpty(token)) {
                    token = saved.getToken();
                }
                saved.setToken("");
                SessionUtils.getInstance().saveSession(context, saved);
            }
        }
        if (session != null) {
            session.reset();
        }
        if (context == null || TextUtils.isEmpty(token)) {
            reportReLogin(0, "切换账号");
            return;
        }
        RequestEvtelix.logout(context, token, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                if (resultInfo.code != 0) {
                    Logcat.e("logout: " + resultInfo.msg);
                }
                reportReLogin(0, "切换账号");
            }
        });
    }

    private static void reportReLogin(int code, String msg) {
        if (sCallback != null) {
            sCallback.reLoginOnFinish(code, msg);
        }
    }

    // ------------------------------- pay -------------------------------

    /**
     * Opens the account server's cashier for the order; when it is closed, asks the order's state
     * and reports payOnFinish (0 paid, -1 not paid).
     */
    public static void doPay(final Activity activity, final String orderId, String channelNotifyUrl) {
        if (TextUtils.isEmpty(orderId)) {
            Toast.toastInfo(activity, "订单号异常");
            reportPay(-1, "订单号异常");
            return;
        }
        final Context app = activity.getApplicationContext();
        final String token = EvtelixSdkImpl.session == null ? "" : EvtelixSdkImpl.session.getToken();
        String url = RequestEvtelix.cashierUrl(activity, orderId, channelNotifyUrl, token);
        EvtelixWebWithOutX5Activity.start(activity, url, true, false, new EvtelixWebWithOutX5Activity.OnCloseListener() {
            @Override
            public void onClose() {
                RequestEvtelix.queryOrder(app, orderId, token, new IRequestCallback() {
                    @Override
                    public void onResponse(ResultInfo resultInfo) {
                        boolean paid = false;
                        if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                            try {
                                paid = new JSONObject(resultInfo.data).optInt("paid", 0) == 1;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        JSONObject msg = new JSONObject();
                        try {
                            msg.put("order_id", orderId);
                            msg.put("paid", paid ? 1 : 0);
                            if (resultInfo.code != 0) {
                                msg.put("msg", resultInfo.msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        reportPay(paid ? 0 : -1, msg.toString());
                    }
                });
            }
        });
    }

    private static void reportPay(int code, String msg) {
        if (sCallback != null) {
            sCallback.payOnFinish(code, msg);
        }
    }

    // ------------------------------- the account picture -------------------------------

    /** Saves a picture of the new account and its password to the device's pictures. */
    static void saveAccountPicture(Context context, String account, String password) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize(36);
            canvas.drawText("账号：" + account, 40, 110, paint);
            canvas.drawText("密码：" + password, 40, 190, paint);
            String name = "evtelix_account_" + account + ".png";
            OutputStream out = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    out = context.getContentResolver().openOutputStream(uri);
                }
            }
            if (out == null) {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                out = new FileOutputStream(new File(dir, name));
            }
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            Toast.toastInfo(context, "账号密码已保存到相册");
        } catch (Exception e) {
            Logcat.e("保存账号图片失败: " + e.getMessage());
        }
    }
}

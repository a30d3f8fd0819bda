/*
 * Turns the channel adapter's ImplCallback events into the game's IGameSdkCallback calls. A
 * channel login is not passed on directly: its JSON and channel credentials go to
 * RequestFuse.loginCheck. Only on a good answer does the code fill the shared FuseBackLoginInfo
 * and BackLoginInfo, start the online worker and heartbeat, and give the game the fuse user_id and
 * cp_sign. A registration report can arrive before that check ends, so it is held in
 * pendingRegister and sent once a user id exists, never twice in a row for one user id.
 */
package cn.evtelix.gamesdk.fuse;

import android.app.Activity;
import android.text.TextUtils;

import cn.evtelix.core.entity.BackLoginInfo;
import cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo;
import cn.evtelix.gamesdk.base.entity.ResultInfo;
import cn.evtelix.gamesdk.base.inter.IGameSdkCallback;
import cn.evtelix.gamesdk.base.inter.IRequestCallback;
import cn.evtelix.gamesdk.base.inter.ImplCallback;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.fuse.nat.RequestFuse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道回调处理: turns what the channel adapter reports into the game's IGameSdkCallback calls. A
 * channel login is checked by the fuse server first (user_id, cp_sign, anti-addiction state).
 */
public class ImplCallbackHandler implements ImplCallback {

    private final Activity mActivity;
    private final FuseSdkImpl mFuseSdkImpl;
    private final IGameSdkCallback mCallback;

    /** A registration the channel reported before the login check finished. */
    private boolean pendingRegister;
    /** The user whose registration was last reported to the ad-tracking adapter. */
    private String reportedUserId;

    public ImplCallbackHandler(Activity activity, FuseSdkImpl fuseSdkImpl, IGameSdkCallback callback) {
        this.mActivity = activity;
        this.mFuseSdkImpl = fuseSdkImpl;
        this.mCallback = callback;
    }

    @Override
    public void onInitFinish(int code, String msg) {
        Logger.d("channel initOnFinish " + code + " : " + msg);
        // The state is recorded on FuseSdkImpl before the game is told, and only code 0 counts as
        // initialised.
        mFuseSdkImpl.initChannelState = code == 0;
        mFuseSdkImpl.callInitFinish(mCallback, code, msg);
    }

    @Override
    public void onLoginSuccess(final JSONObject loginJson, String channelUserId, String channelToken) {
        Logger.d("channel login success : " + loginJson);
        // This is read from the channel's own login JSON before the asynchronous check. A null
        // JSON counts as no new registration.
        final boolean isRegUser = loginJson != null && loginJson.optInt("is_reg_user", 0) == 1;
        RequestFuse.loginCheck(mActivity, loginJson, channelUserId, channelToken, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                if (!resultInfo.isSuccess() || TextUtils.isEmpty(resultInfo.data)) {
                    Logger.e("聚合登录校验失败 : " + resultInfo.code + " " + resultInfo.msg);
                    // A failure reported with code 0 is mapped to -1, so the game never gets 0
                    // from a failed check.
                    mCallback.loginOnFinish(resultInfo.code == 0 ? -1 : resultInfo.code,
                            TextUtils.isEmpty(resultInfo.msg) ? "登录校验失败" : resultInfo.msg);
                    return;
                }
                String userId;
                String cpSign;
                try {
                    JSONObject data = new JSONObject(resultInfo.data);
                    // getString, not optString: a missing user_id or cp_sign throws and is handled
                    // as bad data below, before the shared login info is reset.
                    userId = data.getString("user_id");
                    cpSign = data.getString("cp_sign");
                    FuseBackLoginInfo info = FuseBackLoginInfo.getInstance();
                    // The shared info is reset first, so fields of a previous user that this
                    // answer omits do not carry over.
                    info.reset();
                    info.userId = userId;
                    info.cpSign = cpSign;
                    info.formId = data.optString("form_id", null);
                    info.aid = data.optString("aid", null);
                    info.hasRealName = data.optInt("has_real_name", 0);
                    info.antiStatus = data.optInt("anti_status", 0);
                    // isNull is checked first because optString would turn a JSON null into the
                    // text "null".
                    info.antiTips = data.isNull("tips") ? null : data.optString("tips", null);
                    BackLoginInfo.getInstance().userId = userId;
                } catch (JSONException e) {
                    e.printStackTrace();
                    mCallback.loginOnFinish(-1, "登录校验数据异常");
                    return;
                }
                // Example: the channel reported a registration before the check finished while
                // is_reg_user was 0; pendingRegister still makes it go out here, now with the fuse
                // user id.
                if (isRegUser || pendingRegister) {
                    reportRegister(userId);
                }
                mFuseSdkImpl.startRoleOnlineWorker();
                // Only anti-addiction status 1 also starts heartbeat reporting; the online worker
                // starts for every checked login.
                if (FuseBackLoginInfo.getInstance().antiStatus == 1) { //未成年人登录提示剩余时间
                    mFuseSdkImpl.reportUserHeartBeat();
                }
                FuseSdkImpl.refreshData(mActivity, userId);
                JSONObject result = new JSONObject();
                try {
                    result.put("user_id", userId);
                    result.put("cp_sign", cpSign);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // For code 0 the game gets, as msg, a JSON string holding only user_id and
                // cp_sign, not the channel's login data.
                mCallback.loginOnFinish(0, result.toString());
            }
        });
    }

    private void reportRegister(String userId) {
        // Clearing the flag first means a held report is used up even when it is dropped as a
        // repeat.
        pendingRegister = false;
        // Example: a report for user u1 and then another for u1 sends only the first; a later
        // report for u2 is sent.
        if (userId.equals(reportedUserId)) {
            return;
        }
        reportedUserId = userId;
        mFuseSdkImpl.registerReport(mActivity);
    }

    @Override
    public void onLoginFail(int code, String msg) {
        Logger.e("channel login fail " + code + " : " + msg);
        mCallback.loginOnFinish(code == 0 ? -1 : code, msg);
    }

    @Override
    public void onPayFinish(int code, String msg) {
        mCallback.payOnFinish(code, msg);
    }

    @Override
    public void onReLoginByFloatWindow(int code, String msg) {
        // The local session is cleared before the game is told, so the game's callback already
        // sees an empty login state.
        if (code == 0) { //渠道已退出登录
            mFuseSdkImpl.stopRoleOnlineWorker();
            FuseBackLoginInfo.getInstance().reset();
            BackLoginInfo.getInstance().reset();
        }
        mCallback.reLoginByFloatWindow(code, msg);
    }

    @Override
    public void onExitFinish(int code, String msg) {
        mCallback.exitOnFinish(code, msg);
    }

    @Override
    public void registerReport(String data) {
        // The user id is set only by a finished login check. While it is empty the report waits in
        // pendingRegister, and onLoginSuccess sends it.
        String userId = FuseBackLoginInfo.getInstance().userId;
        if (TextUtils.isEmpty(userId)) {
            pendingRegister = true; //登录校验完成后上报
        } else {
            reportRegister(userId);
        }
    }
}
